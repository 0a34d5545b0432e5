/*
 * Builds the app's modal dialogs: a store prompt for Chromecast, and two bottom sheets that show a
 * series channel's trailer details or its seasons and episodes. Each bottom sheet starts in a
 * progress state, wires its close, favourite, parental and play buttons, then asks ImdbLoader for
 * the series channel's IMDb data and fills the binding on the UI thread. In the series sheet, once
 * that data is bound, SynchronizedCaller walks the season channels from last to first on its own
 * handler thread, loading missing IMDb data 500 ms apart and building the series' date range,
 * until the walk ends or the sheet is dismissed. Play goes through parental authorization when the
 * passcode is active and the series channel is locked; otherwise it opens VlcSdkActivity if it
 * isn't alive and passes the channel to BindingHelper.sendSticky.
 */
package tv.galritec.iptv.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import tv.galritec.iptv.BR;
import tv.galritec.iptv.BindingHelper;
import tv.galritec.iptv.IPTVApp;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.databinding.BottomSheetDialogSeriesDetailsBinding;
import tv.galritec.iptv.databinding.BottomSheetDialogTrailerDetailsBinding;
import tv.galritec.iptv.databinding.RowSeasonViewItemBinding;
import tv.galritec.iptv.databinding.RowSeriesListItemBinding;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.SeasonView;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.listViewAdapters.BindingRecyclerAdapter;
import tv.galritec.iptv.listViewAdapters.MultiViewRecyclerAdapter;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZSeries;
import tv.galritec.iptv.model.ZTV;
import tv.galritec.iptv.parentalControl.ParentalControlManager;
import tv.galritec.iptv.services.Imdb.ImdbLoader;
import tv.galritec.iptv.services.Imdb.ImdbLoaderResponse;
import tv.galritec.iptv.store.StoreActivity;

public class CommanDialogs {


