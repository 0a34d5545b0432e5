/*
 * Resolves metadata for a list of channels on a background thread. Channels fully found in the
 * local database are kept as they are. The shared static genre maps are filled once. Each
 * remaining channel then gets an ImdbLoaderRemoteSearchThread on a two-thread pool, and run waits
 * for all of them. endSearchMovie stores the remote hits, links local hits, picks the matching
 * episode and calls the response with a map from channel to {imdb, episode}. execute must be used
 * to start it, because it sets the response before run needs it.
 */
package tv.galritec.iptv.services.Imdb;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZTV;
import tv.galritec.iptv.restService.TheMovieDbApiService;

public class ImdbLoaderSearchThread implements Runnable {

    Context activity;
    List<Long> channelZpks;
    ImdbLOaderSearchThreadResponse response;
    Exception genreException;
    /**
     * run checks isCancelled between channels and, when it is true, returns without calling the
     * response.
     */
    boolean isCancelled = false, onlyZImdb;

    public boolean isCancelled() {
        return isCancelled;
    }

    public ImdbLoaderSearchThread(Context activity, List<Long> channelZpks, boolean onlyZImdb) {
        this.channelZpks = channelZpks;
        this.activity = activity;
        this.onlyZImdb = onlyZImdb;
    }

    /**
     * Errors while submitting are reported straight to the response on the caller's thread.
     * shutdown in finally lets the already submitted task finish and then frees the pool.
     */
    public void execute(ImdbLOaderSearchThreadResponse response) {
        ExecutorService executor = null;
        try {
            this.response = response;
            this.genreException = null;
            executor = Executors.newFixedThreadPool(1);
            executor.submit(this);

        } catch (Exception ex) {
            response.getResult(ex, null);
        } finally {
            if (executor != null)
                executor.shutdown();
        }
    }

    static HashMap<Integer, String> movieGenre = new HashMap<>();
    static HashMap<Integer, String> tvGenre = new HashMap<>();
    static Object genreSync = new Object();

    public void run() {

        ExecutorService executor = null;

        // Each entry: {found locally, imdb, tv episodes}
        HashMap<ZChannel, Object[]> allResult = new HashMap<>();
        try {
            List<ZChannel> channels = this.loadChannels(this.channelZpks);
            List<ZChannel> remoteChannels = new ArrayList<>();

            for (ZChannel channel : channels) {
                if (isCancelled()) return;
                Object[] zImdbAndTv = this.localSearchMovie(channel);
                ZImdb zImdb = (ZImdb) zImdbAndTv[0];
                ZTV zTv = (ZTV) zImdbAndTv[1];
                boolean hasTvInfo = (boolean) zImdbAndTv[2];
                // A channel with a season needs both the show and the episode stored locally, and
                // a channel without one needs only the movie. For example, season 2 episode 5 with
                // only the show stored goes to the remote list.
                if (hasTvInfo && zImdb != null && zTv != null) {
                    allResult.put(channel, new Object[]{true, zImdb, new Object[]{zTv}});
                } else if (!hasTvInfo && zImdb != null) {
                    allResult.put(channel, new Object[]{true, zImdb, new Object[]{}});
                } else {
                    remoteChannels.add(channel);
                }
            }

            //GET MOVIE AND TV GENRES
            if (remoteChannels.size() > 0 && movieGenre.values().size() == 0) {
                synchronized(genreSync) {
                    if (remoteChannels.size() > 0 && movieGenre.values().size() == 0) {
                        this.searchRemoteGenre(true);
                        this.searchRemoteGenre(false);
                        if(this.genreException != null) {
                            this.response.getResult(this.genreException, null);
                        }
                    }
                }
            }

            // Two pool threads, so at most two remote searches run at the same time.
            executor = Executors.newFixedThreadPool(2);

            List<Future<?>> futures = new ArrayList<>();
            List<ImdbLoaderRemoteSearchThread> remoteSearches = new ArrayList<>();

            for (ZChannel channel : remoteChannels) {
                if (isCancelled()) return;
                ImdbLoaderRemoteSearchThread remoteSearch = new ImdbLoaderRemoteSearchThread(activity, channel, movieGenre, tvGenre, onlyZImdb);
                remoteSearches.add(remoteSearch);
                futures.add(executor.submit(remoteSearch));
            }

            //WAIT SUBMITS
            for (Future<?> future : futures) {
                // Returns normally even when a search failed, because the remote task stores its
                // exception; such a channel keeps a null imdb or an empty episode list.
                future.get();
            }

            for (ImdbLoaderRemoteSearchThread remoteSearch : remoteSearches) {
                // false marks the entry as a remote result, so endSearchMovie writes it to the
                // database.
                allResult.put(remoteSearch.channel, new Object[]{false, remoteSearch.zimdb, remoteSearch.ztvs.toArray()});
            }

            this.endSearchMovie(allResult);

        } catch (Exception err) {
            this.response.getResult(err, null);
        } finally {
            if (executor != null)
                executor.shutdown();
        }
    }

