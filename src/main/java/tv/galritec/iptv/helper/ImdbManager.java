/*
 * Caches poster paths and genre text per channel, loads posters and genres into views, and wraps
 * the local database reads and writes for movie details and TV episodes. Two search methods fill
 * the per-channel caches, or attach details to channels, through one shared operation queue. The
 * view-bound loaders fetch one channel's record on a single-thread executor or a round-robin
 * search queue, then post the poster and genre to the UI thread. Before work starts, those loaders
 * record a request time per view hash in pendingOperations, and they check it before applying a
 * result. The static database helpers each open and close their own connection, and the writers
 * wrap their work in a transaction.
 */
package tv.galritec.iptv.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zbra.androidlinq.Linq;
import br.com.zbra.androidlinq.delegate.Predicate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.pe.burt.android.lib.androidoperationqueue.AndroidOperation;
import kr.pe.burt.android.lib.androidoperationqueue.AndroidOperationQueue;
import kr.pe.burt.android.lib.androidoperationqueue.Operation;

import tv.galritec.iptv.R;
import tv.galritec.iptv.db.DBInstance;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZTV;
import tv.galritec.iptv.services.Imdb.ImdbLoader;
import tv.galritec.iptv.services.Imdb.ImdbLoaderResponse;

public class ImdbManager {
    /**
     * Singleton instance, built on the first call to instance() and reused after that.
     */
    static ImdbManager imbManager;
    /**
     * Last list given to searchImdbInfo or searchImdbDetails; the queued operations use the list
     * passed to the call, not this field.
     */
    List<ZChannel> channels = null;
    /**
     * Shared queue for both search methods; stopAllRequest stops it, and each search stops,
     * refills and restarts it.
     */
    AndroidOperationQueue queue = new AndroidOperationQueue("ImdbManagerQueue");
    /**
     * Poster path per channel Z_PK, filled by searchImdbInfo and read by getPosterInfo and
     * loadPoster(Context, Long, ...); Hashtable takes no nulls, so only non-null paths are stored.
     */
    Hashtable<Long, String> posterPaths = new Hashtable<>();
    /**
     * Genre description per channel Z_PK, filled alongside posterPaths and read by getGenre.
     */
    Hashtable<Long, String> channelGenres = new Hashtable<>();
    /**
     * posterPathsSync guards posterPaths; genreMapSync guards channelGenres and the two genre-id
     * maps.
     */
    final Object posterPathsSync = new Object(), genreMapSync = new Object();
    /**
     * Genre-id-to-name maps, replaced as a whole by setGenreMap rather than merged.
     */
    public HashMap<Integer, String> tvGenres = new HashMap<>(), movieGenres = new HashMap<>();
    /**
     * Lock for pendingOperations, taken both when a request is recorded and when a worker or UI
     * callback checks it.
     */
    final Object syncPendingOperations = new Object();
    /**
     * Held around genre text and poster writes on the UI thread.
     */
    final Object syncTextWrite = new Object();
    // Latest request time per view hash; only the newest request for a view applies its result.
    HashMap<Integer, Long> pendingOperations = new HashMap<>();
    /**
     * Three queues for loadPoster(Context, long, ...), picked round-robin through index and
     * started on first use.
     */
    AndroidOperationQueue[] pendingQueues = new AndroidOperationQueue[]{
            new AndroidOperationQueue("Search1"),
            new AndroidOperationQueue("Search2"),
            new AndroidOperationQueue("Search3")};
    /**
     * Lock for the double-checked creation of service.
     */
    final Object executorServiceObject = new Object();
    ExecutorService service = null;
    /**
     * Index of the next search queue to use; it wraps back to 0 once it reaches
     * pendingQueues.length.
     */
    int index = 0;

    public static ImdbManager instance() {
        if (imbManager == null)
            imbManager = new ImdbManager();
        return imbManager;
    }

    /**
     * Returns the cached poster path for a channel Z_PK, or null when searchImdbInfo has not
     * stored one.
     */
    public String getPosterInfo(long channel) {
        synchronized (posterPathsSync) {
            if (posterPaths.containsKey(channel))
                return posterPaths.get(channel);
        }
        return null;
    }

