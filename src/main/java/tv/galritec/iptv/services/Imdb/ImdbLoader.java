/*
 * Looks up movie or TV metadata for channels. There are two paths. execute hands the channel keys
 * to ImdbLoaderSearchThread and passes its result or error on to an ImdbLoaderResponse. load is a
 * blocking path for the first channel only: it tries the local database first, then fills the
 * shared genre maps once, then runs a remote search and stores any hit through
 * ImdbManager.synchronizeDb. The genre maps are static, so every instance shares them, and they
 * are filled under genreSync.
 */
package tv.galritec.iptv.services.Imdb;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.pe.burt.android.lib.androidoperationqueue.AndroidOperationQueue;

import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.restService.TheMovieDbApiService;

public class ImdbLoader {
    Context activity;

    List<Long> channelZpks;
    AndroidOperationQueue queue = new AndroidOperationQueue("ImdbLoaderQueue");
    ImdbLoaderResponse response;

    Boolean cancel = false;
    final Object cancelSyn = new Object();

    public ImdbLoader(Activity activity, List<Long> channelZpks) {
        this.activity = activity;
        this.channelZpks = channelZpks;
    }

    public ImdbLoader(Context activity, List<Long> channelZpks) {
        this.activity = activity;
        this.channelZpks = channelZpks;
    }

    public void cancel() {
        synchronized(cancelSyn) {
            cancel = true;
        }
    }

    /**
     * Returns at once because the search runs on an executor thread, so the response methods are
     * called from that worker thread and not from the caller's thread.
     */
    public void execute(boolean onlyImdb, ImdbLoaderResponse response) {
        try {
            this.response = response;
            new ImdbLoaderSearchThread(activity, channelZpks, onlyImdb).execute(new ImdbLoaderSearchThread.ImdbLOaderSearchThreadResponse() {
                @Override
                public void getResult(Exception err, HashMap<ZChannel, Object[]> result) {
                    // If isImdbSuccess itself throws, the catch below reports that exception
                    // through isImdbError, so a handler can see a success call followed by an
                    // error call.
                    try {
                        if (err != null)
                            response.isImdbError(ImdbLoader.class, err);
                        else
                            response.isImdbSuccess(ImdbLoader.class, result);
                    } catch (Exception ex) {
                        response.isImdbError(ImdbLoader.class, ex);
                    }
                }
            });

        } catch (Exception err) {
            this.response.isImdbError(this.getClass(), err);
        }
    }

    static HashMap<Integer, String> movieGenre = new HashMap<>();
    static HashMap<Integer, String> tvGenre = new HashMap<>();
    static final Object genreSync = new Object();

    /**
     * The list of channel keys must resolve to at least one channel, because get(0) throws on an
     * empty list; any later channels are ignored.
     */
    public ZImdb load() throws Exception {
        List<ZChannel> channels = ChannelManager.getChannels(activity, channelZpks);
        ZChannel channel = channels.get(0);
        ZImdb imdb = (ZImdb) localSearchMovie(channel)[0];
        if (imdb != null)
            return imdb;

        // Double-checked: the outer test skips locking once both maps are filled, and the inner
        // test stops two threads that waited on the lock from both fetching.
        if (tvGenre.size() == 0 || movieGenre.size() == 0) {
            synchronized(genreSync) {
                if (tvGenre.size() == 0 || movieGenre.size() == 0) {
                    movieGenre = TheMovieDbApiService.instance(activity).searchGenre(false, Locale.getDefault().getLanguage());
                    tvGenre = TheMovieDbApiService.instance(activity).searchGenre(true, Locale.getDefault().getLanguage());
                }
            }
        }

        // tvInfo[0] is the search text and tvInfo[1] the season number, so a non-null season makes
        // this a TV search.
        Object[] tvInfo = channel.getTvInfoV2();
        imdb = this.remoteMovieSearch((String) tvInfo[0], tvInfo[1] != null, movieGenre, tvGenre);

        // Only a found result is written to the local database, and it is written with an empty
        // episode list.
        if (imdb != null) {
            ImdbManager.synchronizeDb(activity, channel, imdb, new ArrayList<>());
        }

        return imdb;
    }

    ZImdb remoteMovieSearch(String search, boolean isTv, HashMap<Integer, String> movieGenre, HashMap<Integer, String> tvGenre) throws Exception {
        return TheMovieDbApiService.instance(activity).searchMovie(search, Locale.getDefault().getLanguage(), isTv, movieGenre, tvGenre);
    }

    /**
     * Searches by the stored TMDB id when it is set and non-zero, otherwise by the search text.
     * Returns {imdb, episode or null, flag}, and the episode is filled only when findAll returns
     * two elements.
     */
    private Object[] localSearchMovie(ZChannel channel) {
        Object[] tvInfo = channel.getTvInfoV2();
        String search = (String) tvInfo[0];

        Object[] found = null;
        if (channel.ZTHEMOVIEDB_ID != null && channel.ZTHEMOVIEDB_ID != 0) {
            found = ImdbManager.findAll(activity, channel.ZTHEMOVIEDB_ID, (Integer) tvInfo[1], (Integer) tvInfo[2]);
        } else {
            found = ImdbManager.findAll(activity, search, (Integer) tvInfo[1], (Integer) tvInfo[2]);
        }

        if (found.length == 2) {
            return new Object[]{found[0], found[1], tvInfo != null};
        } else {
            return new Object[]{found[0], null, tvInfo != null};
        }
    }
}
