/*
 * Shows a bottom sheet with the movie or TV episode details that ImdbLoader finds for one channel,
 * plus a button that starts playback of that channel. show stores the channel name, zpk, stream
 * URL and bouquet name. setupDialog then builds the views, and the lookup starts only when the
 * dialog appears. The loader's callback passes the result to one of two showMovie forms, a movie
 * form or an episode form, or to showError, and each of these hides the spinner that initUi
 * started. A configuration change rebuilds the layout and runs the lookup again.
 */
package tv.galritec.iptv.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.ButterKnife;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;

import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZTV;
import tv.galritec.iptv.services.Imdb.ImdbLoader;
import tv.galritec.iptv.services.Imdb.ImdbLoaderResponse;

public class ImdbSheetDialog extends BottomSheetDialogFragment {
    TextView headerDesc;
    TextView tvHeader;
    TextView title;
    TextView desc;
    TextView genre;
    TextView playListTitle;
    /**
     * Set by show before the sheet is displayed; initUi, the play button and the no-result
     * fallback read them.
     */
    String movieUrl, movieName, bouquetName;
    Long channelZpk;
    ImageView movieIcon;
    ImageView playChannel;

    RatingBar ratingBar;
    /**
     * Kept from setupDialog so onConfigurationChanged can replace the content of the same dialog.
     */
    Dialog dialog;
    ScrollView descScrollView;
    CircleProgressView circleView;
    boolean parentalControl = false;
    /**
     * Dismisses the fragment when a sheet it is registered with reaches STATE_HIDDEN; slide
     * offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Sets the fields before calling the inherited show, so they are ready when setupDialog and
     * the lookup read them. A null bouquet name becomes empty text. The fragment is added without
     * a tag.
     */
    public void show(FragmentManager manager, String movieName, Long channelZpk, String movieUrl, String bouquetName) {

        this.movieUrl = movieUrl;
        this.movieName = movieName;
        this.channelZpk = channelZpk;

        this.bouquetName = bouquetName;

        if (this.bouquetName == null)
            this.bouquetName = "";

        super.show(manager, null);
    }

    /**
     * Inflates a new imdb_sheet layout as the dialog content, binds its views into the fields and
     * applies the typeface. The lookup waits for the show event, so it starts only once the sheet
     * is on screen.
     */
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        this.dialog = dialog;

