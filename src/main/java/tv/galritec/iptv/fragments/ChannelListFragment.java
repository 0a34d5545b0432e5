/*
 * Shows one playlist's channels, passed in as the "CHANNEL_INFO" argument, as a swipeable list or
 * as a grid of series and movie cards, with bouquet, favourite and text filters. onCreateView
 * starts a background load through getChannels, which tags each channel with a category taken from
 * its bouquet (0 TV, 1 series, 2 movie). On the main thread, LoadUi then wires the header, the
 * inline player, the swipe menu, drag-and-drop and the bouquet filter. onFilterData receives each
 * filtered result and picks list or grid from the categories it holds. A zapping panel previews a
 * channel inline, and without the zapping purchase ZappingChecking pauses it after maxZappingTime.
 * Parental PIN checks come back through onActivityResult, which finds the channel again from
 * currentChannelPosition and zappingChannel.
 */
package tv.galritec.iptv.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zbra.androidlinq.Linq;
import br.com.zbra.androidlinq.delegate.Predicate;
import br.com.zbra.androidlinq.delegate.Selector;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tv.galritec.iptv.BR;
import tv.galritec.iptv.BindingHelper;
import tv.galritec.iptv.IPTVApp;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.configurations.ActivityForResultRequestCode;
import tv.galritec.iptv.helper.CachedResources;
import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.helper.CustomDragShadowBuilder;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.helper.OnFilterData;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.SharedPreferencesManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.helper.VLCPlayerManager;
import tv.galritec.iptv.listViewAdapters.BouquetFilterListItem;
import tv.galritec.iptv.listViewAdapters.ChannelListItemViewType;
import tv.galritec.iptv.listViewAdapters.ItemOffsetDecoration;
import tv.galritec.iptv.listViewAdapters.ListViewBouquetFilterAdapter;
import tv.galritec.iptv.listViewAdapters.ListViewChannelListAdapter;
import tv.galritec.iptv.listViewAdapters.MultiViewRecyclerAdapter;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.model.ZSeries;
import tv.galritec.iptv.parentalControl.ParentalControlManager;
import tv.galritec.iptv.ui.dialog.CommanDialogs;
import tv.galritec.iptv.ui.dialog.EpgSheetDialog;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;
import tv.galritec.iptv.ui.dialog.SmoothListViewScroller;

/**
 * Receives clicks for the filter button, the preview's play icon, its surface and its plus icon
 * through onClick, and receives filtered channel lists through onFilterData.
 */
public class ChannelListFragment extends Fragment implements View.OnClickListener, OnFilterData<ZChannel> {
	private EditText editsearch = null;
	Button searchAnnulla = null;
	ImageView lastSelected;
	ListViewChannelListAdapter adapter = null;
	SwipeMenuListView mListView = null;
	SwipeMenu menu = null; 
	Menu actionBarMenu = null;
	/**
	 * Adapter position of the dragged row, read from the drag handle's tag on long click and used
	 * again when the row is dropped.
	 */
	private int dragPositionStart = -1;
	private ZPlayList playlist = null; 
	private List<BouquetFilterListItem> bouquets = null;
	/**
	 * Null until a bouquet is picked; until then setFilterMenu labels the filter with the first
	 * bouquet entry.
	 */
	private String currentBouquet = null;
	private ListView bouquetFilterVL = null;
	private ListViewBouquetFilterAdapter listViewBouquetFilterAdapter = null;
	ActionMenuView amv = null;
	/**
	 * Starts from the playlist's ZFAVOURITE flag; while true the star filter runs with "1",
	 * otherwise with "0", and the drop handler matches channels by Z_PK.
	 */
	private boolean favoriteState = false;
	/**
	 * When true, a long press on a list row's drag handle starts a drag, and the grid's
	 * ItemTouchHelper is attached.
	 */
	private boolean dragOn = false;
	/**
	 * When true, tapping a channel plays it in the inline preview instead of opening
	 * VlcSdkActivity.
	 */
	public boolean zappingOn = false;
	Drawable locked = null;
	Drawable unLocked = null;
	/**
	 * Free preview time in milliseconds; 5000 lets an unpaid preview run about five seconds before
	 * it is paused.
	 */
	int maxZappingTime = 5000;
	ZappingChecking zappingChecking = null;
	/**
	 * Shared between ZappingChecking's background loop, which sets it true and polls it, and
	 * stopChecking, which clears it to end the loop early.
	 */
	boolean zappingCheckingRunning = false;

