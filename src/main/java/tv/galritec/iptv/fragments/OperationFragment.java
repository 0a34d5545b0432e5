/*
 * Shows the menu for adding a playlist, with three fixed rows: manual channels, an Xtream Codes
 * account and pasted channels. Clicking a row opens the matching load fragment, but only when
 * PlaylistManager allows another playlist. On Android TV the selected row's icon is enlarged and
 * the previously selected icon is restored. The action bar title is reset on each resume.
 */
package tv.galritec.iptv.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.CachedResources;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.listViewAdapters.ListViewOperationAdapter;
import tv.galritec.iptv.listViewAdapters.OperationListItem;

public class OperationFragment extends ListFragment
{
    /**
     * The rows are built once in onCreate. Clicks identify a row by comparing its title with the
     * same string resources used to build it.
     */
    private List<OperationListItem> mItems;
    ImageView lastSelected;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mItems = new ArrayList<OperationListItem>();
        mItems.add(new OperationListItem(CachedResources.instance().getDrawable(R.drawable.add_channels_60_manual_m3u), getString(R.string.MANUAL_CHANNELS), getString(R.string.manualChannelsDescription)));
        mItems.add(new OperationListItem(CachedResources.instance().getDrawable(R.drawable.add_channels_60_xtream_codes), getString(R.string.XTREAM_CODES_ACCOUNT), getString(R.string.xtreamCodesDescription)));
        mItems.add(new OperationListItem(CachedResources.instance().getDrawable(R.drawable.add_channels_60_paste_m3u), getString(R.string.PASTE_CHANNELS), getString(R.string.pasteChannelsDescription)));
        // ListFragment keeps an adapter that is set before its view exists, and attaches it once
        // the list view is created.
        setListAdapter(new ListViewOperationAdapter(getActivity(), mItems));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_operation_list, container, false);
        TypefaceHelper.typeface(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        GoogleAnalyticsManager.sendScreen(getActivity(), "MENU PLAYLIST");
        // On TV, rows are reached by moving the selection rather than by touch, so the selected
        // row gets a visual cue here.
        if (Utility.isOnAndroidTv(getContext())) {
            getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {

                    // Each selection shrinks the previous icon's layout width and height by 20 and
                    // grows the new icon's by 20, so at most one icon is enlarged at a time. For
                    // example, an icon with 100 by 100 params becomes 120 by 120 when selected and
                    // returns to 100 by 100 when another row is selected.
                    if (lastSelected != null) {
                        lastSelected.getLayoutParams().height = lastSelected.getLayoutParams().height - 20;
                        lastSelected.getLayoutParams().width = lastSelected.getLayoutParams().width - 20;
                        lastSelected.requestLayout();
                    }
                    ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
                    icon.getLayoutParams().height = icon.getLayoutParams().height + 20;
                    icon.getLayoutParams().width = icon.getLayoutParams().width + 20;
                    icon.requestLayout();
                    lastSelected = icon;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    // Undoes the enlargement when the selection leaves the list, and forgets the
                    // icon so the next selection does not shrink it again.
                    if (lastSelected != null) {
                        lastSelected.getLayoutParams().height = lastSelected.getLayoutParams().height - 20;
                        lastSelected.getLayoutParams().width = lastSelected.getLayoutParams().width - 20;
                        lastSelected.requestLayout();
                        lastSelected = null;
                    }
                }
            });
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {

        try {
            // The keyboard is hidden before any navigation, so it does not stay open over the next
            // screen.
            Utility.HideSoftKeyboard(getActivity());
            // When canAddNewPlaylist returns false, the click opens nothing.
            if (!PlaylistManager.canAddNewPlaylist(getActivity(), getFragmentManager())) return;
            // The comparison ignores case and uses the localized titles. A title that matches none
            // of the three opens nothing.
            if (mItems.get(position).title.equalsIgnoreCase(getString(R.string.MANUAL_CHANNELS))) {
                Utility.navigateTo(getFragmentManager(), PlaylistManLoadFragment.class, true, true);
            } else if (mItems.get(position).title.equalsIgnoreCase(getString(R.string.XTREAM_CODES_ACCOUNT))) {
                Utility.navigateTo(getFragmentManager(), PlaylistXstreamLoadFragment.class, true, true);
            } else if (mItems.get(position).title.equalsIgnoreCase(getString(R.string.PASTE_CHANNELS))) {
                Utility.navigateTo(getFragmentManager(), PlaylistPasteLoadFragment.class, true, true);
            }
        } catch (Exception e) {
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The action bar belongs to the hosting activity, which must be an AppCompatActivity for
        // this cast, so the title is set again each time this fragment resumes.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.app_title));
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }


}