        View contentView = View.inflate(getContext(), R.layout.imdb_sheet, null);
        dialog.setContentView(contentView);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                searchMovie();

            }
        });

        // Binding must come before initUi, which reads the view fields; until this runs those
        // fields are null.
        ButterKnife.bind(this, contentView);
        TypefaceHelper.typeface(contentView);
        initUi();
    }

    /**
     * The new layout holds none of the earlier results, so after rebinding the lookup runs again
     * and the spinner restarts.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View contentView = View.inflate(getContext(), R.layout.imdb_sheet, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        TypefaceHelper.typeface(contentView);
        initUi();
        searchMovie();
    }

    /**
     * Sets the bouquet label, starts the spinner, which stays visible until a result or an error
     * hides it, and wires the play button.
     */
    private void initUi() {

        playListTitle.setText(bouquetName);
        desc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent view from taking the touch stream so the description scrolls in
                // place instead of dragging the sheet; returning false lets the view still handle
                // the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });

        circleView.setUnitVisible(false);
        circleView.setSpinSpeed(8.0f);
        circleView.spin();
        circleView.setVisibility(View.VISIBLE);

        playChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs an analytics event, then opens VlcSdkActivity with the same name, URL, zpk
                // and bouquet that were passed to show. Any exception here is ignored.
                try {
                    if (v.getId() == R.id.playChannel) {
                        GoogleAnalyticsManager.sendEvent(getActivity()
                                , "Channel", movieName
                                , movieUrl);


                        Bundle bundle = VlcSdkActivity.newBundle(movieName, movieUrl, channelZpk, bouquetName);
                        Utility.navigateTo(getActivity(), VlcSdkActivity.class, bundle, true);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void searchMovie() {
        // Looks up only this channel's zpk. Callbacks may arrive off the UI thread, so each one
        // posts its work back with runOnUiThread, unless the sheet was dismissed and detached.
        ImdbLoader imdbLoader = new ImdbLoader(getActivity(), Arrays.asList(channelZpk));

        imdbLoader.execute(false, new ImdbLoaderResponse() {
            @Override
            public void isImdbSuccess(Class sender, final HashMap<ZChannel, Object[]> titles) {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first map value is read, since one channel was asked for.
                            // Element 0 is the ZImdb entry, and element 1, when it is non-null, is
                            // a ZTV episode that selects the episode form. A null or empty map
                            // leads to the fallback that shows the channel name.
                            if (titles != null && titles.size() > 0) {

                                Object[] values = titles.values().toArray();
                                Object[] result = (Object[]) values[0];
                                if (result[1] == null)
                                    showMovie((ZImdb) result[0]);
                                else
                                    showMovie((ZImdb) result[0], (ZTV) result[1]);
                            } else
                                showMovie(null);
                        } catch (Exception ex) {
                            // A failed cast or index here hides the spinner and shows the generic
                            // error message.
                            showError("");
                        }
                    }
                });
            }

            @Override
            public void isImdbError(Class sender, String message) {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError("");
                    }
                });
            }

            @Override
            public void isImdbError(Class sender, Exception ex) {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError("");
                    }
                });
            }
        });
    }

    /**
     * Episode form: the episode's fields fill the header, title and description, and the imdb
     * fields only fill a title or description still left empty. For season 2, episode 5 the header
     * reads "S2 E5 |", with both numbers coloured.
     */
    private void showMovie(ZImdb imdb, ZTV ztv) {
        try {
            if (imdb != null) {
                if (ztv != null) {
                    Date date = new Date();
                    date.setTime(ztv.ZAIR_DATE);
                    // Only the year of the air date is shown, formatted in the device's default
                    // time zone and locale.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
                    Spannable season = TypefaceHelper.typeface(String.valueOf(ztv.ZSEASON_NUMBER.intValue()));
                    season.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.imdb_swipe_color)), 0, season.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    Spannable episode = TypefaceHelper.typeface(String.valueOf(ztv.ZEPISODE_NUMBER.intValue()));
                    episode.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.imdb_swipe_color)), 0, episode.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    headerDesc.setText(TextUtils.concat(
                            "S",
                            season, " E", episode, " |"
                    ));
                    tvHeader.setText(getResources().getString(R.string.RELEASE_DATE, formatter.format(date)));
                    tvHeader.setVisibility(View.VISIBLE);
                    title.setText(WordUtils.capitalizeFully(ztv.ZNAME));
                    // The literal text "null" counts as a missing overview and leaves desc
                    // unchanged.
                    if (ztv.ZOVERVIEW != null && !ztv.ZOVERVIEW.equals("null"))
                        desc.setText(ztv.ZOVERVIEW);

                }
                // Uses the episode still when there is one; otherwise the icon is hidden.
                if (ztv.ZSTILL_PATH != null && ztv.ZSTILL_PATH.length() > 0) {
                    ImdbManager.loadPoster(getActivity(), ztv.ZSTILL_PATH, movieIcon, R.drawable.pic_1_0_1_0_0_0_0_0_0_0);
                } else
                    movieIcon.setVisibility(View.GONE);

                // The imdb title and overview fill only fields the episode left empty.
                if ((title.getText() == null || title.getText().length() == 0) && imdb.ZTITLE != null && imdb.ZTITLE.length() > 0)
                    title.setText(imdb.ZTITLE);
                if ((desc.getText() == null || desc.getText().length() == 0) && imdb.ZOVERVIEW != null && imdb.ZOVERVIEW.length() > 0)
                    desc.setText(imdb.ZOVERVIEW);
                if (imdb.ZGENRES_DESC != null && imdb.ZGENRES_DESC.length() > 0)
                    genre.setText(imdb.ZGENRES_DESC);
                setRating(imdb);
            } else {

                // Nothing found: the rating is hidden and the channel's own name becomes the
                // title.
                ratingBar.setVisibility(View.GONE);
                title.setText(movieName);
            }
            // Reached on both branches, so the spinner always ends after a completed fill.
            circleView.setVisibility(View.GONE);
        } catch (Exception ec) {
            // Any exception while filling the views hides the spinner and shows the generic
            // message.
            circleView.setVisibility(View.GONE);
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
    }

    /**
     * Movie form: release year in headerDesc, backdrop image, title, overview, genres and rating.
     * An overview that is missing or the text "null" clears desc to empty.
     */
    private void showMovie(ZImdb imdb) {
        try {
            if (imdb != null) {
                if (imdb.ZRELEASE_DATE != null) {
                    Date date = new Date();
                    date.setTime(imdb.ZRELEASE_DATE);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
                    headerDesc.setText(getResources().getString(R.string.RELEASE_DATE, formatter.format(date)));
                }
                if (imdb.ZBACKDROP_PATH != null && imdb.ZBACKDROP_PATH.length() > 0) {
                    ImdbManager.loadPoster(getActivity(), imdb.ZBACKDROP_PATH, movieIcon, R.drawable.pic_1_0_1_0_0_0_0_0_0_0);
                } else
                    movieIcon.setVisibility(View.GONE);


                // capitalizeFully lowercases every word and then capitalises its first letter, so
                // "THE dark KNIGHT" becomes "The Dark Knight".
                title.setText(WordUtils.capitalizeFully(imdb.ZTITLE));
                if (imdb.ZOVERVIEW != null && !imdb.ZOVERVIEW.equals("null"))
                    desc.setText(imdb.ZOVERVIEW);
                else
                    desc.setText("");
                if (imdb.ZGENRES_DESC != null && imdb.ZGENRES_DESC.length() > 0)
                    genre.setText(imdb.ZGENRES_DESC);
                setRating(imdb);
            } else {
                ratingBar.setVisibility(View.GONE);
                title.setText(movieName);
            }
            circleView.setVisibility(View.GONE);
        } catch (Exception ec) {
            circleView.setVisibility(View.GONE);
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }
    }

    /**
     * Maps a 0–10 vote average onto a five-star bar: 7.4 gives 7.4 * 5 / 10 = 3.7 stars. When
     * there is no average, the bar keeps its current rating.
     */
    private void setRating(ZImdb imdb) {
        if (imdb.ZVOTE_AVERAGE != null)
            ratingBar.setRating((float) (imdb.ZVOTE_AVERAGE * 5.0) / 10f);
    }

    /**
     * Hides the spinner and shows the generic string resource. If hiding the spinner throws, the
     * message is still shown.
     */
    private void showError(String error) {
        try {
            circleView.setVisibility(View.GONE);
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        } catch (Exception ec) {
            Utility.showErrorMessage(getActivity(), R.string.SOMETHING_WENT_WRONG);
        }

    }

    public void ImdbSheetDialog() {
    }
}