	//DRAWABLE
	Drawable favouriteOffHeader; 
	Drawable favouriteOnHeader;
	Drawable expandIcon;
	Drawable contratIcon;
	VLCPlayerManager vlcPlayerManager;
	//VIEW 
	View zappingView;
	View playView;
	SurfaceView zappingSurfaceView;
	View surfaceContainer;
	ProgressBar progressBar;
	TextView channelText;
	//zapping
	ZChannel zappingChannel;
	/**
	 * Overlay that holds the bouquet ListView; it fades in from the filter button and fades out
	 * after a pick.
	 */
	View filterView;
	TextView filterViewLabel;
	TextView headerBouquetText;
	ActionBar ab;
	private IPTVProgressDialog progressDialog;
	//recycler view
	private RecyclerView rvChannels;
	private RelativeLayout rlList;
	private MultiViewRecyclerAdapter<ZSeries> mAdapter;
	/**
	 * The full loaded list, bouquet header rows included, in playlist order; drag reorders change
	 * it in place and save the new order through ChannelManager.reorderList.
	 */
	private ArrayList<ZChannel> mItems;
	private ItemTouchHelper itemTouchHelper;
	boolean showGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new IPTVProgressDialog(getActivity());
		// The argument must be present, because the next line reads its ZFAVOURITE field.
		playlist = getArguments().getParcelable("CHANNEL_INFO");
		favoriteState = playlist.ZFAVOURITE == 1;
		// Starts empty; LoadUi.onPostExecute fills it once the background load ends.
		adapter = new ListViewChannelListAdapter(this, new ArrayList<ZChannel>());
		adapter.setChannelListFragment(this);	
		locked = CachedResources.instance().getDrawable(R.drawable.tableview_slide_29_parental_control_on);
		unLocked = CachedResources.instance().getDrawable(R.drawable.tableview_slide_29_parental_control_off);
		favouriteOffHeader = CachedResources.instance().getDrawable(R.drawable.header_button_29_favourite_off);
		favouriteOnHeader = CachedResources.instance().getDrawable(R.drawable.header_button_29_favourite_on);
		expandIcon = CachedResources.instance().getDrawable(R.drawable.header_button_29_open_player);
		contratIcon = CachedResources.instance().getDrawable(R.drawable.header_button_29_close_player);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_channel_list_inworking, container, false);
		initUiAsync(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On Android TV, D-pad focus grows the selected row's ivIcon by 20 in each dimension and
		// shrinks the previous one back, so only one icon is enlarged at a time; mListView is
		// already set because onCreateView ran initUiAsync.
		if(Utility.isOnAndroidTv(getContext())){
			mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(lastSelected != null){
						lastSelected.getLayoutParams().height -= 20;
						lastSelected.getLayoutParams().width -= 20;
						lastSelected.requestLayout();
					}

					ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
					if(icon != null){
						icon.getLayoutParams().height += 20;
						icon.getLayoutParams().width += 20;
						icon.requestLayout();
						lastSelected = icon;
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {
					if(lastSelected != null){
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
	 * Adds only the drag toggle; the favourite (id 0) and zapping (id 2) branches of
	 * onOptionsItemSelected respond to items with those ids.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 1 is the drag toggle handled in onOptionsItemSelected.
		MenuItem drag = menu.add(0, 1, 0, "Drag");
		drag.setIcon(CachedResources.instance().getDrawable(R.drawable.navigationcontroller_buttonitem_filter_off)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		actionBarMenu = menu;
	}

	/**
	 * Toggles on menu item id: 0 saves the playlist favourite and reruns the star filter, 1
	 * switches drag mode for both list and grid, 2 opens or closes the preview panel.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case 0:
			if(favoriteState)
			{
				favoriteState = false;
				item.setIcon(favouriteOffHeader);
			}else{
				item.setIcon(favouriteOnHeader);
				favoriteState = true;
			}
			PlaylistManager.setFav(getActivity(), playlist, favoriteState);
			// The favourite header drawables are tinted white with SRC_ATOP so they match the
			// toolbar.
			item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			adapter.getStarFilter().filter(this.favoriteState ? "1" : "0");
			return true;
		case 1:
			if(dragOn == false){
				item.setIcon(CachedResources.instance().getDrawable(R.drawable.navigationcontroller_buttonitem_filter_on));
				dragOn = true;
			}else{
				item.setIcon(CachedResources.instance().getDrawable(R.drawable.navigationcontroller_buttonitem_filter_off));
				dragOn = false;
			}

			// Attaching to null detaches the helper, so grid cards can only be dragged while drag
			// mode is on.
			itemTouchHelper.attachToRecyclerView(dragOn ? rvChannels: null);
			adapter.setDragOn(this.dragOn);
			// Rebinds every row so each one picks up the new drag mode from the adapter.
			adapter.notifyDataSetChanged();
			return true;
		case 2: //zapping
			if (zappingOn == false) {
				openZapping(item);
			} else {
				closeZapping(item);
			}
			return true;
		default: 
			return super.onOptionsItemSelected(item);
		}
	}

	boolean firstResume = true;
	@Override
	public void onResume() 
	{
		super.onResume();
		// onStop clears the toolbar's filter item, so every resume after the first puts it back;
		// the first resume is skipped because the bouquets are not loaded yet.
		if(firstResume == false)
		{
			setFilterMenu();
		}
		else
		{
			firstResume = false;
		}
	}

	/**
	 * Places the bouquet filter button as the action view of toolbar item 3, labelled with the
	 * picked bouquet or the first entry.
	 */
	void setFilterMenu()
	{
		// bouquets stays null until setFilterView runs, and that method sets amv first, so once
		// this check passes amv is set.
		if(bouquets == null)
		{
			return ;
		}
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.bouquet_filter, null);
		view.findViewById(R.id.filterButtonView).setOnClickListener(this);
		filterViewLabel = (TextView)view.findViewById(R.id.filterViewLabel);

		if(currentBouquet == null){
			filterViewLabel.setText(bouquets.get(0).name);
		}else{
			filterViewLabel.setText(currentBouquet);
		}

		TypefaceHelper.typeface(view);
		// Clearing first keeps repeated calls from onResume and the app event from stacking
		// duplicate items.
		amv.getMenu().clear();
		amv.getMenu().add(0,3,0,"Bouquet2").setActionView(view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	 
	/**
	 * Undoes what the screen set up: drops the EPG cache, releases the player off the main thread,
	 * clears the toolbar filter, stops IMDB requests and restores the action bar title that
	 * initUiEx hid.
	 */
	public void onDetach() 
	{
		super.onDetach();
		EpgManager.clearLoadedChannelCache();
		if (vlcPlayerManager != null)
			vlcPlayerManager.asyncRelease();
		if (amv != null) {
			amv.getMenu().clear();
		}
		ImdbManager.instance().stopAllRequest();
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if(actionBar!=null) {
			actionBar.setTitle(getResources().getString(R.string.app_title));
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	 
	/**
	 * Releases the preview player and removes the toolbar filter; onResume adds the filter back.
	 */
	public void onStop() {
		super.onStop();
		if (vlcPlayerManager != null)
			vlcPlayerManager.asyncRelease();
		if (amv != null) {
			amv.getMenu().clear();
		}
	}
	 
	/**
	 * Called from LoadUi once mItems is loaded; builds the bouquet entries, shows them in the
	 * overlay list and handles a pick by filtering the channel adapter.
	 */
	public void setFilterView(final View view, final ArrayList<ZChannel> channelsWParameter)
	{
		// Looks up the toolbar's ActionMenuView through the activity's content view, so the
		// hosting activity's layout must hold R.id.toolbar with R.id.amvMenu.
		amv = (ActionMenuView)getActivity().findViewById(android.R.id.content).findViewById(R.id.toolbar).findViewById(R.id.amvMenu);
		filterView = view.findViewById(R.id.filterView);
		bouquets = extractBouquetDesc(channelsWParameter);
		bouquetFilterVL = (ListView)view.findViewById(R.id.bouquetFilterVL);
		listViewBouquetFilterAdapter = new ListViewBouquetFilterAdapter(getActivity(),bouquets);
		bouquetFilterVL.setAdapter(listViewBouquetFilterAdapter);		
		listViewBouquetFilterAdapter.notifyDataSetChanged();
		setFilterMenu();

		bouquetFilterVL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
			{
				BouquetFilterListItem bouquetFilterListItem = null;
				// A position out of range falls back to the first entry instead of failing.
				try
				{
					bouquetFilterListItem= bouquets.get(position);
				}
				catch(Exception e)
				{
					bouquetFilterListItem = bouquets.get(0);
				}
				// Entries built with a count of -1 (predefined names past the third) are not
				// selectable.
				if(bouquetFilterListItem.channelNum == -1)
					return;

				final String value = bouquetFilterListItem.value;
				final String name = bouquetFilterListItem.name;

				filterViewLabel.setText(name);
				currentBouquet = name;

				// Filtering waits for the 600 ms fade-out to end, so the overlay is hidden before
				// the list changes.
				filterView.animate().alpha(0.0F).setDuration(600).setListener(new Animator.AnimatorListener(){
					 
					public void onAnimationCancel(Animator animation) {
					 }

					 
					public void onAnimationEnd(Animator animation) {
						filterView.setVisibility(View.GONE);

						// Once filtering ends, the header shows the bouquet name, and the list
						// goes back to the top when any rows remain.
						Filter.FilterListener onFilterMethod = new Filter.FilterListener() { 
							public void onFilterComplete(int count) {
								setHeaderBouquetText(name);
								if(count > 0)
								{
									mListView.setSelection(0);
								}
							}
						}; 
						// Position 0, the first entry, clears the bouquet filter with an empty
						// string; any other entry filters by its value.
						if(position > 0)
						{
							adapter.getBouquetFilter().filter(value,onFilterMethod);
						}
						else
						{
							adapter.getBouquetFilter().filter("",onFilterMethod);
						}
					}
					 
					public void onAnimationRepeat(Animator animation) {
					}
					 
					public void onAnimationStart(Animator animation) {
					 }
				});
			 }
		
		});

	} 

	/**
	 * Builds the filter entries in this order: all channels with the total, the predefined names
	 * from R.array.bouquets with their category counts, then each bouquet of the playlist. For
	 * example, bouquet "News" with 2 TV channels and bouquet "Series" with 3 channels gives
	 * All(5), TV name(2), series name(3), movie name(0), any further names(-1), News(2),
	 * Series(3).
	 */
	public List<BouquetFilterListItem> extractBouquetDesc(ArrayList<ZChannel> channels)
	{
		List<BouquetFilterListItem> bouquetItems = new ArrayList<>();
		// The all-channels entry is added unless the first row already carries that bouquet name;
		// an empty playlist still gets it, so index 0 exists when the total is written.
		if (channels.size() == 0 || !channels.get(0).ZBOUQUET.equals(getResources().getString(R.string.ALL_CHANNELS)))
		{
			bouquetItems.add(new BouquetFilterListItem(getResources().getString(R.string.ALL_CHANNELS), 0));
		}

		// Only named, non-bouquet rows that come after a bouquet row are counted, both toward that
		// bouquet and toward one category counter.
		BouquetFilterListItem lastBouquet = null;
		int channelCounter = 0;
		int seriesCounter = 0;
		int movieCounter = 0;
		int tvCounter = 0;
		for (ZChannel channelInfo : channels)
		{
			if (channelInfo.isBouquet())
			{
				if (channelInfo.ZBOUQUET != null && channelInfo.ZBOUQUET.length() > 0)
				{
					lastBouquet = new BouquetFilterListItem(channelInfo.ZBOUQUET, 0);
					bouquetItems.add(lastBouquet);
				}
				continue;
			}
			// The category comes from the bouquet's name first; outside series and trailer
			// bouquets, a channel counts as a movie when isMovie or canBeMovie says so, and as TV
			// otherwise.
			if (channelInfo.ZNAME != null && channelInfo.ZNAME.length() > 0 && lastBouquet != null)
			{
				lastBouquet.channelNum += 1;
				channelCounter++;
				int category = getCategory(lastBouquet.name);
				if (category == 1)
					seriesCounter++;
				else if (category == 2 || channelInfo.isMovie() || channelInfo.canBeMovie())
					movieCounter++;
				else
					tvCounter++;
			}
		}
		bouquetItems.get(0).channelNum = channelCounter;

		// the predefined bouquets follow the "all channels" item
		String[] bouquetNames = getResources().getStringArray(R.array.bouquets);
		// Each predefined name is inserted at index + 1, so the names keep their array order right
		// after the first entry and push the playlist bouquets down.
		for (int index = 0; index < bouquetNames.length; index++)
		{
			switch (index)
			{
			case 0:
				bouquetItems.add(index + 1, new BouquetFilterListItem(bouquetNames[index], tvCounter));
				break;
			case 1:
				bouquetItems.add(index + 1, new BouquetFilterListItem(bouquetNames[index], seriesCounter));
				break;
			case 2:
				bouquetItems.add(index + 1, new BouquetFilterListItem(bouquetNames[index], movieCounter));
				break;
			default:
				bouquetItems.add(index + 1, new BouquetFilterListItem(bouquetNames[index], -1));
				break;
			}
		}
		return bouquetItems;
	}
	 
	/**
	 * The filter button shows the bouquet overlay; the play icon or surface pauses and resumes the
	 * preview; the plus icon opens the previewed channel in the full player.
	 */
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.filterButtonView:
			filterView.setVisibility(View.VISIBLE);
			// Passing a null listener removes the fade-out listener set after a pick, so the end
			// of this fade-in does not hide the overlay and filter again.
			filterView.animate().alpha(0.9F).setDuration(600).setListener(null);
			break; 
		// Resuming a paused preview needs the zapping purchase; without it the store dialog is
		// shown and playback stays paused.
		case R.id.playViewIcon:
		case R.id.surfaceContainer:	
			if (vlcPlayerManager != null) {
				if (vlcPlayerManager.isPlaying())
					pauseZapping(true);
				else
				{
					if (MyBillingInfo.instance(getActivity()).hasZapping(getActivity())) {
						pauseZapping(false);
					}
					else
					{
						Utility.showStoreDialog(getActivity(), getFragmentManager(), R.string.zappingTitle, R.string.zappingSubTitle);
					}
				}
			}
			break;
		// Does nothing until a channel has been previewed since the panel was last opened.
		case R.id.plusViewIcon:
			if(zappingChannel != null)
			{
				playChannel(zappingChannel);
			}
           break;
		}
	}

	 
	public void setHeaderBouquetText(String text)
	{
		headerBouquetText.setText(text);
	}
	/**
	 * Runs from LoadUi.onPostExecute, after the channels are loaded. Binds the header, back
	 * button, search box, favourite and expand icons and the preview views, then creates the
	 * VLCPlayerManager; before this runs, vlcPlayerManager is null, which is why the lifecycle and
	 * click paths check it.
	 */
	private void initUiEx(final View view)
	{
		ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if(ab != null)
			ab.setDisplayShowTitleEnabled(false);

		((TextView)view.findViewById(R.id.playListTitle)).setText(playlist.ZNAME);

		view.findViewById(R.id.playlist_auto_prev).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{
				try
				{
					Utility.HideSoftKeyboard(getActivity());
					Utility.returnBack(getActivity().getSupportFragmentManager());
				}
				catch(Exception ex)
				{
					Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
				}
			} 
		});	 
		setHasOptionsMenu(true);
		headerBouquetText = (TextView) view.findViewById(R.id.headerBouquetText);
		zappingView = view.findViewById(R.id.zappingView);
		playView = view.findViewById(R.id.playView);		
		zappingSurfaceView = (SurfaceView) view.findViewById(R.id.zappingSurfaceView);		
		surfaceContainer = view.findViewById(R.id.surfaceContainer);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		channelText = (TextView) view.findViewById(R.id.channelText);
		View playViewIcon = view.findViewById(R.id.playViewIcon);
		View plusViewIcon = view.findViewById(R.id.plusViewIcon);
		playViewIcon.setOnClickListener(this);
		plusViewIcon.setOnClickListener(this);
		surfaceContainer.setOnClickListener(this);


		editsearch = (EditText)view.findViewById(R.id.search_my_channel);
		// The text is cleared before the watcher is added, so clearing it does not run a filter.
		editsearch.getText().clear();
		editsearch.addTextChangedListener(new TextWatcher() {

			 
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			 
			// The cancel button appears as soon as any edit begins.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				searchAnnulla.setVisibility(View.VISIBLE);
			}

			 
			public void afterTextChanged(Editable editable) {
				// Every edit filters the adapter with the whole text in lower case for the default
				// locale.
				String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
				adapter.getFilter().filter(text);
			 }
		}); 

		searchAnnulla = (Button) view.findViewById(R.id.searchAnnulla);
		searchAnnulla.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{
				// Setting empty text goes through afterTextChanged, which filters with "" and so
				// brings back the unfiltered rows.
				editsearch.setText("");
				searchAnnulla.setVisibility(View.GONE);
				editsearch.clearFocus();
				Utility.HideSoftKeyboard(getActivity());
			} 
		});

		// Same toggle as options item 0: flips favoriteState, swaps the icon, saves it on the
		// playlist and reruns the star filter.
		view.findViewById(R.id.favoriteIcon).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{
				try
				{
					if(favoriteState)
					{
						favoriteState = false;
						((ImageButton)v).setImageDrawable(favouriteOffHeader);
					}
					else
					{
						((ImageButton)v).setImageDrawable(favouriteOnHeader);
						favoriteState = true;
					}
					PlaylistManager.setFav(getActivity(), playlist, favoriteState);
					adapter.getStarFilter().filter(favoriteState ? "1" : "0");
				}	 
				catch(Exception ex)
				{
					Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
				}
			} 
		});	 

		// Opens or closes the inline preview panel; the button's icon switches between the open
		// and close player drawables.
		view.findViewById(R.id.expandIcon).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v)
			{
				try
				{
					if(zappingOn == false)
					{
						openZapping((ImageButton)v);
					}
					else
					{
						closeZapping((ImageButton)v);
					}
				}	 
				catch(Exception ex)
				{
					Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
				}
			} 
		});	
		
		
		TypefaceHelper.typeface(view);
		TypefaceHelper.typeface(playView);

		GoogleAnalyticsManager.sendScreen(getActivity(),"LISTA CANALI");

		// On Playing, a viewer without the zapping purchase gets a new ZappingChecking timer, and
		// any earlier one is stopped first; playback errors and stream end only show a message.
		VLCPlayerManager.PlayerEvents playerEvents = new VLCPlayerManager.PlayerEvents() {
			  
			public void getEvent(VLCPlayerManager.EventType eventType) 
			{
			   switch (eventType) 
			   {
			   case Playing:
				   //first start of a resource
				   if (MyBillingInfo.instance(getActivity()).hasZapping(getActivity()) == false) {
					   if (zappingChecking != null)
						   zappingChecking.stopChecking();

					   zappingChecking = new ZappingChecking();
					   zappingChecking.execute();
				   }
				   break;
			   case EncounteredError:
				   Utility.showErrorMessage(getActivity(), R.string.PLAYBACK_FAILED);
			    // unrecoverable failure occured when trying to open/play resource
			    // (resource is unsupported, incomplete data, invalid URL, etc)
			     break;
			   case EndReached:
				   Utility.showErrorMessage(getActivity(), "Stream End Reached");
			    // end of played resource has been reached successfully
			    break;
			   default:
			     break;
			   }
			}
		};
		vlcPlayerManager = new VLCPlayerManager(getActivity(), playerEvents);
	}

	/**
	 * Shows the progress dialog, sets up the grid and list views, then loads the channels off the
	 * main thread; LoadUi dismisses the dialog whether setup succeeds or fails.
	 */
	private void initUiAsync(View view) {
		progressDialog.show();
		rlList = (RelativeLayout) view.findViewById(R.id.rlList);
		rvChannels = (RecyclerView) view.findViewById(R.id.rvChannels);

		// Portrait uses 4 columns on tablets and 3 on phones; any other orientation uses 5, so a
		// landscape phone also gets 5.
		int spans = isTablet() ? 4 : 3;
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			spans = 5;
		}

		GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), spans);
		rvChannels.setLayoutManager(gridLayoutManager);

		ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(
				view.getContext(),
				isTablet() ? R.dimen._4sdp : R.dimen._6sdp
		);
		rvChannels.addItemDecoration(itemDecoration);

		// Built now but only attached to rvChannels while drag mode is on.
		itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);

		mListView = (SwipeMenuListView) view.findViewById(R.id.channelListView);
		mListView.setAdapter(adapter);

		// doInBackground only reads channels from storage; every view change happens in
		// onPostExecute on the main thread.
		class LoadUi extends AsyncTask<SwipeMenuListView, Void, SwipeMenuListView> {
			LoadUi() {
			}

			@Override
			protected SwipeMenuListView doInBackground(SwipeMenuListView... params) {
				// Fills the mItems field, which onPostExecute reads after the background work
				// ends.
				mItems = getChannels(playlist.Z_PK);
				return params[0];
			}


			@Override
			protected void onPostExecute(SwipeMenuListView o) {
				// Order matters: initUiEx binds the views and handlers first, the adapter then
				// gets the rows, and setFilterView needs the loaded mItems to count bouquets.
				try {
					ChannelListFragment.this.initUiEx(view);
					ChannelListFragment.this.adapter.setItem(mItems);
					adapter.notifyDataSetChanged();
					createSwipeMenu(o);
					createDrag(o);
					setFilterView(view, mItems);
					// A playlist saved with the favourite filter on opens with it applied.
					if (favoriteState) {
						((ImageButton) view.findViewById(R.id.favoriteIcon)).setImageDrawable(favouriteOnHeader);
						adapter.getStarFilter().filter("1");
					}
					progressDialog.dismiss();
				}catch (Exception e){
					progressDialog.dismiss();
					Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
				}
			}
		}

		new LoadUi().execute(mListView);

		// Rebuilds the filter menu whenever the app-wide event is true. The observer is tied to
		// this view's lifecycle, so a recreated view replaces it rather than adding another.
		IPTVApp.app.onEvent.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean aBoolean) {
				if (aBoolean){
					setFilterMenu();
				}
			}
		});
	}
	/**
	 * Replaces the grid adapter with cards built from finalItems; each bind wires favourite,
	 * parental and open handlers for the card at that position.
	 */
	private void setUpChannelsAdapter(ArrayList<ZSeries> finalItems){
		mAdapter = new MultiViewRecyclerAdapter<ZSeries>(finalItems) {
			@Override
			public void onBind(ZSeries item, ViewDataBinding binding, int position) {
				// The bound card's channel, read once per bind and used by the favourite and
				// parental handlers.
				ZChannel zChannel = getItemForPosition(position).getZChannel();

				binding.setVariable(BR.item, item);
				binding.setVariable(BR.onFavClick, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ChannelManager.setFav(getActivity(), zChannel, zChannel.ZFAVOURITE != 1);
					}
				});
				binding.setVariable(BR.onParentalClick, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 0 locks the channel when a passcode exists and otherwise starts passcode
						// setup; 1 asks for the PIN and keeps the position so onActivityResult can
						// unlock this card.
						switch (zChannel.ZPARENTALCONTROL) {
							case 0:
								if (ParentalControlManager.instance().isActive())
									ChannelManager.setParental(getActivity(), zChannel, true);
								else {
									Utility.showErrorMessage(getActivity(), R.string.passcodeSetupSubtitle);
									ParentalControlManager.setUpPasscode(ChannelListFragment.this);
								}
								break;
							case 1:
								if (ParentalControlManager.instance().isActive()) {
									currentChannelPosition = position;
									ParentalControlManager.checkAuthorization(ChannelListFragment.this);
								}
								else
									Utility.showErrorMessage(getActivity(), R.string.passcodeSetupSubtitle);
								break;
						}
					}
				});
				// Keeps the position for a later PIN result, then opens series details for series
				// cards and the trailer dialog for everything else.
				binding.setVariable(BR.onItemClick, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentChannelPosition = position;
						if (item.isSeries())
							CommanDialogs.showSeriesDetails(getActivity(), ChannelListFragment.this, getItemForPosition(position));
						else
							CommanDialogs.showTrailerDialog(getActivity(), ChannelListFragment.this, item);
					}
				});
			}
		};
		rvChannels.setAdapter(mAdapter);
	}
	/**
	 * Builds the swipe menu per row type, handles menu clicks by item id, starts list drags on
	 * long press and plays, previews or PIN-checks a tapped channel.
	 */
	private void createSwipeMenu(final SwipeMenuListView listView) {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			 
			public void create(SwipeMenu menu) {
				ChannelListFragment.this.menu = menu;
				//valuere il tipo di view
				ChannelListItemViewType itemViewType = new ChannelListItemViewType(menu.getViewType());
				{
					// ChannelListItemViewType flags: 2 means parental control is on, 4 means EPG
					// exists (also needing the EPG purchase), 8 or 16 allow IMDB when there is no
					// EPG; rows with flag 1 get no menu items.
					boolean hasParentalControl = itemViewType.has(2);
					boolean hasEpg = itemViewType.has(4) && MyBillingInfo.instance(getActivity()).hasEpg(getActivity());
					boolean hasImdb = hasEpg == false && (itemViewType.has(8) || itemViewType.has(16));

					if(hasImdb)
						hasEpg = false;

					if(itemViewType.has(1) == false)
					{
						if(hasEpg)
						{
							SwipeMenuItem epgItem = Utility.getSwipeMenuItem(getActivity(), R.color.appcolor_blue, 80, getResources().getString(R.string.EPG_LABEL), 9, -1, CachedResources.instance().getDrawable(R.drawable.tableview_slide_29_epg), -1);
							// Ids 0 EPG, 3 IMDB, 1 parental, 2 delete; the click handler switches
							// on these ids because the index of each button depends on which
							// optional buttons were added.
							epgItem.setId(0);
							menu.addMenuItem(epgItem);
						}
						if(hasImdb)
						{
							SwipeMenuItem imdbItem = Utility.getSwipeMenuItem(getActivity(), R.color.imdb_swipe_color, 80, getResources().getString(R.string.IMDB_LABEL), 9, -1, CachedResources.instance().getDrawable(R.drawable.tableview_slide_29_imdb), -1);
							imdbItem.setId(3);
							menu.addMenuItem(imdbItem);
						}
						SwipeMenuItem parentalItem = Utility.getSwipeMenuItem(getActivity(), new ColorDrawable(Color.argb(255,88,84,83)), 80, getResources().getString(R.string.PARENTAL_CONTROL), 9, -1, hasParentalControl ? CachedResources.instance().getDrawable(R.drawable.moviedetail_info_parentalcontrol_on) : CachedResources.instance().getDrawable(R.drawable.moviedetail_info_parentalcontrol_off), 0);
						parentalItem.setId(1);
						menu.addMenuItem(parentalItem);

						SwipeMenuItem deleteItem = Utility.getSwipeMenuItem(getActivity(), new ColorDrawable(Color.rgb(249, 63, 37)), 80, getResources().getString(R.string.DELETE), 9, -1, CachedResources.instance().getDrawable(R.drawable.tableview_slide_29_delete), -1);
						deleteItem.setId(2);
						menu.addMenuItem(deleteItem);
					}
				}
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// Acts on the adapter row at position; any exception shows a generic error. Returning
		// false lets SwipeMenuListView close the menu after the action.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			 
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) 
			{
				ZChannel channelInfo = adapter.getItem(position);
				try
				{
					SwipeMenuItem item = menu.getMenuItem(index);
					switch (item.getId()) {
					case 0:// epg

						if(channelInfo.hasEpg())
						{
							// A locked channel with parental control active needs the PIN before
							// its EPG shows; the position is kept for the result.
							if(ParentalControlManager.instance().isActive() && channelInfo.ZPARENTALCONTROL == 1)//1 corrisponde al valore di parental e quando è == 1 è attivoS
							{
								currentChannelPosition = position;
								ParentalControlManager.instance().launchNewCheckForEpg(ChannelListFragment.this);
							}
							else
							{
								EpgSheetDialog epgSheetDialog = new EpgSheetDialog();

								epgSheetDialog.show(getFragmentManager(), channelInfo.ZNAME, channelInfo.Z_PK, channelInfo.ZURL, channelInfo.ZBOUQUET, channelInfo.ZCHANNELID, channelInfo.ZICON);
							}
						}

						break;
					case 1:// parental control
						switch (channelInfo.ZPARENTALCONTROL) {
						case 0:
							if(ParentalControlManager.instance().isActive()){
								ChannelManager.setParental(getActivity(), channelInfo, true);
								adapter.notifyDataSetChanged();
							}else {
								Utility.showErrorMessage(getActivity(), R.string.passcodeSetupSubtitle);
								ParentalControlManager.setUpPasscode(ChannelListFragment.this);
							}
							break;
						case 1:
							if(ParentalControlManager.instance().isActive()){
								currentChannelPosition = position;
								currentMenuIndex = index;
								ParentalControlManager.checkAuthorization(ChannelListFragment.this);
							}
							else
								Utility.showErrorMessage(getActivity(), R.string.passcodeSetupSubtitle);
							break;							
						}
						break;
					// Removes the channel from storage and then from the adapter at the same
					// position.
					case 2: // delete
						ChannelManager.delete(getActivity(), channelInfo.Z_PK);
						adapter.remove(position);
						break;

					case 3: // imdb
						// Read back by the sheet's PIN results (requests 1 and 3).
						currentChannelPosition = position;
						// Category 1 opens series details under the normalized series key,
						// category 2 opens the trailer dialog, and TV channels do nothing.
						int imdbCategory = channelInfo.getCategory();

						switch (imdbCategory)
						{
						case 1:
							Object[] tvinfoAndVersion = channelInfo.getTvInfoV2();

							String tvInfo = (String) tvinfoAndVersion[0];
							// Drops repeated words and keeps their first order: "Dr House House
							// S01" becomes the set [Dr, House, S01], its toString "[Dr, House,
							// S01]" loses its brackets and commas, and the result is lower-cased
							// to "dr house s01".
							Set<String> stringSet = new LinkedHashSet<>(Arrays.asList(tvInfo.split(" ")));
							tvInfo = stringSet.toString().replaceAll("(^\\[|\\]$)", "").replace(", ", " ");
							tvInfo = tvInfo.trim().toLowerCase();
							Integer version = (Integer) tvinfoAndVersion[1];
							ZSeries channelAndEpisode = new ZSeries().add(tvInfo, version, channelInfo).setSeries(true);
							CommanDialogs.showSeriesDetails(getActivity(), ChannelListFragment.this, channelAndEpisode);
							break;

						case 2:
							ZSeries movie = new ZSeries().add("1", channelInfo);
							CommanDialogs.showTrailerDialog(getActivity(), ChannelListFragment.this, movie);
							break;
						}

						break;
					}
				}
				catch(Exception ex)
				{
					Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
				}
				return false;
			}
		});

		// set SwipeListener
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			 
			public void onSwipeStart(int position) {
				// swipe start
			}

			 
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		// other setting
		listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {

			 
			public void onMenuOpen(int position) {
			}

			 
			public void onMenuClose(int position) {
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			 
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				// Returning false without drag mode leaves the long press to the list's usual
				// handling.
				if (dragOn == false) {
					return false;
				}

				// Only the view with the theDrag id starts a drag; its tag holds the row's adapter
				// position.
				if (view.getId() == R.id.theDrag) {
					dragPositionStart = (Integer) view.getTag();

					final ClipData clipData = ClipData.newPlainText("", "");

					// create a drag shadow
					final View itemView = parent.getChildAt(position - listView.getFirstVisiblePosition());
					// getChildAt counts visible children only, so the position is offset by the
					// first visible one: position 12 with row 10 at the top gives child 2.
					CustomDragShadowBuilder shadowBuilder = new CustomDragShadowBuilder(itemView, view.getWidth(), view.getHeight());
					// start the drag events
					view.startDrag(clipData, shadowBuilder, itemView, 0);
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Utility.HideSoftKeyboard(getActivity());
					ZChannel channelInfo = adapter.getItem(position);
					// The myFav view toggles the channel's favourite; any other tap plays it,
					// previews it or asks for the PIN first.
					switch (view.getId()) {
					case R.id.myFav:
						ChannelManager.setFav(getActivity(), channelInfo, channelInfo.ZFAVOURITE == 1 ? false : true);
						break;
					default:
						//check if category parental control and active
						if (ParentalControlManager.instance().isActive() && channelInfo.ZPARENTALCONTROL == 1) {//1 corrisponde al valore di parental e quando è == 1 è attivoS
							currentChannelPosition = position;
							ParentalControlManager.checkAuthorizationAndPlayVideo(ChannelListFragment.this);
						} else {
							// With zapping off, the full player is launched only when it is not
							// already running, and the channel is posted through
							// BindingHelper.sendSticky in either case.
							if (zappingOn == false) {
								GoogleAnalyticsManager.sendEvent(getActivity(), "Channel", channelInfo.ZNAME, channelInfo.ZURL);
								if (VlcSdkActivity.isAlive() == false) {
									Bundle extras = VlcSdkActivity.newBundle(channelInfo.ZNAME, channelInfo.ZURL, channelInfo.Z_PK, channelInfo.ZBOUQUET);
									Utility.navigateTo(getActivity(), VlcSdkActivity.class, extras, true);
								}
								BindingHelper.sendSticky(channelInfo);
							} else {
								startZapping(channelInfo);
							}
						}
						break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Opens the previewed channel in the full player, asking for the PIN first when it is locked
	 * and parental control is active.
	 */
	private void playChannel(ZChannel channelInfo)
	{
		{
			if (ParentalControlManager.instance().isActive() && channelInfo.ZPARENTALCONTROL == 1)//1 corrisponde al valore di parental e quando è == 1 è attivoS
			{
				// No position: request 3 then plays the previewed channel.
				currentChannelPosition = -1;
				ParentalControlManager.checkAuthorizationAndPlayVideo(this);
			} else {
					GoogleAnalyticsManager.sendEvent(getActivity(), "Channel", channelInfo.ZNAME, channelInfo.ZURL);
					if (VlcSdkActivity.isAlive() == false) {
						Bundle extras = VlcSdkActivity.newBundle(channelInfo.ZNAME, channelInfo.ZURL, channelInfo.Z_PK, channelInfo.ZBOUQUET);
						Utility.navigateTo(getActivity(), VlcSdkActivity.class, extras, true);
					}
					BindingHelper.sendSticky(channelInfo);
			}
		}
	}
	/**
	 * This overload and the MenuItem one do the same work for the header button and for options
	 * item 2; opening clears any earlier previewed channel.
	 */
	private void openZapping(ImageButton imageButton) 
	{
		zappingChannel = null;
		imageButton.setImageDrawable(contratIcon);
		zappingOn = true;
		zappingView.setVisibility(View.VISIBLE);
		channelText.setText("");
	}
	private void closeZapping(ImageButton imageButton) 
	{
		zappingChannel = null;
		imageButton.setImageDrawable(expandIcon);
		zappingOn = false;
		zappingView.setVisibility(View.GONE);
		playView.setVisibility(View.GONE);
		surfaceContainer.setVisibility(View.GONE);
		channelText.setText("");
		if (vlcPlayerManager != null)
			vlcPlayerManager.release();
		if (zappingChecking != null)
			zappingChecking.stopChecking();
	}
	/**
	 * Closing also releases the player and stops the free-time timer, so a paused unpaid preview
	 * does not carry over.
	 */
	private void openZapping(final MenuItem menuItem) 
	{
		zappingChannel = null;
		menuItem.setIcon(contratIcon);
		zappingOn = true;
		zappingView.setVisibility(View.VISIBLE);
		channelText.setText("");
	}
	private void closeZapping(final MenuItem menuItem) 
	{
		zappingChannel = null;
		menuItem.setIcon(expandIcon);
		zappingOn = false;
		zappingView.setVisibility(View.GONE);
		playView.setVisibility(View.GONE);
		surfaceContainer.setVisibility(View.GONE);
		channelText.setText("");
		if (vlcPlayerManager != null)
			vlcPlayerManager.release();
		if (zappingChecking != null)
			zappingChecking.stopChecking();
	}
	/**
	 * Needs vlcPlayerManager, created in initUiEx. The previous playback and timer are stopped
	 * before the new channel is set, so only one stream and one timer run.
	 */
	public void startZapping(ZChannel channelInfo) 
	{
		//to stop player if the player is already started and the channel is playing
		vlcPlayerManager.release();
		if (zappingChecking != null)
			zappingChecking.stopChecking();

		zappingChannel = channelInfo;

		channelText.setText(zappingChannel.ZNAME);
		playView.setVisibility(View.GONE);
		// The player is started on the surface and spinner before the surface is shown and the URL
		// is played.
		vlcPlayerManager.start(zappingSurfaceView, progressBar);
		surfaceContainer.setVisibility(View.VISIBLE);
		vlcPlayerManager.play(9, channelInfo.ZURL);
	}
	/**
	 * true pauses and shows the play overlay; false hides it and resumes; nothing happens before
	 * the player exists.
	 */
	private void pauseZapping(boolean isPlaying)
	{
		if (vlcPlayerManager != null) {
			if (isPlaying)//pause
			{
				vlcPlayerManager.pause();
				playView.setVisibility(View.VISIBLE);
			} else//start
			{
				playView.setVisibility(View.GONE);
				vlcPlayerManager.play();
			}
		}
	}
	/**
	 * Position saved before a PIN check and read in onActivityResult; it indexes the list adapter
	 * when the list is visible and the grid adapter otherwise, and -1 means the previewed channel.
	 */
	int currentChannelPosition = -1;
	int currentMenuIndex = -1;
	 
	/**
	 * Applies the same column rules as initUiAsync after a rotation, so the two must stay in step.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		rvChannels.post(new Runnable() {
			@Override
			public void run() {

				int spans = isTablet() ? 4 : 3;

				GridLayoutManager gridLayoutManager = (GridLayoutManager) rvChannels.getLayoutManager();
				if (gridLayoutManager != null) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						gridLayoutManager.setSpanCount(spans);
					} else {
						gridLayoutManager.setSpanCount(5);
					}

					gridLayoutManager.requestLayout();
				}
			}
		});
	}

	/**
	 * True for the large and xlarge screen size buckets.
	 */
	public boolean isTablet() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Chooses the view: any TV channel (category 0) keeps the list; otherwise more than one
	 * category means mixed grid 3, no series means movie grid 2, and only series means series grid
	 * 1.
	 */
	@Override
	public void onFilterData(ArrayList<ZChannel> items) {
		ZChannel item = Linq.stream(items).firstOrNull(new Predicate<ZChannel>() {
			@Override
			public boolean apply(ZChannel zChannel) {
				return zChannel.getCategory() != 1 && zChannel.getCategory() != 2;
			}
		});

		if (item != null) {
			setData(items, 0);
		} else if (Linq.stream(items).groupBy(
				new Selector<ZChannel, Integer>() {
					@Override
					public Integer select(ZChannel zChannel) {
						return zChannel.getCategory();
					}
				}).count() > 1) {
			// For example, one movie and one series give no TV item and two category groups, so
			// the mixed grid is used.
			setData(items, 3);
		} else if (Linq.stream(items).firstOrNull(new Predicate<ZChannel>() {
			@Override
			public boolean apply(ZChannel zChannel) {
				return zChannel.getCategory() == 1;
			}
		}) == null) {
			// An empty result also ends here: no TV item, no groups and no series, so an empty
			// movie grid is shown.
			setData(items, 2);
		} else {
			setData(items, 1);
		}
	}

	/**
	 * The parameter hides the mItems field, so only the filtered items are turned into cards. The
	 * series cases group in a background thread and set the adapter later on the main thread,
	 * while the list or grid visibility switch below runs at once.
	 */
	private void setData(final ArrayList<ZChannel> mItems, int category) {
		final ArrayList<ZSeries> series = new ArrayList<>();
		showGrid = false;
		switch (category) {
			case 0:
				//canali come lista
				break;

			// Episodes whose normalized tvInfo keys match are gathered into one ZSeries, added
			// under their version.
			case 1:
				//solo serie
				Thread thread = new Thread()
				{
					@Override
					public void run() {
						super.run();
						for (ZChannel channelInfo : mItems) {
							Object[] tvinfoAndVersion = channelInfo.getTvInfoV2();

							String tvInfo = (String) tvinfoAndVersion[0];
							Set<String> stringSet = new LinkedHashSet<>(Arrays.asList(tvInfo.split(" ")));
							tvInfo = stringSet.toString().replaceAll("(^\\[|\\]$)", "").replace(", ", " ");
							tvInfo = tvInfo.trim().toLowerCase();
							Integer version = (Integer) tvinfoAndVersion[1];
							// Looks for an existing card with the same key in the cards built so
							// far, so each series appears once.
							ZSeries channelAndEpisode = ZSeries.containsKey(tvInfo, series);
							if (channelAndEpisode != null) {
								channelAndEpisode.add(version, channelInfo);
							} else {
								series.add(new ZSeries().add(tvInfo, version, channelInfo).setSeries(true));
							}
						}

						// The fragment may have left its activity meanwhile.
						Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setUpChannelsAdapter(series);
								progressDialog.dismiss();
							}
						});
					}
				};
				showGrid = true;
				progressDialog.show();
				thread.start();
				break;

			// Runs on the calling thread with no progress dialog; each movie becomes its own card
			// keyed "1", "2" and on in list order.
			case 2:
				//solo film
				int channelSerieCounter = 1;
				for (ZChannel channelInfo : mItems) {
					series.add(new ZSeries().add(String.valueOf(channelSerieCounter), channelInfo));
					channelSerieCounter += 1;
				}
				setUpChannelsAdapter(series);
				showGrid = true;
				break;

			// Series are grouped as in case 1; every other channel becomes its own card keyed
			// "_1", "_2" and on, counted only over the non-series items.
			case 3:
				//lista di film e di serie
				thread = new Thread()
				{
					@Override
					public void run() {
						super.run();
						int channelCounter = 1;
						for (ZChannel channelInfo : mItems) {
							if (channelInfo.getCategory() == 1) {
								Object[] tvinfoAndVersion = channelInfo.getTvInfoV2();

								String tvInfo = (String) tvinfoAndVersion[0];
								Set<String> stringSet = new LinkedHashSet<>(Arrays.asList(tvInfo.split(" ")));
								tvInfo = stringSet.toString().replaceAll("(^\\[|\\]$)", "").replace(", ", " ");
								tvInfo = tvInfo.trim().toLowerCase();
								Integer version = (Integer) tvinfoAndVersion[1];
								ZSeries channelAndEpisode = ZSeries.containsKey(tvInfo, series);
								if (channelAndEpisode != null) {
									channelAndEpisode.add(version, channelInfo);
								} else {
									series.add(new ZSeries().add(tvInfo, version, channelInfo).setSeries(true));
								}
							} else {
								series.add(new ZSeries().add("_" + channelCounter, channelInfo));
								channelCounter += 1;
							}
						}

						// The fragment may have left its activity meanwhile.
						Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setUpChannelsAdapter(series);
								progressDialog.dismiss();
							}
						});
					}
				};
				progressDialog.show();
				thread.start();
				showGrid = true;
				break;
		}
		// The grid and the list are never both visible; onActivityResult and setParentalControl
		// check this to know which adapter a saved position belongs to.
		if (showGrid) {
			rvChannels.setVisibility(View.VISIBLE);
			rlList.setVisibility(View.GONE);
		} else {
			rvChannels.setVisibility(View.GONE);
			rlList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles drops on the list; every drag event goes to SmoothListViewScroller before the action
	 * is checked.
	 */
	private void createDrag(final SwipeMenuListView listView) {
		final SmoothListViewScroller smoothScroller = new SmoothListViewScroller(listView);

		class MyDragListener implements View.OnDragListener
		{
			public boolean onDrag(View view, DragEvent event)
			{
				smoothScroller.start(event);

				switch(event.getAction())
				{
				case DragEvent.ACTION_DRAG_STARTED:
					//Not implemented
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					//Not implemented
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					//Not implemented
					break;
				case DragEvent.ACTION_DROP:
					// Rows are found from the drop point; dropping onto a bouquet header row
					// changes nothing.
					int dropPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
					ZChannel channelInfo = adapter.getItem(dropPosition);
					if(channelInfo.isBouquet())
							break;
					// With a filter on (favourites, bouquet or search), adapter positions don't
					// match mItems, so both channels are found by Z_PK. Otherwise adapter positions
					// are used as mItems indexes directly.
					if(favoriteState || adapter.getCount() != mItems.size())
					{
						swapElements(mItems, adapter.getItem(dragPositionStart), adapter.getItem(dropPosition));
					}
					else
					{
						swapElements(mItems, dragPositionStart, dropPosition);
					}
					adapter.notifyDataSetChanged();
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					//Not implemented
					break;
				}
				// Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
				// rest of the drag events.
				return true;
			}
		}
		listView.setOnDragListener(new MyDragListener());
	}
	// moves the element at i to position j and saves the new order
	private void swapElements(ArrayList mList, int i, int j) 
	{
		// remove then add shifts the items in between: with [A,B,C,D], i 0 and j 2 give [B,C,A,D].
		mList.add(j, mList.remove(i));
		ChannelManager.reorderList(getActivity(), j, mList);
	}

	/**
	 * Finds both channels in mList by Z_PK and moves the dragged one to the drop index. It then
	 * reapplies the filters, favourites as they are, so the adapter shows the new order. A null channel
	 * leaves the list as is.
	 */
	private void swapElements(ArrayList<ZChannel> mList, ZChannel dragChannel, ZChannel dropChannel) 
	{
		if(dragChannel == null || dropChannel == null)
			return ;

		// Both indexes start at -1 and count as found only above 0, which works because
		// getChannels puts a bouquet row at index 0. The else-if means a drop onto the dragged
		// channel itself finds no target and changes nothing.
		int i = -1;
		int j = -1;
		int count = 0;
		for(ZChannel channelInfo : mList)
		{
			if(channelInfo.Z_PK != null && dragChannel.Z_PK != null && channelInfo.Z_PK.equals(dragChannel.Z_PK))
			{
				i = count;
			}
			else if(channelInfo.Z_PK != null && dropChannel.Z_PK != null && channelInfo.Z_PK.equals(dropChannel.Z_PK))
			{
				j = count;							
			}

			// Stops scanning once both channels are found.
			if(i > 0 && j > 0)
				break;
			count ++;
		}

		if(i > 0 && j > 0)
		{
			//to reorder items
			swapElements(mList,i,j);
			adapter.getStarFilter().filter(favoriteState ? "1" : "0");
		}
	}

	/**
	 * Runs on LoadUi's background thread. Makes sure the first row is a bouquet, inserting an
	 * all-channels bouquet when needed, then gives each channel the category of the nearest
	 * bouquet row above it.
	 */
	private  ArrayList<ZChannel> getChannels(long parentPk) {
		ArrayList<ZChannel> channels = PlaylistManager.getChannels(getActivity(), parentPk);//obtain groups or bouquets

		if (channels.size() > 0) {
			if (channels.get(0).isBouquet() == false)//the first item is a channel
			{
				String groupName = getResources().getString(R.string.ALL_CHANNELS);
				channels.add(0, ZChannel.createBouquet(groupName));
			}

			String lastBouquet = null;

			for (int index = 0; index < channels.size(); index += 1) {
				ZChannel channelInfo = channels.get(index);
				if (channelInfo.isBouquet()) {
					lastBouquet = channelInfo.ZNAME;
				} else {
					SharedPreferencesManager.setChannelDetails(channelInfo);
					// Series bouquets set category 1 and trailer bouquets set 2; in any other
					// bouquet a channel is 2 when isMovie or canBeMovie says so, and 0 otherwise.
					switch (getCategory(lastBouquet)) {
						case 1:
							channelInfo.setCategory(1);
							break;

						case 2:
							channelInfo.setCategory(2);
							break;

						default:

							if (channelInfo.isMovie() || channelInfo.canBeMovie()) {
								channelInfo.setCategory(2);
							} else {
								channelInfo.setCategory(0);
							}

							break;
					}
				}
			}
		}

		return channels;
	}

	// 1 = series bouquet, 2 = trailer bouquet, 0 = any other bouquet
	private int getCategory(String bouquet) {
		int bouquetType;
		// String.valueOf turns null into "null", which hits default, so a null bouquet gives 0;
		// ROOT upper-casing makes "Movie Trailer" match "MOVIE TRAILER" (3), which maps to 2.
		switch (String.valueOf(bouquet).toUpperCase(Locale.ROOT)) {
			case "TV SERIE":
				bouquetType = 0;
				break;
			case "SERIE ITALIANE":
				bouquetType = 1;
				break;
			case "TRAILER":
				bouquetType = 4;
				break;
			case "MOVIE TRAILER":
				bouquetType = 3;
				break;
			case "SERIES":
				bouquetType = 2;
				break;
			default:
				bouquetType = -1;
				break;
		}
		// "TV SERIE", "SERIE ITALIANE" and "SERIES" all count as series; "TRAILER" and "MOVIE
		// TRAILER" count as trailers.
		if (bouquetType == 0 || bouquetType == 1 || bouquetType == 2)
			return 1;
		if (bouquetType == 3 || bouquetType == 4)
			return 2;
		return 0;
	}

	/**
	 * Completes PIN checks started elsewhere in this fragment, using the position saved before
	 * each check; a result other than OK shows the wrong pattern message.
	 */
	public  void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// A correct PIN turns parental control off for the saved channel.
			case ActivityForResultRequestCode.REQUEST_CODE_CHECK_PIN://parental control unlock
				if (resultCode == Activity.RESULT_OK) {
					setParentalControl(adapter, currentChannelPosition, false);
					Utility.showErrorMessage(getActivity(), R.string.parentalControlUnlockTitle);
				}
				else
					Utility.showErrorMessage(getActivity(), R.string.PARENTAL_CONTROL_WRONG_PATTERN);
				break;
			case ActivityForResultRequestCode.REQUEST_CODE_VIEW_CHANNEL_PIN://parental control play
				if (resultCode == Activity.RESULT_OK) {
					ZChannel item;

					// currentChannelPosition indexes the list adapter when the list is visible,
					// and the grid adapter otherwise; -1 stands for the previewed channel.
					if (currentChannelPosition < 0) {
						item = zappingChannel;
					} else if (rlList.getVisibility() == View.VISIBLE) {
						item = adapter.getItem(currentChannelPosition);
					} else {
						item = mAdapter.getItemForPosition(currentChannelPosition).getZChannel();
					}
					if (item != null) {
						if (VlcSdkActivity.isAlive() == false) {
							Bundle extras = VlcSdkActivity.newBundle(item.ZNAME, item.ZURL, item.Z_PK, item.ZBOUQUET);
							Utility.navigateTo(getActivity(), VlcSdkActivity.class, extras, true);
						}
						BindingHelper.sendSticky(item);
					}
				}
				else
					Utility.showErrorMessage(getActivity(), R.string.PARENTAL_CONTROL_WRONG_PATTERN);
				break;
			// The EPG PIN is only asked from the list's swipe menu, so the saved position always
			// indexes the list adapter here.
			case ActivityForResultRequestCode.REQUEST_CODE_VIEW_EPG_PIN://parental control epg
				if (resultCode == Activity.RESULT_OK) {
					ZChannel channelInfo = adapter.getItem(currentChannelPosition);
					EpgSheetDialog epgSheetDialog = new EpgSheetDialog();

					epgSheetDialog.show(getFragmentManager(), channelInfo.ZNAME, channelInfo.Z_PK, channelInfo.ZURL, channelInfo.ZBOUQUET, channelInfo.ZCHANNELID, channelInfo.ZICON);
				}
				else
					Utility.showErrorMessage(getActivity(), R.string.PARENTAL_CONTROL_WRONG_PATTERN);
				break;
		}
	}

	/**
	 * Saves the parental flag for the channel at the saved position in whichever view is visible,
	 * then refreshes only that view's rows.
	 */
	private void setParentalControl(final ListViewChannelListAdapter adapter, final int position, boolean on){
		ZChannel channelInfo;
		if (rlList.getVisibility() == View.VISIBLE) {
			channelInfo = adapter.getItem(position);
			if (channelInfo != null && position >= 0) {
				ChannelManager.setParental(getActivity(), channelInfo, on);
				adapter.notifyDataSetChanged();
			}
		} else {
			// The grid branch reads the currentChannelPosition field rather than the position
			// parameter; the callers shown pass the same value.
			channelInfo = mAdapter.getItemForPosition(currentChannelPosition).getZChannel();
			if (channelInfo != null && position >= 0) {
				ChannelManager.setParental(getActivity(), channelInfo, on);
				mAdapter.notifyItemChanged(position);
			}
		}
	}

	/**
	 * Reorders grid cards while drag mode has it attached. Moves are applied to the card list as
	 * they happen, and clearView copies the final move into mItems and saves it.
	 */
	ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
			ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

		int from = -1;
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			int fromPosition = viewHolder.getAdapterPosition();
			int toPosition = target.getAdapterPosition();
			// Adjacent swaps carry the card step by step, so the others shift by one as
			// notifyItemMoved expects: from 1 to 4 swaps (1,2), (2,3), (3,4).
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(mAdapter.getList(), i, i + 1);
				}
			} else {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(mAdapter.getList(), i, i - 1);
				}
			}
			mAdapter.notifyItemMoved(fromPosition, toPosition);
			// Keeps the start of the first move step; clearView compares it with the final
			// position.
			if (from < 0)
				from = fromPosition;
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			// Removes the card only from the grid's list; mItems and storage are left unchanged.
			int position = viewHolder.getAdapterPosition();
			mAdapter.getList().remove(position);
			mAdapter.notifyItemRemoved(position);
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			int swipe = ItemTouchHelper.START | ItemTouchHelper.END;
			// Sets directions only for the drag state; START and END are added to the drag
			// directions, beside UP and DOWN.
			return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, drag | swipe);
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			try {
				// After the drop, the dragged card sits at its final position; if it moved, the
				// card it displaced tells where it goes in mItems.
				int to = viewHolder.getAdapterPosition();
				// Example: a card dragged from 1 to 4 is now at 4, and the card that was at 4 is
				// at 3, so the dragged channel is moved to that channel's index in mItems.
				if (from >= 0 && from != to) {
					ZSeries dragChannel = mAdapter.getItemForPosition(to);
					// The card that was at "to" before the move, now shifted one towards "from".
					ZSeries dropChannel = mAdapter.getItemForPosition(from < to ? to - 1 : to + 1);
					ZChannel dragZChannel = dragChannel.getZChannel();
					ZChannel dropZChannel = dropChannel.getZChannel();
					// Any failure, such as a channel missing from mItems, is printed and mItems is
					// left as it was.
					swapElements(mItems, mItems.indexOf(dragZChannel), mItems.indexOf(dropZChannel));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset so the next drag records a new start.
			from = -1;
		}
	};

	/**
	 * Free-preview timer. doInBackground returns true when the time ran out, and then
	 * onPostExecute pauses the preview; it returns false when stopChecking ended the loop first.
	 */
	private class ZappingChecking extends AsyncTask<Void, Void, Boolean> {
		public ZappingChecking() {
		}

		// waits until the free zapping time has run out
		@Override
		protected Boolean doInBackground(Void... parameters) {

			//usato per capire quando stoppare la richiesta
			zappingCheckingRunning = true;
			// Elapsed time is measured in milliseconds from the wall clock, checked every 100 ms,
			// so 5000 ms takes about 50 sleeps.
			long startTime = (new Date()).getTime();

			while (zappingCheckingRunning) {
				long currentTime = (new Date()).getTime();
				long elapsedTime = currentTime - startTime;

				if (elapsedTime >= maxZappingTime)
					break;

				try {
					Thread.sleep(100);
				} catch (Exception ex) {

				}
			}

			// Still true only when the loop ended by timeout.
			return zappingCheckingRunning;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				pauseZapping(true);
		}

		/**
		 * Only clears the shared flag; the loop notices it at the next check, within about 100 ms.
		 */
		public void stopChecking() {
			zappingCheckingRunning = false;
		}
	}
}
