/*
 * Shows a bottom sheet with the programme guide for one channel: its name and icon, one
 * programme's title, description and time, and buttons to play the channel or step to the previous
 * or next programme. show() stores the channel details, and setupDialog() builds and binds the
 * view. When the sheet appears, setCurrentEpgInfo(0, true) looks up the programme on air. Guide
 * lookups go through EpgManager; when nothing is found locally, loadAndSetCurrentEpgInfo fetches
 * more guide data and then calls setCurrentEpgInfo again. currentEpg is the shared cursor that the
 * next and previous buttons move from.
 */
package tv.galritec.iptv.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.pe.burt.android.lib.androidoperationqueue.AndroidOperation;

import tv.galritec.iptv.BindingHelper;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZEpg;
import tv.galritec.iptv.services.AwsEpgLoader;

/**
 * Open it through the seven-argument show(), not the inherited one, since the view setup reads
 * channelName and iconId, which only that method sets.
 */
public class EpgSheetDialog extends BottomSheetDialogFragment {

    @BindView(R.id.progressBarEpg)
    ProgressBar progressBarEpg;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.desc)
    TextView desc;
    @BindView(R.id.playListTitle)
    TextView playListTitle;
    @BindView(R.id.channelIcon)
    ImageView channelIcon;
    @BindView(R.id.playChannel)
    ImageView playChannel;
    @BindView(R.id.prevchannel)
    ImageButton prevchannel;
    @BindView(R.id.nextchannel)
    ImageButton nextchannel;
    @BindView(R.id.descScrollView)
    ScrollView descScrollView;
    @BindView(R.id.circleView)
    CircleProgressView circleView;

    /**
     * Set by show() before the dialog is built. channelZpk is the key for
     * ChannelManager.getChannel, and channelId is the key for the EpgManager lookups.
     */
    String channelUrl, channelName, bouquetName;
    Long channelZpk;
    String channelId = "";
    String iconId= "";
    long currentTime = new Date().getTime();
    int currentPos = 0;
    /**
     * Programme on screen, or null until a lookup succeeds. Next and previous step from it, so
     * while it is null those buttons just redraw an empty sheet.
     */
    ZEpg currentEpg = null;

    @Override
    public void setupDialog(Dialog dialog, int style) {

        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.epg_sheet, null);

        dialog.setContentView(contentView);

        // Runs only once the dialog is shown, after setupDialog has bound the views, so the first
        // lookup can write into them.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialog) {
                setCurrentEpgInfo(0, true);
            }
        });

        // Must come before initUi(), which uses the bound views; ButterKnife fills the @BindView
        // fields through EpgSheetDialog_ViewBinding.
        ButterKnife.bind(this, contentView);
        TypefaceHelper.typeface(contentView);
        initUi();
    }

    public void show(FragmentManager fm, String channelName,Long channelZpk, String channelUrl, String bouquetName, String channelId,
                     String iconId) {

        // Stored before super.show() because the fragment builds its dialog later, and setupDialog
        // and initUi read these fields then.
        this.channelUrl = channelUrl;
        this.channelName = channelName;
        this.channelZpk = channelZpk;
        this.bouquetName = bouquetName;
        this.channelId = channelId;
        this.iconId = iconId;

        super.show(fm, null);

    }

    private void initUi() {
        playListTitle.setText(channelName);
        channelIcon.setImageDrawable(ChannelManager.getChannelIcon(getActivity(),iconId));
        desc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent not to intercept this gesture, so a drag on the description
                // stays with it and is not taken over by an enclosing container. Returning false
                // lets the TextView still handle the touch itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        playChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (v.getId() == R.id.playChannel) {
                        GoogleAnalyticsManager.sendEvent(getActivity(), "Channel", channelName, channelUrl);
                        // A new player activity is started only when none is alive. In both cases
                        // the channel, looked up by channelZpk, is then passed to
                        // BindingHelper.sendSticky; only a null lookup skips that step.
                        if (VlcSdkActivity.isAlive() == false) {
                            Bundle bundle = VlcSdkActivity.newBundle(channelName, channelUrl,channelZpk, bouquetName);
                            Utility.navigateTo(getActivity(), VlcSdkActivity.class, bundle, true);
                        }

                        ZChannel channel = ChannelManager.getChannel(getContext(),channelZpk);
                        if( channel != null){
                            BindingHelper.sendSticky(channel);
                        }
                    }
                }catch( Exception e){}

            }
        });

        prevchannel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // -1 and 1 move from currentEpg; only the next direction can start a network
                    // load.
                    setCurrentEpgInfo(-1, true);
                } catch (Exception e) {
                }
            }
        });

        nextchannel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    setCurrentEpgInfo(1, true);
                } catch (Exception e) {}
            }
        });

    }

    /**
     * Fetches the guide for [from, to], then re-enters setCurrentEpgInfo with isAsync false. That
     * re-entry can never trigger another fetch, so the load cannot loop.
     */
    private void loadAndSetCurrentEpgInfo(final int offset, long from, long to) {

        showProgress(true);

        try {

            AwsEpgLoader.GetChannelEpgListener listener = new AwsEpgLoader.GetChannelEpgListener() {

                @Override public void success() {
                    // Both outcomes are posted to the UI thread before they hide the spinner or
                    // touch any view.
                    AndroidOperation.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            showProgress(false);
                            setCurrentEpgInfo(offset, false);
                        }
                    });
                }

                @Override public void error(Exception ex) {
                    AndroidOperation.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            showProgress(false);
                            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
                        }
                    });
                }
            };

            // The loader takes a list, so the single channel is wrapped in one. With no channel
            // for channelZpk, nothing is fetched and the local lookup runs at once.
            ZChannel channel = ChannelManager.getChannel(getContext(),channelZpk);

            if( channel != null){
                ArrayList<ZChannel> channels = new ArrayList<>();
                channels.add(channel);

                // The guide language is the device's language code, for example "en".
                EpgManager.asyncLoadChannelEpg(getActivity(), channels, Locale.getDefault().getLanguage(), from, to, listener);
            } else {
                showProgress(false);
                setCurrentEpgInfo(offset, false);
            }


        } catch (Exception e) {
            // A failure while starting the load is reported the same way as a failed load.
            showProgress(false);
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
    }

    /**
     * offset 0 finds the programme on air, a positive offset steps to the next one and a negative
     * offset to the previous one. Only the sign counts, so 5 acts like 1. With isAsync true, one
     * fetch is allowed when local data has nothing. The views are then refreshed from currentEpg,
     * or cleared when it is null.
     */
    private void setCurrentEpgInfo(int offset, boolean isAsync) {

        // go to current
        if (offset == 0 ) {

            currentEpg = EpgManager.findNow(getActivity(), channelId, new Date().getTime());
            if (currentEpg == null) {
                if (isAsync) {
                    // 24 h ahead of now.
                    loadAndSetCurrentEpgInfo(offset, new Date().getTime(), new Date().getTime() + DateUtils.DAY_IN_MILLIS);
                    return;
                }

                // widen the search range until something is found or the limit is passed
                int days = 24;
                // Starting at 24 and doubling, the argument to EpgManager.find runs 24, 48, 96,
                // 192, 384, 768. The loop stops at the first non-empty result, and 768 is the last
                // try because it exceeds 28 * 24 = 672.
                List<ZEpg> _items;
                do {
                    _items = EpgManager.find(getActivity(), channelId, new Date().getTime(), days);
                    if (_items.size() > 0 || days > 28 * 24) break;
                    days *= 2;
                } while (true);

                // The first returned entry becomes the programme shown.
                currentEpg = _items.isEmpty() ? null : _items.get(0);
            }

            // go to next
        } else if (offset > 0) {

            if (currentEpg != null) {
                ZEpg epg = EpgManager.findNext(getActivity(), currentEpg);
                if (isAsync && epg == null) {
                    // With no next programme stored locally, it fetches twelve hours starting at
                    // the current programme's start, then retries with isAsync false.
                    loadAndSetCurrentEpgInfo(offset, currentEpg.ZSTART, currentEpg.ZSTART + DateUtils.DAY_IN_MILLIS / 2L);
                    return;
                }

                // If there is still no next programme, the sheet stays on the current one.
                if (epg != null) currentEpg = epg;
            }

            // go to prev
        } else {

            if (currentEpg != null) {
                // The previous direction never fetches. With no earlier entry, the current
                // programme stays.
                ZEpg epg = EpgManager.findPrevious(getActivity(), currentEpg);
                if (epg != null) currentEpg = epg;
            }
        }

        String _title = "";
        String _desc = "";

        SpannableStringBuilder str = new SpannableStringBuilder("");
        // Shown again below only for a programme on air.
        progressBarEpg.setVisibility(View.INVISIBLE);

        if (currentEpg != null) {

            currentTime = currentEpg.ZSTART;

            SimpleDateFormat formatDate = new SimpleDateFormat("EEE, d MMM HH:mm");
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
            Date start = new Date();
            start.setTime(currentEpg.ZSTART);
            Date stop = new Date();
            stop.setTime(currentEpg.ZSTOP);
            Date now = new Date();

            // On air means start inclusive and stop exclusive. In that case the line shows the
            // minutes since the start, with the count in orange; otherwise it shows the start date
            // and time and the stop time.
            if( now.getTime() >= start.getTime() && now.getTime() < stop.getTime()) {

                // Whole minutes, truncated: 15 min 59 s into the programme gives 15.
                long diff = (now.getTime() - start.getTime()) / DateUtils.MINUTE_IN_MILLIS;
                String from = Utility.getString(R.string.STARTED_FROM);
                SpannableString ss1 = TypefaceHelper.typeface(from);
                SpannableString ss2 = TypefaceHelper.typeface(String.valueOf(diff) + " min");
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.appcolor_orange));
                ss2.setSpan(fcs, 0, ss2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                str.append(TextUtils.concat(ss1, " ", ss2));

                // Elapsed share in percent. A 60-minute programme (3,600,000 ms) that is 15
                // minutes in gives 15 * 60,000 * 100 / 3,600,000 = 25. Because the minutes are
                // rounded down first, the bar moves in one-minute steps.
                long percent = diff * DateUtils.MINUTE_IN_MILLIS * 100L / (currentEpg.ZSTOP - currentEpg.ZSTART);
                progressBarEpg.setProgress(Math.round(percent));
                progressBarEpg.setVisibility(View.VISIBLE);

            } else {
                str.append(formatDate.format(start)).append(" - ").append(formatTime.format(stop));
            }

            _title = currentEpg.ZTITLE;
            _desc = currentEpg.ZDESC;
        }

        title.setText(_title);
        // A TextView needs the selected state for marquee scrolling, if its layout enables it.
        title.setSelected(true);
        desc.setText(_desc);
        time.setText(str);
    }

    /**
     * Shows a spinning circle while a guide fetch runs; hiding uses GONE, so the circle takes no
     * space.
     */
    void showProgress(boolean show) {
        if (show) {
            circleView.setUnitVisible(false);
            circleView.setSpinSpeed(8.0f);
            circleView.spin();
            circleView.setVisibility(View.VISIBLE);
        } else {
            circleView.setVisibility(View.GONE);
        }
    }
}