    /*
     * Chromecast Purchase Dialog
     * offers to cancel or to open the store
     */
    public static void showChromecastPurchaseDialog(final AppCompatActivity mActivity) {

        // Not cancelable, so back and outside touches don't close it and only the two buttons
        // below do.
        final AlertDialog mDialog = new AlertDialog.Builder(mActivity)
                .setView(R.layout.dialog_chromecast_purchase_alert)
                .setCancelable(false)
                .show();
        // Clears the window's default background so only the layout's own drawn shape is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The views are looked up after show(), because the dialog's content view is only inflated
        // when it is shown; before that these lookups would return null.
        TextView tvCancel = mDialog.findViewById(R.id.tvCancel);
        if (tvCancel != null) {

            // On Cancel click
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        TextView tvGoToStore = mDialog.findViewById(R.id.tvGoToStore);
        if (tvGoToStore != null) {

            // On Go to store
            tvGoToStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();

                    // Redirect to Store
                    Intent intent = new Intent(mActivity, StoreActivity.class);
                    mActivity.startActivity(intent);
                }
            });
        }
    }



    /*
    * Show bottom sheet dialog for trailer details
    * of the given series' channel
    * */
    public static void showTrailerDialog(Activity mActivity, ChannelListFragment mFragment, ZSeries series) {
        // The channel is read once here and shared by the parental and play handlers below. The
        // favourite handler reads it again from series on each click.
        final ZChannel z = series.getZChannel();
        // The binding is inflated without a parent and becomes the sheet's content below, so every
        // later update goes through this one binding object.
        final BottomSheetDialogTrailerDetailsBinding mBinding = BottomSheetDialogTrailerDetailsBinding.inflate(mActivity.getLayoutInflater());
        // The progress indicator stays on until the IMDb request returns. An error, or a null or
        // empty map, is shown as a result without IMDb data.
        mBinding.setShowProgress(true);
        mBinding.executePendingBindings();
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(mActivity);
        mBottomSheetDialog.setContentView(mBinding.getRoot());
        // On show, the support library's bottom sheet container is stretched to full height and
        // forced expanded, so the sheet opens at full size instead of its collapsed peek height.
        mBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = mBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet == null) return;
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                //noinspection ConstantConditions
                bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        mBinding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBinding.ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the favourite flag: a channel with ZFAVOURITE 0 is passed true, and one
                // with 1 is passed false.
                ChannelManager.setFav(mActivity, series.getZChannel(), series.getZChannel().ZFAVOURITE != 1);
            }
        });
        mBinding.ivParental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only the values 0 (unlocked) and 1 (locked) are handled; any other value
                    // does nothing. Locking needs an active passcode, and unlocking asks for
                    // authorization through the fragment when there is one, otherwise through the
                    // activity.
                    switch (z.ZPARENTALCONTROL) {
                        case 0: {
                            if (ParentalControlManager.instance().isActive()) {
                                ChannelManager.setParental(mActivity, z, true);
                            } else {
                                Utility.showErrorMessage(mActivity, R.string.passcodeSetupSubtitle);
                            }
                            break;
                        }
                        case 1: {
                            if (mFragment == null) {
                                if (ParentalControlManager.instance().isActive()) {
                                    ParentalControlManager.checkAuthorization(mActivity);
                                } else {
                                    Utility.showErrorMessage(mActivity, R.string.passcodeSetupSubtitle);
                                }
                                break;
                            } else {
                                if (ParentalControlManager.instance().isActive()) {
                                    ParentalControlManager.checkAuthorization(mFragment);
                                } else {
                                    Utility.showErrorMessage(mActivity, R.string.passcodeSetupSubtitle);
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mBinding.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.HideSoftKeyboard(mActivity);
                // Without a fragment there is no player flow to hand the channel to, so the button
                // only closes the sheet.
                if (mFragment == null) {
                    mBottomSheetDialog.dismiss();
                } else if (ParentalControlManager.instance().isActive() && z.ZPARENTALCONTROL == 1) {
                    ParentalControlManager.checkAuthorizationAndPlayVideo(mFragment);
                } else if (!mFragment.zappingOn) {
                    GoogleAnalyticsManager.sendEvent(mActivity, "Channel", z.ZNAME, z.ZURL);
                    if (!VlcSdkActivity.isAlive()) {
                        Bundle bundle = VlcSdkActivity.newBundle(z.ZNAME, z.ZURL, z.Z_PK, z.ZBOUQUET);
                        Utility.navigateTo(mActivity, VlcSdkActivity.class, bundle, true);
                    }
                    BindingHelper.sendSticky(z);
                } else {
                    mFragment.startZapping(z);
                }
            }
        });
        mBottomSheetDialog.show();
        // The request names only the series channel's key, and the result is read from the map's
        // first value, an array with the IMDb object at index 0 and the TV entry at index 1.
        new ImdbLoader(mActivity, Arrays.asList(series.getZChannel().Z_PK)).execute(false, new ImdbLoaderResponse() {
            @Override
            public void isImdbSuccess(Class clazz, HashMap<ZChannel, Object[]> hashMap) {
                try {
                    if (hashMap == null || hashMap.isEmpty()) {
                        // A failed or empty lookup takes the branch of a result without IMDb data.
                        hashMap = new HashMap<>();
                        hashMap.put(series.getZChannel(), new Object[2]);
                    }
                    if (hashMap != null && hashMap.size() > 0) {
                        final Object[] objects = (Object[]) hashMap.values().toArray()[0];
                        final ZImdb imdb = (ZImdb) objects[0];
                        final ZTV ztv = (ZTV) objects[1];
                        if (imdb != null) {
                            if (ztv != null) {
                                imdb.setSeason(String.valueOf(ztv.ZSEASON_NUMBER));
                            }
                            imdb.setZtv(ztv);
                            // Binding changes are posted to the UI thread, since the loader
                            // callback is not assumed to run there.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The IMDb object is stored on the channel before the binding
                                    // is given the channel, so anything the layout reads from the
                                    // channel's IMDb data is already in place.
                                    series.getZChannel().setImdb(imdb);
                                    mBinding.setItem(series.getZChannel());
                                    mBinding.setItemImdb(imdb);
                                    mBinding.setShowProgress(false);
                                    mBinding.executePendingBindings();
                                }
                            });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBinding.setShowProgress(false);
                                    mBinding.setItem(series.getZChannel());
                                    // The spinner is hidden directly as well as through the
                                    // showProgress flag, and the error toast follows because no
                                    // IMDb object came back.
                                    mBinding.circularProgressbar.setVisibility(View.INVISIBLE);
                                    mBinding.executePendingBindings();
                                    Utility.showErrorMessage(mActivity, R.string.data_not_found);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void isImdbError(Class clazz, String s) {
                Log.e("Error", "" + s);
                // Both error callbacks reuse the success path with null, so the sheet always
                // leaves its progress state.
                isImdbSuccess(clazz, null);
            }

            @Override
            public void isImdbError(Class clazz, Exception e) {
                e.printStackTrace();
                isImdbSuccess(clazz, null);
            }
        });
    }


    /*
     * Show Series Details Dialog
     * with its seasons and episodes
    * */
    public static void showSeriesDetails(Activity mActivity, ChannelListFragment mFragment, ZSeries series) {
        // Created first because its constructor already starts the handler thread, and the dismiss
        // listener and the IMDb callback below both need this one instance.
        final SynchronizedCaller synchronizedCaller = new SynchronizedCaller(series);
        final ZChannel z = series.getZChannel();
        final BottomSheetDialogSeriesDetailsBinding mBinding = BottomSheetDialogSeriesDetailsBinding.inflate(mActivity.getLayoutInflater());
        mBinding.setShowProgress(true);
        mBinding.executePendingBindings();
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(mActivity);
        mBottomSheetDialog.setContentView(mBinding.getRoot());
        mBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = mBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet == null) return;
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                //noinspection ConstantConditions
                bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // Dismissing stops the season walk and quits its handler thread; this also covers the case
        // where the walk never started because no IMDb object came back.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                synchronizedCaller.cancelTask();
            }
        });
        // The outer list has one row per season from series.getSeasons(); each row holds a nested
        // list of that season's episodes.
        mBinding.rvSeries.setAdapter(new MultiViewRecyclerAdapter<SeasonView>(series.getSeasons()) {
            @Override
            public void onBind(final SeasonView item, ViewDataBinding dataBinding, int position) {
                final RowSeasonViewItemBinding itemBinding = (RowSeasonViewItemBinding) dataBinding;
                // binding variable ids of the season row layout
                dataBinding.setVariable(BR.item, item.getzChannel());
                dataBinding.setVariable(BR.onExpand, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The expanded state is kept on the SeasonView item. Expanded shows the
                        // arrow at 0 degrees and the episode list; collapsed turns the arrow to
                        // 180 and hides the list with GONE.
                        item.setExpanded(!item.isExpanded());
                        itemBinding.ivExpand.setRotation(item.isExpanded() ? 0 : 180);
                        itemBinding.rvSeries.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
                    }
                });
                final ArrayList<ZChannel> episodes = item.getzChannels();
                // The inner adapter is created once per row view and season. Later binds of the same
                // row keep it, and a row reused for another season gets a new one for its episodes.
                if (itemBinding.rvSeries.getAdapter() == null || itemBinding.rvSeries.getTag(R.id.rvSeries) != episodes) {
                    itemBinding.rvSeries.setTag(R.id.rvSeries, episodes);
                    itemBinding.rvSeries.setAdapter(new BindingRecyclerAdapter<ZChannel, RowSeriesListItemBinding>(R.layout.row_series_list_item) {

                        @Override
                        public int getItemCount() {
                            return episodes.size();
                        }

                        @Override
                        public ZChannel getItemForPosition(int position) {
                            return episodes.get(position);
                        }

                        @Override
                        public void setView(RowSeriesListItemBinding binding, int position) {
                            // Each episode row gets its own play handler bound to that episode's
                            // channel.
                            final ZChannel channel = getItemForPosition(position);
                            binding.ivPlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Without a fragment, the episode plays directly, unless the
                                    // series is locked: then only the passcode is asked for.
                                    if (mFragment == null) {
                                        if (ParentalControlManager.instance().isActive() && z.ZPARENTALCONTROL == 1) {
                                            ParentalControlManager.checkAuthorization(mActivity);
                                            return;
                                        }
                                        GoogleAnalyticsManager.sendEvent(mActivity, "Channel", channel.ZNAME, channel.ZURL);
                                        if (!VlcSdkActivity.isAlive()) {
                                            Bundle bundle = VlcSdkActivity.newBundle(channel.ZNAME, channel.ZURL, channel.Z_PK, channel.ZBOUQUET);
                                            Utility.navigateTo(mActivity, VlcSdkActivity.class, bundle, true);
                                        }
                                        BindingHelper.sendSticky(channel);
                                        return;
                                    }
                                    try {
                                        Utility.HideSoftKeyboard(mActivity);
                                        // The lock is read from the series channel z, not from the
                                        // episode, so every episode follows the series' parental
                                        // setting.
                                        if (ParentalControlManager.instance().isActive() && z.ZPARENTALCONTROL == 1) {
                                            ParentalControlManager.checkAuthorizationAndPlayVideo(mFragment);
                                        } else {
                                            GoogleAnalyticsManager.sendEvent(mActivity, "Channel", channel.ZNAME, channel.ZURL);
                                            if (!VlcSdkActivity.isAlive()) {
                                                Bundle bundle = VlcSdkActivity.newBundle(channel.ZNAME, channel.ZURL, channel.Z_PK, channel.ZBOUQUET);
                                                Utility.navigateTo(mActivity, VlcSdkActivity.class, bundle, true);
                                            }
                                            BindingHelper.sendSticky(channel);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public int getBindingVariableID() {
                            return BR.item;
                        }
                    });
                }
            }
        });

        mBinding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBinding.ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelManager.setFav(mActivity, series.getZChannel(), series.getZChannel().ZFAVOURITE != 1);
            }
        });
        mBinding.ivParental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    switch (z.ZPARENTALCONTROL) {
                        case 0: {
                            if (ParentalControlManager.instance().isActive()) {
                                ChannelManager.setParental(mActivity, z, true);
                            } else {
                                Utility.showErrorMessage(mActivity, R.string.passcodeSetupSubtitle);
                            }
                            break;
                        }
                        case 1: {
                            if (mFragment == null) {
                                if (ParentalControlManager.instance().isActive()) {
                                    ParentalControlManager.checkAuthorization(mActivity);
                                } else {
                                    Utility.showErrorMessage(mActivity, R.string.passcodeSetupSubtitle);
                                }
                                break;
                            } else {
                                if (ParentalControlManager.instance().isActive()) {
                                    ParentalControlManager.checkAuthorization(mFragment);
                                } else {
                                    Utility.showErrorMessage(mActivity, R.string.passcodeSetupSubtitle);
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mBottomSheetDialog.show();
        // The series channel's IMDb data is loaded first, since the season walk needs it to build
        // the date range.
        new ImdbLoader(mActivity, Arrays.asList(series.getZChannel().Z_PK)).execute(false, new ImdbLoaderResponse() {
            @Override
            public void isImdbSuccess(Class clazz, HashMap<ZChannel, Object[]> hashMap) {
                try {
                    if (hashMap == null || hashMap.isEmpty()) {
                        // A failed or empty lookup takes the branch of a result without IMDb data.
                        hashMap = new HashMap<>();
                        hashMap.put(series.getZChannel(), new Object[2]);
                    }
                    if (hashMap != null && hashMap.size() > 0) {
                        final Object[] objects = (Object[]) hashMap.values().toArray()[0];
                        final ZImdb imdb = (ZImdb) objects[0];
                        final ZTV ztv = (ZTV) objects[1];
                        if (imdb != null) {
                            if (ztv != null) {
                                imdb.setSeason(String.valueOf(ztv.ZSEASON_NUMBER));
                                // Until the walk runs, the range holds only the series' own date;
                                // setSeasonDate later replaces it with a start and end pair.
                                series.startDateEndDate.set(ztv.getDate());
                            }
                            imdb.setZtv(ztv);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    series.getZChannel().setImdb(imdb);
                                    mBinding.setSeries(series);
                                    mBinding.setItem(series.getZChannel());
                                    mBinding.setItemImdb(imdb);
                                    mBinding.setShowProgress(false);
                                    mBinding.executePendingBindings();
                                    // The walk starts only after setImdb above, because
                                    // setSeasonDate reads the series channel's IMDb data and skips
                                    // the range without it. When no IMDb object came back, execute
                                    // is never called and the walk never starts.
                                    synchronizedCaller.execute();
                                }
                            });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBinding.setSeries(series);
                                    mBinding.setItem(series.getZChannel());
                                    mBinding.setShowProgress(false);
                                    mBinding.circularProgressbar.setVisibility(View.INVISIBLE);
                                    mBinding.executePendingBindings();
                                    Utility.showErrorMessage(mActivity, R.string.data_not_found);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void isImdbError(Class clazz, String s) {
                Log.e("Error", "" + s);
                isImdbSuccess(clazz, null);
            }

            @Override
            public void isImdbError(Class clazz, Exception e) {
                e.printStackTrace();
                isImdbSuccess(clazz, null);
            }
        });
    }

    /*
     * Loads the IMDb data of the season channels one after another,
     * from the last to the first, on a background handler thread
     */
    private static class SynchronizedCaller extends AsyncTask<Void, Void, Void> {
        /**
         * Season channels to walk; count is the index of the channel being processed, from the
         * last one down to 0.
         */
        private ArrayList<ZChannel> channels;
        private int count = 0;
        private HandlerThread mHandlerThread;
        private Handler mHandler;
        private ZSeries series;
        private Runnable mRunnable;

        SynchronizedCaller(ZSeries series) {
            this.series = series;
            this.channels = series.getSeasonChannels();
            // With three channels, count starts at 2; it is -1 for an empty list, and then nothing
            // is posted.
            this.count = channels.size() - 1;
            mHandlerThread = new HandlerThread("HandlerThread");
            mHandlerThread.start();
            // The handler runs on the new thread's looper, so each step of the walk runs there and
            // not on the AsyncTask worker.
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // A channel that already holds IMDb data uses it without a request; otherwise
                    // one request is made for its key alone.
                    final ZChannel channel = channels.get(count);
                    if (channel.getImdb() != null) {
                        setSeasonDate(channel.getImdb().getZtv());
                        onNextOrFinish();
                    } else {
                        // Uses the application object as context, so the request doesn't hold on
                        // to the activity that showed the sheet.
                        new ImdbLoader(IPTVApp.app, Collections.singletonList(channel.Z_PK)).execute(false, new ImdbLoaderResponse() {
                            @Override
                            public void isImdbSuccess(Class clazz, HashMap<ZChannel, Object[]> hashMap) {
                                try {
                                    if (hashMap != null && hashMap.size() > 0) {
                                        final Object[] objects = (Object[]) hashMap.values().toArray()[0];
                                        final ZImdb imdb = (ZImdb) objects[0];
                                        final ZTV ztv = (ZTV) objects[1];
                                        if (imdb != null) {
                                            if (ztv != null) {
                                                imdb.setSeason(String.valueOf(ztv.ZSEASON_NUMBER));
                                            }
                                            imdb.setZtv(ztv);
                                            channel.setImdb(imdb);
                                            // The range is set before isLoading is cleared and
                                            // before the walk moves on, so it still sees the count
                                            // of the first channel processed.
                                            setSeasonDate(ztv);
                                            channel.isLoading = false;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs whether or not data came back, so one failed or empty
                                // season doesn't stop the walk.
                                onNextOrFinish();
                            }

                            @Override
                            public void isImdbError(Class clazz, String s) {
                                Log.e("Error", "" + s);
                                channel.isLoading = false;
                                onNextOrFinish();
                            }

                            @Override
                            public void isImdbError(Class clazz, Exception e) {
                                e.printStackTrace();
                                channel.isLoading = false;
                                onNextOrFinish();
                            }
                        });
                    }
                }
            };
            // doInBackground only posts the first step, when there is a channel. The loading itself
            // runs on mHandlerThread.
            if (count >= 0) mHandler.post(mRunnable);
            return null;
        }

        /**
         * Moves to the next lower index and schedules it 500 ms later, after the current step has
         * finished. With three channels the steps run at counts 2, 1 and 0, and when count reaches
         * -1 the task ends.
         */
        private void onNextOrFinish() {
            count--;
            if (count >= 0) {
                // The thread may already have quit after a dismissal while a request was still
                // running; then nothing more is posted.
                if (mHandlerThread.isAlive()) {
                    mHandler.postDelayed(mRunnable, 500);
                }
            } else {
                cancelTask();
            }
        }

        /**
         * Can run twice: at the end of the walk and again when the sheet is dismissed. The
         * isCancelled check keeps cancel from repeating, and the try block catches whatever a
         * second run throws.
         */
        void cancelTask() {
            try {
                if (!isCancelled()) {
                    cancel(true);
                }
                // Removes the pending delayed step, and quitSafely lets the looper finish what is
                // already due and then stop, which ends the walk.
                mHandler.removeCallbacks(mRunnable);
                mHandlerThread.quitSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setSeasonDate(ZTV ztv) {
            try {
                // Acts only on the first channel processed, the last season (count == size - 1),
                // and builds the text "start - end" from the series' own date and that season's
                // date, for example "A - B".
                if (count == channels.size() - 1) {
                    if (ztv != null && series.getZChannel().getImdb() != null && series.getZChannel().getImdb().getZtv() != null) {
                        series.startDateEndDate.set(String.format("%s - %s",
                                series.getZChannel().getImdb().getZtv().getDate(),
                                ztv.getDate()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
