/*
 * Shows the saved playlists in a swipeable, searchable list with per-row refresh, edit and delete
 * actions and optional drag-to-reorder. onCreate builds the adapter, then onCreateView wires the
 * add button and the search box and calls initUI. initUI loads the playlists into mItems and
 * installs the swipe menu, the click handlers and the drag listener. The options-menu toggle sets
 * dragOn, which the adapter and the long-click handler both read, so reordering only starts after
 * the user switches it on. Tapping a row starts an EPG load and opens ChannelListFragment; a drop
 * moves an entry inside mItems.
 */
package tv.galritec.iptv.fragments;

import android.content.ClipData;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.Locale;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.CachedResources;
import tv.galritec.iptv.helper.CustomDragShadowBuilder;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.jobs.AwsEpgLoaderJob;
import tv.galritec.iptv.listViewAdapters.ListViewPlayListAdapter;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.services.PlaylistLoaderResponse;
import tv.galritec.iptv.services.PlaylistLoaderService;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;
import tv.galritec.iptv.ui.dialog.SmoothListViewScroller;

public class PlayListFragment extends Fragment {

    /**
     * The list given to the adapter. initUI and a successful refresh replace it with a fresh load,
     * and drops reorder it in place, so it must stay the one last passed to adapter.setItem for
     * notifyDataSetChanged to show a move.
     */
    private ArrayList<ZPlayList> mItems = new ArrayList<>();
    EditText editsearch = null;
    Button searchAnnulla = null;

    ListViewPlayListAdapter adapter = null;

    SwipeMenuListView mListView = null;

    /**
     * Index read from the dragged row's tag on long-press; it stays -1 until the first drag
     * begins.
     */
    int dragPositionStart = -1;
    /**
     * Drag-mode flag flipped by the options menu item; it starts false to match the off icon added
     * in onCreateOptionsMenu.
     */
    boolean dragOn = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here around the still-empty list so that it exists before
        // onCreateView; initUI later hands it the loaded playlists.
        adapter = new ListViewPlayListAdapter(getActivity(), mItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlist_list, container, false);

