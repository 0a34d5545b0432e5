/*
 * Runs the remote lookup for a single channel as a Runnable: a movie or show search, then an
 * optional season episode search that reuses the id found by the first. Results and any exception
 * are kept in fields, so callers read them through the getters only after the task has finished,
 * for example after its Future completes.
 */
package tv.galritec.iptv.services.Imdb;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZTV;
import tv.galritec.iptv.restService.TheMovieDbApiService;

public class ImdbLoaderRemoteSearchThread implements Runnable {

    Context activity;
    ZChannel channel = null;
    ZImdb zimdb;
    /**
     * Starts as an empty list so callers can call toArray even when no episode search runs or the
     * search fails.
     */
    ArrayList<ZTV> ztvs = new ArrayList<>();
    Object[] tvInfo;
    boolean onlyZImdb;
    Exception exception;
    HashMap<Integer, String> movieGenre, tvGenre;

    public ImdbLoaderRemoteSearchThread(Context activity, ZChannel channel, HashMap<Integer, String> movieGenre, HashMap<Integer, String> tvGenre, boolean onlyZImdb) {
        this.activity = activity;
        this.channel = channel;
        // The channel's info is read once here; run and remoteMovieSearch use this snapshot.
        this.tvInfo = channel.getTvInfoV2();
        this.movieGenre = movieGenre;
        this.tvGenre = tvGenre;
        this.onlyZImdb = onlyZImdb;
    }

    public Exception hasException() {
        return this.exception;
    }

    public ZImdb getZimdb() {
        return zimdb;
    }

    public ArrayList<ZTV> getZtvs() {
        return ztvs;
    }

    @Override
    public void run() {
        try {

            this.zimdb = this.remoteMovieSearch(this.tvInfo);
            // Episodes are fetched only when full data is wanted, a match was found and the
            // channel has a season. The TMDB id of the match and that season number drive the
            // request.
            if (!this.onlyZImdb && this.zimdb != null && this.tvInfo[1] != null) {
                this.ztvs = this.remoteTvSearch(this.zimdb.ZTHEMOVIEDB_ID, (Integer) this.tvInfo[1]);
            }
        } catch (Exception err) {
            // run never throws, so a Future for this task completes normally and failure shows
            // only through hasException.
            this.exception = err;
        }
    }

    ZImdb remoteMovieSearch(Object[] tvInfo) throws Exception {
        return TheMovieDbApiService.instance(this.activity).searchMovie((String) tvInfo[0], Locale.getDefault().getLanguage(), tvInfo[1] != null, this.movieGenre, this.tvGenre);
    }

    ArrayList<ZTV> remoteTvSearch(int id, int seasonNumber) throws Exception {
        return TheMovieDbApiService.instance(activity).searchTv(id, Locale.getDefault().getLanguage(), seasonNumber);
    }

}