    /**
     * Swaps in the whole map for TV genres when tv is true, otherwise for movie genres; the
     * caller's map is stored as given.
     */
    public void setGenreMap(boolean tv, HashMap<Integer, String> genres) {
        synchronized (genreMapSync) {
            if (tv)
                tvGenres = genres;
            else
                movieGenres = genres;
        }
    }

    /**
     * Returns the cached genre description for a channel Z_PK, or null when none was stored.
     */
    public String getGenre(Long channel) {
        synchronized (genreMapSync) {
            if (channelGenres.containsKey(channel))
                return channelGenres.get(channel);
        }
        return null;
    }

    /**
     * Builds the image URL by formatting the imdb_poster_url string resource with urlPath. Glide
     * then loads it into imageView, caching on disk with DiskCacheStrategy.ALL and showing
     * imageHolder until the image is ready; any exception is printed and ignored.
     */
    public static void loadPoster(Context context, String urlPath, ImageView imageView, int imageHolder) {
        try {
            Glide.with(context)
                    .load(context.getString(R.string.imdb_poster_url, urlPath))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(imageHolder)
                    .dontAnimate()
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without touching the view when searchImdbInfo has cached no path for the
     * channel, so the caller can fall back; otherwise it starts the load and returns true.
     */
    public boolean loadPoster(Context context, Long channelId, ImageView imageView, int imageHolder) {
        if (!posterPaths.containsKey(channelId))
            return false;
        loadPoster(context, posterPaths.get(channelId), imageView, imageHolder);
        return true;
    }

    /**
     * Hashtable rejects null keys and values, so a null path is not cached and the search loop
     * that called this goes on.
     */
    private void addPosterPaths(long channel, String path) {
        synchronized (posterPathsSync) {
            if (path != null)
                posterPaths.put(channel, path);
        }
    }

    /**
     * Stores a non-null genre description for a channel, because Hashtable rejects null values.
     */
    private void addMovieGenreDesc(long channel, String desc) {
        synchronized (genreMapSync) {
            if (desc != null)
                channelGenres.put(channel, desc);
        }
    }

    /**
     * Looks up one channel's record on the shared executor and, if the view still shows that
     * channel and this is its newest request, copies the ids and paths into the channel and sets
     * the genre text and poster on the UI thread. Exceptions thrown while scheduling are
     * swallowed.
     */
    public void loadPosterAndGenre(final Context context, final ZChannel channel, final int imageHolder, final ImageView view, final TextView genre) {
        try {
            // The executor is created once and has a single thread, so the tasks of loadPosterAndGenre,
            // loadPosterAndHideTitle and loadPosterOrPlaceholder run one at a time in submit order.
            if (service == null)
                synchronized (executorServiceObject) {
                    if (service == null)
                        service = Executors.newFixedThreadPool(1);
                }

            // For example, calls on the same view at times 1000 and 1010 leave 1010 in the map.
            // The first task then finds 1010 != 1000 and returns, and only the second one draws.
            final Integer viewHash = view.hashCode();
            final long startTime = new Date().getTime();
            synchronized (syncPendingOperations) {
                pendingOperations.remove(viewHash);
                pendingOperations.put(view.hashCode(), startTime);
            }
            service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A short pause before the synchronous lookup; because the executor has
                        // one thread, it also delays every task queued behind this one.
                        Thread.sleep(50);
                        List<Long> lChannels = new ArrayList<>();
                        lChannels.add(channel.Z_PK);
                        // load() runs on the executor thread and returns the ZImdb record for the
                        // one channel, or null.
                        ImdbLoader loader = new ImdbLoader(context, lChannels);
                        final ZImdb imdb = loader.load();

                        // Reference comparison: the result applies only if the view's
                        // TAG_ONLINE_ID tag is still this same ZChannel object, so a recycled view
                        // bound to another channel is skipped.
                        if (imdb != null && view.getTag(R.id.TAG_ONLINE_ID) == channel) {
                            // The channel model is updated before the staleness check, so a
                            // superseded request still fills in these fields even though it does
                            // not draw.
                            channel.ZTHEMOVIEDB_ID = imdb.ZTHEMOVIEDB_ID;
                            channel.posterPath = imdb.ZPOSTER_PATH;
                            channel.genreDesc = imdb.ZGENRES_DESC;
                            synchronized (syncPendingOperations) {
                                // The map value is a Long and startTime a long, so the Long is
                                // unboxed and the values compared. On a match the entry is
                                // removed, which ends this request.
                                if (pendingOperations.get(viewHash) != startTime)
                                    return;
                                pendingOperations.remove(viewHash);
                            }
                        } else return;

                        // Identity comparison with Integer.valueOf, which holds only for tags
                        // autoboxed from 1 or 2, because small Integers are cached; any other tag
                        // leaves the view untouched.
                        if (genre.getTag() == Integer.valueOf(1) || genre.getTag() == Integer.valueOf(2))
                            AndroidOperation.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (syncTextWrite) {
                                        genre.setText(imdb.ZGENRES_DESC);
                                        loadPoster(context, imdb.ZPOSTER_PATH, view, imageHolder);
                                    }
                                }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same lookup, tag check and staleness check as loadPosterAndGenre. When a poster path is
     * found, it draws the poster, saves the channel's poster URL to preferences and hides the
     * channel title.
     */
    public void loadPosterAndHideTitle(final Context context, final ZChannel channel, final int imageHolder, final ImageView view) {
        try {
            if (service == null)
                synchronized (executorServiceObject) {
                    if (service == null)
                        service = Executors.newFixedThreadPool(1);
                }

            final Integer viewHash = view.hashCode();
            final long startTime = new Date().getTime();
            synchronized (syncPendingOperations) {
                pendingOperations.remove(viewHash);
                pendingOperations.put(view.hashCode(), startTime);
            }
            service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                        List<Long> lChannels = new ArrayList<>();
                        lChannels.add(channel.Z_PK);
                        ImdbLoader loader = new ImdbLoader(context, lChannels);
                        final ZImdb imdb = loader.load();
                        if (imdb != null && view.getTag(R.id.TAG_ONLINE_ID) == channel) {
                            channel.ZTHEMOVIEDB_ID = imdb.ZTHEMOVIEDB_ID;
                            channel.posterPath = imdb.ZPOSTER_PATH;
                            channel.genreDesc = imdb.ZGENRES_DESC;
                            synchronized (syncPendingOperations) {
                                if (pendingOperations.get(viewHash) != startTime)
                                    return;
                                pendingOperations.remove(viewHash);
                            }
                        } else return;
                        AndroidOperation.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (syncTextWrite) {
                                    // channel.posterPath was just set from imdb.ZPOSTER_PATH, so
                                    // an empty or null path leaves the title showing and the
                                    // preference unsaved.
                                    if (TextUtils.isEmpty(channel.posterPath))
                                        return;
                                    loadPoster(context, imdb.ZPOSTER_PATH, view, imageHolder);
                                    // Saved only after the poster load has been started, so
                                    // preferences hold only channels with a non-empty path.
                                    SharedPreferencesManager.savePosterUrl(channel);
                                    channel.setTitleVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Like loadPosterAndHideTitle, but with no view-tag check: a found record draws the poster if
     * the request is still current, and a missing record shows the placeholder image. All
     * exceptions are dropped silently.
     */
    public void loadPosterOrPlaceholder(final Context context, final ZChannel channel, final int imageHolder, final ImageView view) {
        try {
            if (service == null)
                synchronized (executorServiceObject) {
                    if (service == null)
                        service = Executors.newFixedThreadPool(1);
                }

            final Integer viewHash = view.hashCode();
            final long startTime = new Date().getTime();
            synchronized (syncPendingOperations) {
                pendingOperations.remove(viewHash);
                pendingOperations.put(view.hashCode(), startTime);
            }
            service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                        List<Long> lChannels = new ArrayList<>();
                        lChannels.add(channel.Z_PK);
                        ImdbLoader loader = new ImdbLoader(context, lChannels);
                        final ZImdb imdb = loader.load();
                        // Without a tag check, the result is matched to the view only through the
                        // request time kept in pendingOperations.
                        if (imdb != null) {
                            channel.ZTHEMOVIEDB_ID = imdb.ZTHEMOVIEDB_ID;
                            channel.posterPath = imdb.ZPOSTER_PATH;
                            channel.genreDesc = imdb.ZGENRES_DESC;
                            synchronized (syncPendingOperations) {
                                if (pendingOperations.get(viewHash) != startTime)
                                    return;
                                pendingOperations.remove(viewHash);
                            }
                        } else {
                            // The placeholder is set without any staleness check, so a null result
                            // from an older request can overwrite the view.
                            AndroidOperation.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageResource(imageHolder);
                                }
                            });
                            return;
                        }
                        AndroidOperation.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (syncTextWrite) {
                                    loadPoster(context, imdb.ZPOSTER_PATH, view, imageHolder);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Looks up one channel by Z_PK through the asynchronous ImdbLoader.execute on a search queue,
     * then sets the genre text and poster on the UI thread if this is still the newest request for
     * the view.
     */
    public void loadPoster(final Context context, final long channelZpk, final int imageHolder, final ImageView view, final TextView genre) {
        final Integer viewHash = view.hashCode();
        final long startTime = new Date().getTime();
        try {
            synchronized (syncPendingOperations) {
                pendingOperations.remove(viewHash);
                pendingOperations.put(view.hashCode(), startTime);
            }

            // Spread requests round-robin over the search queues
            if (index >= pendingQueues.length)
                index = 0;
            // With three queues, calls 1, 2, 3 and 4 go to Search1, Search2, Search3 and Search1
            // again.
            AndroidOperationQueue gQueue = pendingQueues[index];
            index++;
            if (!gQueue.isActivated())
                gQueue.start();
            gQueue.addOperation(new Operation() {
                @Override
                public void run(AndroidOperationQueue queue, Bundle args) {
                    try {
                        List<Long> lChannels = new ArrayList<>();
                        lChannels.add(channelZpk);
                        // The true argument is passed through to execute as given; the callback
                        // receives responses keyed by ZChannel, each holding an Object array.
                        new ImdbLoader(context, lChannels).execute(true, new ImdbLoaderResponse() {
                            @Override
                            public void isImdbSuccess(Class type, HashMap<ZChannel, Object[]> responses) {
                                try {
                                    // An empty response means nothing was found, so the view keeps
                                    // its current content.
                                    if (responses.keySet().size() == 0)
                                        return;
                                    // Only the first response is read, since a single channel was
                                    // requested; element 0 of its array is the ZImdb record.
                                    final ZImdb imdb = (ZImdb) ((Object[]) responses.values().toArray()[0])[0];
                                    if (imdb == null) return;
                                    AndroidOperation.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                synchronized (syncPendingOperations) {
                                                    // The staleness check runs on the UI thread just
                                                    // before the write. Unlike loadPosterAndGenre, the entry is
                                                    // left in the map afterwards.
                                                    if (pendingOperations.get(viewHash) != startTime)
                                                        return;
                                                    synchronized (syncTextWrite) {
                                                        genre.setText(imdb.ZGENRES_DESC);
                                                    }
                                                    // The poster load is started while
                                                    // syncPendingOperations is still held, so no other
                                                    // request can check or record a time for a view in
                                                    // between.
                                                    loadPoster(context, imdb.ZPOSTER_PATH, view, imageHolder);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void isImdbError(Class type, Exception e) {
                            }

                            @Override
                            public void isImdbError(Class type, String response) {
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the poster and genre caches for a channel list. Movie channels use the paths they
     * already carry, and channels that can be movies are looked up in one batch whose results are
     * added to the caches as they arrive.
     */
    public void searchImdbInfo(List<ZChannel> channels, Context context) {
        this.channels = channels;
        // The caches are cleared at once, so getPosterInfo and getGenre return null until the
        // queued operation refills them.
        synchronized (posterPathsSync) {
            posterPaths.clear();
        }
        synchronized (genreMapSync) {
            channelGenres.clear();
        }

        // The shared queue is stopped, given the new operation and then restarted at the end of
        // the method.
        queue.stop();
        queue.addOperation(new Operation() {
            @Override
            public void run(AndroidOperationQueue queue, Bundle args) {
                try {
                    List<Long> lChannels = new ArrayList<>();
                    // Channels that are neither movies nor possible movies are skipped, and a null
                    // list adds nothing.
                    if (channels != null) for (ZChannel itm : channels) {
                        if (itm.isMovie()) {
                            addPosterPaths(itm.Z_PK, itm.posterPath);
                            addMovieGenreDesc(itm.Z_PK, itm.genreDesc);
                        } else if (itm.canBeMovie()) {
                            lChannels.add(itm.Z_PK);
                        }
                    }
                    // When no channel needs a lookup, the loader is not started; movie paths added
                    // above remain cached.
                    if (lChannels.size() == 0)
                        return;
                    // The false argument is passed through to execute as given.
                    new ImdbLoader(context, lChannels).execute(false, new ImdbLoaderResponse() {
                        @Override
                        public void isImdbSuccess(Class type, HashMap<ZChannel, Object[]> responses) {
                            // Each key is the ZChannel the loader returns, and its Z_PK keys both
                            // caches.
                            for (ZChannel key : responses.keySet()) {
                                // Element 0 of each response array is the ZImdb record, null
                                // when nothing was found.
                                final ZImdb imdb = (ZImdb) responses.get(key)[0];
                                if (imdb == null)
                                    continue;
                                addPosterPaths(key.Z_PK, imdb.ZPOSTER_PATH);
                                addMovieGenreDesc(key.Z_PK, imdb.ZGENRES_DESC);
                            }
                        }

                        @Override
                        public void isImdbError(Class type, Exception e) {

                        }

                        @Override
                        public void isImdbError(Class type, String error) {

                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        queue.start();
    }

    /**
     * Looks up every channel in the list and attaches each found ZImdb record, with its TV episode
     * data, to the matching channel object in the list. It also clears both caches and restarts
     * the shared queue, like searchImdbInfo.
     */
    public void searchImdbDetails(List<ZChannel> channels, Context context) {
        this.channels = channels;
        synchronized (posterPathsSync) {
            posterPaths.clear();
        }
        synchronized (genreMapSync) {
            channelGenres.clear();
        }

        queue.stop();
        queue.addOperation(new Operation() {
            @Override
            public void run(AndroidOperationQueue queue, Bundle args) {
                try {
                    List<Long> lChannels = new ArrayList<>();
                    // Unlike searchImdbInfo, no isMovie or canBeMovie filter is applied; every
                    // Z_PK is sent.
                    if (channels != null) for (ZChannel itm : channels)
                        lChannels.add(itm.Z_PK);
                    if (lChannels.size() == 0)
                        return;
                    new ImdbLoader(context, lChannels).execute(false, new ImdbLoaderResponse() {
                        @Override
                        public void isImdbSuccess(Class type, HashMap<ZChannel, Object[]> responses) {
                            for (final ZChannel key : responses.keySet()) {
                                final ZImdb imdb = (ZImdb) responses.get(key)[0];
                                // Element 1 of each response array is the ZTV episode record,
                                // which may be null for a movie.
                                ZTV tv = (ZTV) responses.get(key)[1];
                                if (imdb != null) {
                                    // The response key may be a different object from the list
                                    // entry, so the target is found by Z_PK; the first match wins,
                                    // and with no match the record is dropped.
                                    ZChannel channel = Linq.stream(channels)
                                            .firstOrNull(new Predicate<ZChannel>() {
                                                @Override
                                                public boolean apply(ZChannel item) {
                                                    return Objects.equals(key.Z_PK, item.Z_PK);
                                                }
                                            });
                                    if (channel != null) {
                                        // For example, a ZTV with ZSEASON_NUMBER 3 gives the
                                        // season string "3"; with no ZTV the season is left as it
                                        // was.
                                        if (tv != null)
                                            imdb.setSeason(String.valueOf(tv.ZSEASON_NUMBER));
                                        // setZtv runs even when tv is null.
                                        imdb.setZtv(tv);
                                        channel.setImdb(imdb);
                                    }
                                }
                            }
                        }

                        @Override
                        public void isImdbError(Class type, Exception e) {

                        }

                        @Override
                        public void isImdbError(Class type, String error) {

                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        queue.start();
    }

    /**
     * Reads the stored details for an IMDb id in the current locale language. When both season and
     * episode are given and details exist, it also reads that episode by the details' movie-db id,
     * and returns {details, episode}, either of which may be null.
     */
    public static Object[] findAll(Context context, String imdbId, Integer season, Integer episodeNum) {
        SQLiteDatabase sqlInstance = null;
        DBInstance dbManager = null;
        ZTV zTvDetails = null;
        ZImdb zImdbDetails = null;
        try {
            dbManager = new DBInstance(context);
            sqlInstance = dbManager.getReadableDatabase();
            // The last argument is true only when both season and episode are non-null; a lone
            // season counts as false.
            zImdbDetails = ZImdb.find(sqlInstance, imdbId, Locale.getDefault().getLanguage(), season != null && episodeNum != null);
            // The episode read goes through find(), which opens its own DBInstance while this
            // connection is still open.
            if (zImdbDetails != null && season != null && episodeNum != null)
                zTvDetails = find(context, zImdbDetails.ZTHEMOVIEDB_ID, season, episodeNum);
        } finally {
            if (sqlInstance != null)
                sqlInstance.close();
            if (dbManager != null)
                dbManager.close();
        }
        return new Object[]{zImdbDetails, zTvDetails};
    }

    /**
     * Same as the IMDb-id form, but it finds the details by movie-db id and passes no episode flag
     * to ZImdb.find.
     */
    public static Object[] findAll(Context context, int movieDbId, Integer season, Integer episodeNum) {
        SQLiteDatabase sqlInstance = null;
        DBInstance dbManager = null;
        ZTV zTvDetails = null;
        ZImdb zImdbDetails = null;
        try {
            dbManager = new DBInstance(context);
            sqlInstance = dbManager.getReadableDatabase();
            zImdbDetails = ZImdb.find(sqlInstance, movieDbId, Locale.getDefault().getLanguage());
            if (zImdbDetails != null && season != null && episodeNum != null)
                zTvDetails = find(context, zImdbDetails.ZTHEMOVIEDB_ID, season, episodeNum);
        } finally {
            if (sqlInstance != null)
                sqlInstance.close();
            if (dbManager != null)
                dbManager.close();
        }
        return new Object[]{zImdbDetails, zTvDetails};
    }

    /**
     * Checks for stored details with this id in the current locale language; the finally block
     * closes the database and helper after the return value has been computed.
     */
    public static boolean exist(Context context, int uid) {
        SQLiteDatabase sqlInstance = null;
        DBInstance dbManager = null;
        try {
            dbManager = new DBInstance(context);
            sqlInstance = dbManager.getReadableDatabase();
            return ZImdb.exists(sqlInstance, uid, Locale.getDefault().getLanguage());
        } finally {
            if (sqlInstance != null)
                sqlInstance.close();
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Writes the details tagged with the current locale language inside a transaction.
     */
    public static void add(Context context, ZImdb details) {
        SQLiteDatabase sqlInstance = null;
        DBInstance dbManager = null;
        try {
            // The language is set on the caller's object before the database is opened, so it
            // stays changed even if the write fails.
            details.ZCURRENT_LANGUAGE = Locale.getDefault().getLanguage();
            dbManager = new DBInstance(context);
            sqlInstance = dbManager.getWritableDatabase();
            sqlInstance.beginTransaction();
            details.add(sqlInstance);
            // If details.add throws, this line is skipped and endTransaction rolls the write back.
            sqlInstance.setTransactionSuccessful();
        } finally {
            // endTransaction runs only when a database was obtained; if getWritableDatabase fails,
            // only the helper is closed.
            if (sqlInstance != null) {
                sqlInstance.endTransaction();
                sqlInstance.close();
            }
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Writes one episode record linked to movieDbId inside a transaction, with the same rollback
     * on failure as add.
     */
    public static void addTv(Context context, ZTV details, int movieDbId) {
        SQLiteDatabase sqlInstance = null;
        DBInstance dbManager = null;
        try {
            dbManager = new DBInstance(context);
            sqlInstance = dbManager.getWritableDatabase();
            sqlInstance.beginTransaction();
            details.add(sqlInstance, movieDbId);
            sqlInstance.setTransactionSuccessful();
        } finally {
            if (sqlInstance != null) {
                sqlInstance.endTransaction();
                sqlInstance.close();
            }
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Returns the stored episode for the movie-db id, season and episode, or whatever ZTV.find
     * returns when none matches, and closes its own connection afterwards.
     */
    public static ZTV find(Context context, Integer movieDbId, Integer season, Integer episode) {
        SQLiteDatabase sqlInstance = null;
        DBInstance dbManager = null;
        try {
            dbManager = new DBInstance(context);
            sqlInstance = dbManager.getReadableDatabase();
            return ZTV.find(sqlInstance, movieDbId, season, episode);
        } finally {
            if (sqlInstance != null)
                sqlInstance.close();
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Deletes every stored episode row for the movie-db id in one transaction.
     */
    public static void deleteTv(Context context, Integer movieDbId) {
        SQLiteDatabase sqlInstance = null;
        DBInstance dbManager = null;
        try {
            dbManager = new DBInstance(context);
            sqlInstance = dbManager.getWritableDatabase();
            sqlInstance.beginTransaction();
            // The id is joined into the where clause as text, so for example 550 gives
            // "ZTHEMOVIEDB_ID=550".
            sqlInstance.delete("ZTV", "ZTHEMOVIEDB_ID=" + movieDbId, null);
            sqlInstance.setTransactionSuccessful();
        } finally {
            if (sqlInstance != null) {
                sqlInstance.endTransaction();
                sqlInstance.close();
            }
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Links the channel to the details' movie-db id through channel.setMovie in a transaction;
     * null details return at once without opening the database.
     */
    public static void setMovieDb(Context context, ZChannel channel, ZImdb imdbDetails) {
        if (imdbDetails == null) return;
        SQLiteDatabase sqlInstance = null;
        DBInstance dbManager = null;
        try {
            dbManager = new DBInstance(context);
            sqlInstance = dbManager.getWritableDatabase();
            sqlInstance.beginTransaction();
            channel.setMovie(sqlInstance, imdbDetails.ZTHEMOVIEDB_ID);
            sqlInstance.setTransactionSuccessful();
        } finally {
            if (sqlInstance != null) {
                sqlInstance.endTransaction();
                sqlInstance.close();
            }
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Runs in one transaction, so a failure at any step rolls back the channel link, the details
     * and the episodes together. tvDetails must be non-null and hold only ZTV items.
     */
    public static void synchronizeDb(Context context, ZChannel channel, ZImdb imdbDetails, List<Object> tvDetails) {
        if (imdbDetails == null) return;
        SQLiteDatabase sqlInstance = null;
        DBInstance dbManager = null;
        try {
            dbManager = new DBInstance(context);
            sqlInstance = dbManager.getWritableDatabase();
            sqlInstance.beginTransaction();
            // The channel is linked only when it has no movie-db id yet (null or 0); an existing
            // link is left as it is.
            if (channel.ZTHEMOVIEDB_ID == null || channel.ZTHEMOVIEDB_ID == 0)
                channel.setMovie(sqlInstance, imdbDetails.ZTHEMOVIEDB_ID);
            // Details already stored for this id and language are not inserted again.
            if (!ZImdb.exists(sqlInstance, imdbDetails.ZTHEMOVIEDB_ID, Locale.getDefault().getLanguage())) {
                imdbDetails.add(sqlInstance);
                // After a fresh insert, the old episode rows for the id are deleted, so the loop
                // below rebuilds them from tvDetails alone.
                sqlInstance.delete("ZTV", "ZTHEMOVIEDB_ID=" + imdbDetails.ZTHEMOVIEDB_ID, null);
            }
            // Each episode is inserted only if no row with the same id, season and episode exists,
            // so duplicate entries in tvDetails and rows already stored are skipped.
            for (ZTV itm : (List<ZTV>) (List) tvDetails)
                if (!ZTV.exists(sqlInstance, imdbDetails.ZTHEMOVIEDB_ID, itm.ZSEASON_NUMBER, itm.ZEPISODE_NUMBER))
                    itm.add(sqlInstance, imdbDetails.ZTHEMOVIEDB_ID);
            sqlInstance.setTransactionSuccessful();
        } finally {
            if (sqlInstance != null) {
                sqlInstance.endTransaction();
                sqlInstance.close();
            }
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Stops only the shared search queue; the executor and the three round-robin search queues
     * keep running.
     */
    public void stopAllRequest() {
        queue.stop();
    }
}