        // A new playlist is only opened in OperationFragment after PlaylistManager says another
        // may be added. Any exception becomes the generic error message instead of escaping the
        // click.
        v.findViewById(R.id.playlist_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Utility.HideSoftKeyboard(getActivity());
                    if (PlaylistManager.canAddNewPlaylist(getActivity(), getFragmentManager())) {
                        Utility.navigateTo(getFragmentManager(), OperationFragment.class, false, true);
                    }
                } catch (Exception ex) {
                    Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
                }
            }
        });

        editsearch = (EditText) v.findViewById(R.id.search_my_playlist);
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs on every edit, including programmatic setText calls, so the cancel button
                // appears whenever the text changes; the cancel handler and the refresh callback
                // hide it again afterwards.
                searchAnnulla.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole field rather than s and lowercases it with the default locale
                // before filtering, so typing "News" filters with "news".
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                adapter.getFilter().filter(text);
            }
        });


        // The watcher above only reads this field when it fires, so the field needs to be set
        // before the user types, not before the watcher is registered.
        searchAnnulla = (Button) v.findViewById(R.id.searchAnnulla);
        searchAnnulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.HideSoftKeyboard(getActivity());
                // Clearing the text fires beforeTextChanged, which shows this button, so hiding it
                // has to come after this call.
                editsearch.setText("");
                searchAnnulla.setVisibility(View.GONE);
                editsearch.clearFocus();
                Utility.HideSoftKeyboard(getActivity(), v);
            }
        });

        // Required for onCreateOptionsMenu to run, which is where the drag-mode toggle is added.
        setHasOptionsMenu(true);

        // initUI has to run here, before onViewCreated, because the Android TV branch there uses
        // mListView.
        initUI(v);

        TypefaceHelper.typeface(v);

        GoogleAnalyticsManager.sendScreen(getActivity(), "Playlist");

        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On Android TV, the icon of whichever row holds selection is grown by 20 pixels in width
        // and height.
        if (Utility.isOnAndroidTv(getContext())) {
            Utility.showErrorMessage(getActivity(), "ANDROID TV");

            // enlarge the icon of the selected row
            mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The previous icon is shrunk back first, so at most one icon is enlarged at a
                    // time; for example, a 48x48 icon becomes 68x68 when its row is selected and
                    // returns to 48x48 when another row is selected.
                    if (lastSelected != null) {
                        lastSelected.getLayoutParams().height -= 20;
                        lastSelected.getLayoutParams().width -= 20;
                        lastSelected.requestLayout();
                    }
                    ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
                    icon.getLayoutParams().height += 20;
                    icon.getLayoutParams().width += 20;
                    icon.requestLayout();
                    lastSelected = icon;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // When selection leaves the list, the enlarged icon is restored and forgotten,
                    // so a later selection does not shrink it a second time.
                    if (lastSelected != null) {
                        lastSelected.getLayoutParams().height -= 20;
                        lastSelected.getLayoutParams().width -= 20;
                        lastSelected.requestLayout();
                        lastSelected = null;
                    }
                }
            });
        }
    }

    /**
     * The icon currently enlarged by the Android TV selection listener, or null when no icon is.
     */
    ImageView lastSelected;

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 0 is the id that onOptionsItemSelected checks; the icon starts in the off state,
        // matching dragOn being false.
        menu.add(0, 0, 0, "Favorite").
                setIcon(CachedResources.instance().getDrawable(R.drawable.navigationcontroller_buttonitem_filter_off)).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 0) {
            // Each tap flips dragOn and the icon together, then passes the mode to the adapter and
            // redraws the rows.
            if (!dragOn) {
                item.setIcon(CachedResources.instance().getDrawable(R.drawable.navigationcontroller_buttonitem_filter_on));
                this.dragOn = true;
            } else {
                item.setIcon(CachedResources.instance().getDrawable(R.drawable.navigationcontroller_buttonitem_filter_off));
                this.dragOn = false;
            }
            adapter.setDragOn(dragOn);
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUI(View v) {
        // The adapter is attached before the data is loaded; setItem followed by
        // notifyDataSetChanged then shows the loaded playlists.
        mListView = (SwipeMenuListView) v.findViewById(R.id.listView);
        mListView.setAdapter(adapter);

        mItems = getplaylists();
        adapter.setItem(mItems);
        adapter.notifyDataSetChanged();

        createSwipeMenu(mListView);

        createDrag(mListView);
    }

    /**
     * Adds three swipe actions to each row, in the order refresh, edit, delete, and handles taps
     * on them, on rows, and long-presses. The index passed to onMenuItemClick follows the order in
     * which create adds the items, so reordering those calls changes which action each index runs.
     */
    private void createSwipeMenu(SwipeMenuListView mListView) {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "refresh" item
                menu.addMenuItem(Utility.getSwipeMenuItem(getActivity(),
                        R.color.appcolor_blue,
                        80,
                        getResources().getString(R.string.REFRESH),
                        9,
                        -1,
                        CachedResources.instance().getDrawable(R.drawable.tableview_slide_29_refresh),
                        -1));

                // create "edit" item
                menu.addMenuItem(Utility.getSwipeMenuItem(getActivity(),
                        new ColorDrawable(Color.argb(255, 88, 84, 83)),
                        80,
                        getResources().getString(R.string.EDIT),
                        9,
                        -1,
                        CachedResources.instance().getDrawable(R.drawable.tableview_slide_29_edit),
                        -1));

                // create "delete" item
                menu.addMenuItem(Utility.getSwipeMenuItem(getActivity(),
                        new ColorDrawable(Color.rgb(249, 63, 37)),
                        80,
                        getResources().getString(R.string.DELETE),
                        9,
                        -1,
                        CachedResources.instance().getDrawable(R.drawable.tableview_slide_29_delete),
                        -1));
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                try {
                    Utility.HideSoftKeyboard(getActivity());

                    // position indexes the shown list, which a search filters.
                    ZPlayList item = adapter.getItem(position);
                    switch (index) {
                        case 0:
                            //REFRESH
                            final IPTVProgressDialog dialog = new IPTVProgressDialog(getActivity());

                            PlaylistLoaderResponse refreshResponse = new PlaylistLoaderResponse() {
                                @Override
                                public void isSuccess() {
                                    dialog.dismiss();
                                    // Clearing the text also runs afterTextChanged, which resets
                                    // the adapter filter to the empty string before the list is
                                    // reloaded.
                                    editsearch.setText("");
                                    // Hidden after setText, whose beforeTextChanged shows it.
                                    searchAnnulla.setVisibility(View.GONE);
                                    // Replaces mItems with a fresh load from storage, so the rows
                                    // show the refreshed data without a filter.
                                    adapter.setItem(mItems = getplaylists());
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void isError(String error) {
                                    dialog.dismiss();
                                    Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
                                }
                            };

                            // Copy-paste playlists are refreshed by opening the paste screen for
                            // the item. Xstream and manual playlists are reloaded by
                            // PlaylistLoaderService, which reports through refreshResponse. Any
                            // other type does nothing.
                            if (item.ZTYPE == ZPlayList.PLAYLIST_TYPE.COPYPASTE.ordinal()) {
                                Utility.navigateTo(getFragmentManager(), PlaylistPasteLoadFragment.newInstance(item), true, true);
                            } else if (item.ZTYPE == ZPlayList.PLAYLIST_TYPE.XSTREAM.ordinal()) {
                                new PlaylistLoaderService(getActivity(), dialog, item, ZPlayList.PLAYLIST_TYPE.XSTREAM).execute(refreshResponse);
                            } else if (item.ZTYPE == ZPlayList.PLAYLIST_TYPE.MANUAL.ordinal()) {
                                new PlaylistLoaderService(getActivity(), dialog, item, ZPlayList.PLAYLIST_TYPE.MANUAL).execute(refreshResponse);
                            }
                            break;
                        case 1:
                            // Edit opens the load screen that matches the playlist type and passes
                            // the item to it; a type outside these three does nothing.
                            if (item.ZTYPE == ZPlayList.PLAYLIST_TYPE.COPYPASTE.ordinal()) {
                                Utility.navigateTo(getFragmentManager(), PlaylistPasteLoadFragment.newInstance(item), true, true);
                            } else if (item.ZTYPE == ZPlayList.PLAYLIST_TYPE.XSTREAM.ordinal()) {
                                Utility.navigateTo(getFragmentManager(), PlaylistXstreamLoadFragment.newInstance(item), true, true);
                            } else if (item.ZTYPE == ZPlayList.PLAYLIST_TYPE.MANUAL.ordinal()) {
                                Utility.navigateTo(getFragmentManager(), PlaylistManLoadFragment.newInstance(item), true, true);
                            }
                            break;
                        case 2:
                            // Removes the playlist from storage by its key first, then drops the
                            // row at the shown position from the adapter without reloading.
                            PlaylistManager.delete(getActivity(), item.Z_PK);
                            adapter.remove(position);
                            break;
                    }
                } catch (Exception ex) {
                    Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-press only starts a drag in drag mode; the handler returns false in every
                // case, so the long-press is never reported as consumed.
                if (!dragOn) {
                    return false;
                }
                // Only a row view whose id is theDrag is dragged; its tag holds the index that is
                // stored as the drag start.
                if (view.getId() == R.id.theDrag) {
                    dragPositionStart = (Integer) view.getTag();

                    ClipData data = ClipData.newPlainText("", "");
                    // getChildAt takes an index among the visible children, so the adapter
                    // position is offset by the first visible one: position 12 with row 10 at the
                    // top gives child 2.
                    View theView = parent.getChildAt(position - parent.getFirstVisiblePosition());

                    // The visible row serves as both the shadow source and the drag's local state,
                    // while the shadow takes the size of the long-pressed view.
                    view.startDrag(data, new CustomDragShadowBuilder(theView, view.getWidth(), view.getHeight()), theView, 0);
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("PlayListFragment", "onItemClick");
                try {
                    Utility.HideSoftKeyboard(getActivity());
                    // The item is looked up through the adapter, so position refers to the
                    // filtered rows while a search is active.
                    ZPlayList item = adapter.getItem(position);

                    //start now epg loader
                    EpgManager.startNowEpgLoaderJob(getContext(),
                            item,
                            AwsEpgLoaderJob.Priority.HIGH,
                            -1,
                            false);

                    ChannelListFragment fragment = new ChannelListFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("CHANNEL_INFO", item);
                    fragment.setArguments(args);
                    Utility.navigateTo(getFragmentManager(), fragment, true, true);
                } catch (Exception ex) {
                    Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
                }
            }
        });
    }

    private void createDrag(SwipeMenuListView mListView) {
        final SmoothListViewScroller smoothScroller = new SmoothListViewScroller(mListView);

        class MyDragListener implements View.OnDragListener {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Every drag event goes to the scroller before its action is examined.
                smoothScroller.start(event);

                final int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DROP:
                        // Turns the drop point, in the list's own coordinates, into the index of
                        // the row under it.
                        final int pos = mListView.pointToPosition((int) event.getX(), (int) event.getY());

                        // ignore drops outside of any row
                        if (pos != AdapterView.INVALID_POSITION) {
                            // Moves the entry from the start index to the drop index inside
                            // mItems, the list the adapter was given.
                            swapElements(mItems, dragPositionStart, pos);
                            adapter.notifyDataSetChanged();
                        }

                        break;
                }
                // Returning true for each event, including ACTION_DRAG_STARTED, keeps the list
                // receiving the later events of the drag, among them ACTION_DROP.
                return true;
            }
        }

        mListView.setOnDragListener(new MyDragListener());
    }

    /**
     * Moves rather than swaps: the element at one is removed and reinserted at two, and the
     * elements between them shift. For [A,B,C,D] with one=0 and two=2, removing A gives [B,C,D],
     * and inserting it at 2 gives [B,C,A,D].
     */
    private void swapElements(ArrayList list, int one, int two) {
        list.add(two, list.remove(one));
    }

    /**
     * Each call reads all playlists through PlaylistManager; initUI and the refresh callback both
     * use it to replace mItems.
     */
    private ArrayList<ZPlayList> getplaylists() {
        return PlaylistManager.loadAll(getActivity());
    }

    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is restored when returning from the screens this
        // fragment opens. The cast requires an AppCompatActivity host, and a missing action bar is
        // skipped.
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setTitle(getResources().getString(R.string.app_title));
            bar.setDisplayShowTitleEnabled(true);
        }
    }

}
