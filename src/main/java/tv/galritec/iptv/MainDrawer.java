/*
 * Builds the toolbar and drawer, starts MyManager and the cookie alert, then sends each drawer
 * choice either to a fragment through Utility.navigateTo or to the store activity. Every resume
 * sets the app-wide onEvent to true, so observers such as the channel list redo their toolbar
 * action whenever this screen comes back to the front.
 */
package tv.galritec.iptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import tv.galritec.iptv.fragments.EpgDownload;
import tv.galritec.iptv.fragments.PlayListFragment;
import tv.galritec.iptv.fragments.PlaylistAutoLoadFragment;
import tv.galritec.iptv.fragments.PlaylistManLoadFragment;
import tv.galritec.iptv.helper.MyManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.store.StoreActivity;
import tv.galritec.iptv.ui.dialog.CookieAlert;

/**
 * The main screen: a toolbar, a navigation drawer and the container the fragments are shown in.
 * It opens on the playlists; a playlist link handed on by the splash opens the URL form on top.
 */
public class MainDrawer extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Key shared by newBundle and onCreate; its value is the text handed to
     * PlaylistManLoadFragment.newInstance.
     */
    private static final String EXTRA_DATA = "DATA";

    private DrawerLayout drawer;

    /**
     * Extras for starting this activity with a playlist string; with null data, onCreate pushes no
     * URL form.
     */
    public static Bundle newBundle(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DATA, data);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_title);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        MyManager.start(this, null);
        CookieAlert.show(this);

        // Runs only on a fresh start: after a configuration change the fragment manager restores
        // its own stack, and adding the fragments again would duplicate them.
        if (savedInstanceState == null) {
            Utility.navigateTo(getSupportFragmentManager(), PlayListFragment.class, false, false);
            String data = getIntent().getStringExtra(EXTRA_DATA);
            // When canAddNewPlaylist refuses, the URL form is not pushed and the playlists stay on
            // top.
            if (data != null && PlaylistManager.canAddNewPlaylist(this, getSupportFragmentManager())) {
                Utility.navigateTo(getSupportFragmentManager(), PlaylistManLoadFragment.newInstance(data), true, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setValue must run on the main thread, which onResume does; observers get true again
        // after each return, e.g. from the store or the player.
        IPTVApp.app.onEvent.setValue(true);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_playlists:
                // The playlists are navigated to with false as the third argument, while every
                // other fragment below passes true.
                Utility.navigateTo(getSupportFragmentManager(), PlayListFragment.class, false, true);
                break;
            case R.id.nav_country_playlist:
                // Same gate as the splash link: the country playlist form opens only when a new
                // playlist may be added.
                if (PlaylistManager.canAddNewPlaylist(this, getSupportFragmentManager())) {
                    Utility.navigateTo(getSupportFragmentManager(), PlaylistAutoLoadFragment.class, true, true);
                }
                break;
            case R.id.nav_epg:
                Utility.navigateTo(getSupportFragmentManager(), EpgDownload.class, true, true);
                break;
            case R.id.nav_store:
                // The store is its own activity, not a fragment in this container.
                startActivity(new Intent(this, StoreActivity.class));
                break;
        }
        // The drawer closes for every item, unknown ids included, and returning true shows the
        // tapped item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it reach the
        // default handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
