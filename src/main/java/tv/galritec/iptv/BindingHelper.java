/*
 * Static helpers that bind model data into Android views and wrap the default EventBus. Posters
 * load through Glide using the imdb_poster_url string template, or through ImdbManager when a
 * channel has no poster path. Series, season and episode text is built as spannables whose leading
 * part increaseFontSizeForPath enlarges and bolds. Every public method except the two setProgress
 * overloads returns early on null or empty input. An activity must be passed to register before
 * EventBus delivers posts to it, and to unregister when it is done.
 */
package tv.galritec.iptv;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZSeries;
import tv.galritec.iptv.model.ZTV;

public class BindingHelper {

    public static void loadImage(ImageView imageView, ZChannel channel) {
        if(channel == null) {
            return;
        }

        // A channel's own posterPath wins: it is expanded into a URL with imdb_poster_url, loaded
        // by Glide, and the channel's titleVisibility is set to GONE on the model.
        if (!TextUtils.isEmpty(channel.posterPath)) {
            Glide.with(imageView.getContext()).load(imageView.getContext().getString(R.string.imdb_poster_url, channel.posterPath)).into(imageView);
            channel.setTitleVisibility(View.GONE);
        } else {
            // categories 1 and 2 get a poster lookup, category 1 uses the series placeholder
            if (channel.canBeMovie() || channel.getCategory() == 1 || channel.getCategory() == 2) {
                // The old bitmap is cleared before loadPosterAndHideTitle, so a reused view doesn't keep
                // showing the previous poster. A channel that fails all three conditions leaves
                // the view untouched.
                imageView.setTag(R.id.TAG_ONLINE_ID, channel);
                imageView.setImageBitmap(null);
                ImdbManager.instance().loadPosterAndHideTitle(imageView.getContext(), channel,
                        channel.getCategory() == 1 ? R.drawable.ic_series_bg : R.drawable.ic_cover_noimage,
                        imageView);
            }
        }
    }

    /**
     * As in the channel overload, url is a path inserted into imdb_poster_url, not a full address;
     * an empty path leaves the view unchanged.
     */
    public static void loadImage(ImageView imageView, String url) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(imageView.getContext()).load(imageView.getContext().getString(R.string.imdb_poster_url, url)).into(imageView);
    }

    public static void setNoOfSeries(TextView seriesTextView, ZSeries zSeries) {
        if(zSeries == null) {
            return;
        }

        // For a series with 3 seasons the text is "3 Season\nTV Series", and only "3 Season" is
        // enlarged to 1.3x and bolded; the word stays singular for any count.
        SpannableString spannableString = new SpannableString(zSeries.getNumberOfSeason() + " Season\nTV Series");
        increaseFontSizeForPath(spannableString, zSeries.getNumberOfSeason() + " Season", 1.3f);
        seriesTextView.setText(spannableString);
    }

    /**
     * The rating is scaled by 10 and rounded, so 7.46 becomes 74.6 and then 75; a null rating
     * leaves the bar as it was.
     */
    public static void setRating(ProgressBar ratingProgressBar, Double rating) {
        if(rating != null)
            ratingProgressBar.setProgress((int) Math.round(rating * 10));
    }

    public static void setSeason(TextView view, ZImdb imdbDetails) {
        if(imdbDetails == null || imdbDetails.getZtv() == null) {
            return;
        }

        // getSeason is turned into a string and compared with "1" ignoring case, so only a season
        // of exactly "1" picks the singular string, and a null season gives "null" and the plural.
        String seasons = view.getContext().getString( "1".equalsIgnoreCase( String.valueOf( imdbDetails.getSeason()) ) ? R.string.season : R.string.seasons);
        String text = seasons + " " + ( !TextUtils.isEmpty( imdbDetails.getSeason()) ? imdbDetails.getSeason() : "");
        // With season "2" the first line is the plural label, a space and 2, and the second line
        // is the ZTV date; only the first line is enlarged 1.8x and bolded.
        SpannableString spannableString = new SpannableString(text
                + "\n" + imdbDetails.getZtv().getDate());

        increaseFontSizeForPath(spannableString, text, 1.8f);
        view.setText(spannableString);
    }

    public static void setEpisodeDetails(TextView view, ZTV ztv) {
        if(ztv == null) {
            return;
        }

        // ZAIR_DATE is read as epoch milliseconds; with season 3 and episode 7 the text is S03 E07
        // followed by the date as dd.MM.yyyy, the two numbers coloured imdb_swipe_color. Any
        // exception is caught before setText runs, leaving the view's text unchanged.
        try {
            Date airDate = new Date();
            airDate.setTime(ztv.ZAIR_DATE);

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            SpannableStringBuilder textBuilder = new SpannableStringBuilder();
            textBuilder.append("S");
            textBuilder.append(
                    TypefaceHelper.typeface(
                            String.format(Locale.getDefault(), "%02d", ztv.ZSEASON_NUMBER)
                    ),
                    new ForegroundColorSpan(
                            view.getResources().getColor(R.color.imdb_swipe_color)
                    ),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            textBuilder.append(" ").append("E");
            textBuilder.append(
                    TypefaceHelper.typeface(
                            String.format(Locale.getDefault(), "%02d", ztv.ZEPISODE_NUMBER)
                    ),
                    new ForegroundColorSpan(view.getResources().getColor(R.color.imdb_swipe_color)),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            textBuilder.append(" ").append(sdf.format(airDate));
            view.setText(textBuilder);
        }catch (Exception e) {

        }
    }

    public static void setProgress(ProgressBar progressBar, int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Pads to at least two digits, then appends a percent sign, so 5 shows as 05% and 100 as 100%.
     */
    public static void setProgress(TextView progressPercentage, int progress) {
        progressPercentage.setText(
                String.format(Locale.getDefault(), "%02d%s", progress, "%")
        );
    }

    public static void setChannelImage(ImageView logoImageView, String logoPath) {
        if(TextUtils.isEmpty(logoPath)) {
            return;
        }
        // Unlike poster paths, logoPath is loaded exactly as given, with a placeholder drawable
        // shown until Glide finishes.
        Glide.with(logoImageView.getContext()).load(logoPath).placeholder(R.drawable.pic_1_0_1_0_0_0_0_0_0_0).into(logoImageView);
    }

    private static void increaseFontSizeForPath( Spannable textMessage, String target, float proportion )
    {
        // Finds target by its first occurrence; every caller passes a prefix of the spannable's
        // own text, so the spans start at index 0.
        int index = textMessage.toString().indexOf( target );
        textMessage.setSpan( new RelativeSizeSpan( proportion ), index, index + target.length(),
                0 );
        textMessage.setSpan( new StyleSpan(Typeface.BOLD), index, index + target.length(),
                0 );
    }

    public static void sendSticky( Object event )
    {
        if ( event == null ) {
            return;
        }
        // Every sticky event of every type is cleared first, so this becomes the only sticky
        // event. send() posts none.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().postSticky( event );
    }

    public static void send( Object event )
    {
        if ( event == null ) {
            return;
        }

        // Unlike sendSticky, this leaves existing sticky events in place and delivers only to
        // subscribers registered now.
        EventBus.getDefault().post( event );
    }

    public static void register( Activity activity )
    {
        if ( activity == null ) {
            return;
        }

        // Null activities are ignored here and in unregister, so both can be called with an
        // activity that may be absent.
        EventBus.getDefault().register( activity );
    }

    public static void unregister( Activity activity )
    {
        if ( activity == null ) {
            return;
        }

        EventBus.getDefault().unregister( activity );
    }
}
