/*
 * Checks the launcher start end to end: with billing installed, SplashScreen leads to MainDrawer,
 * whose content_frame holds a PlayListFragment and whose screen has a clickable playlist_add view.
 */
package tv.galritec.iptv;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import tv.galritec.iptv.fragments.PlayListFragment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainDrawerOnThePlaylistScreen() {
        Host.installBilling();
        ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());

        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The fragment's string form is the failure message, so a wrong fragment, or null, is
        // named in the report.
        assertTrue(String.valueOf(shown), shown instanceof PlayListFragment);
        List<String> screen = Host.screen(main.get());
        assertTrue(screen.toString(), screen.contains("#playlist_add"));
    }
}