    private List<ZChannel> loadChannels(List<Long> zpksChannels) {
        return ChannelManager.getChannels(activity, zpksChannels);
    }

    /**
     * Same lookup as the loader's, but the flag here is true only when the channel has a season
     * number.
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
            return new Object[]{found[0], found[1], tvInfo[1] != null};
        } else {
            return new Object[]{found[0], null, tvInfo[1] != null};
        }
    }

    /**
     * Turns the callback-based genre request into a blocking call by waiting on a private lock
     * until a callback has marked it done and called notify.
     */
    void searchRemoteGenre(boolean isTv) throws Exception {
        Object waitForEnd = new Object();
        // A one-element array lets the anonymous callback set the flag; the flag is read under
        // waitForEnd, so a notify that comes before wait is not lost.
        final boolean[] done = new boolean[1];

        TheMovieDbApiService.instance(this.activity).searchGenre(isTv, Locale.getDefault().getLanguage(), new TheMovieDbApiService.RemoteSearchResponse() {
            @Override
            public void successSearchGenre(HashMap<Integer, String> m) {
                try {
                    // Replaces the static map, so the new genres apply to every instance and to
                    // searches started afterwards.
                    if (!isTv)
                        movieGenre = m;
                    else
                        tvGenre = m;
                } catch (Exception ex) {
                    genreException = ex;
                } finally {
                    synchronized(waitForEnd) {
                        done[0] = true;
                        waitForEnd.notify();
                    }
                }
            }

            @Override
            public void successSearchMovie(ZImdb zimdb) {

            }

            @Override
            public void successSearchTv(ArrayList<ZTV> ztvs) {

            }

            @Override
            public void error(String err) {
                // Stored so that run reports it after both genre requests have ended.
                genreException = new Exception(err);
                synchronized(waitForEnd) {
                    done[0] = true;
                    waitForEnd.notify();
                }
            }
        });

        // Blocks until the genre callback signals completion, unless it already has
        synchronized(waitForEnd) {
            // Looping on the flag also covers spurious wakeups.
            while (!done[0])
                waitForEnd.wait();
        }
    }

    /**
     * Remote hits are saved with their episodes, and local hits found by text with no stored TMDB
     * id get linked through setMovieDb. With onlyZImdb both steps and the episode pick are
     * skipped, so the episode stays null.
     */
    private void endSearchMovie(HashMap<ZChannel, Object[]> allResult) {
        try {

            HashMap<ZChannel, Object[]> result = new HashMap<>();

            for (ZChannel channel : allResult.keySet()) {
                Object[] zTvInfo = channel.getTvInfoV2();
                boolean isLocalResult = (boolean) allResult.get(channel)[0];
                ZImdb zimdb = (ZImdb) allResult.get(channel)[1];
                Object[] ztvs = (Object[]) allResult.get(channel)[2];
                ZTV zTV = null;
                if (zimdb != null && !this.onlyZImdb) {

                    if (!isLocalResult) {
                        ImdbManager.synchronizeDb(activity, channel, zimdb, Arrays.asList(ztvs));
                    } else if (channel.ZTHEMOVIEDB_ID == null || channel.ZTHEMOVIEDB_ID == 0) {
                        ImdbManager.setMovieDb(activity, channel, zimdb);
                    }

                    for (Object ztv : ztvs) {
                        ZTV episode = (ZTV) ztv;
                        // Picks the episode whose season and episode numbers match the channel's,
                        // for example season 2 episode 5. Objects.equals makes a null on either
                        // side match only another null.
                        if (Objects.equals(episode.ZSEASON_NUMBER, zTvInfo[1]) && Objects.equals(episode.ZEPISODE_NUMBER, zTvInfo[2])) {
                            zTV = episode;
                            break;
                        }
                    }
                }
                // The local or remote flag is dropped here; each channel maps to {imdb or null,
                // episode or null}.
                result.put(channel, new Object[]{zimdb, zTV});
            }
            this.response.getResult(null, result);
        } catch (Exception err) {
            // An exception anywhere above, such as a failed database write, turns the whole result
            // into a single error call.
            this.response.getResult(err, null);
        }
    }

    public interface ImdbLOaderSearchThreadResponse {
        void getResult(Exception err, HashMap<ZChannel, Object[]> result);
    }
}
