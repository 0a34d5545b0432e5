/*
 * Calls TheMovieDbApiService.searchMovie directly against the local server to check which result
 * it takes for a title. setUp fetches the movie and tv genre maps in English before each test,
 * because every searchMovie call takes both. film() is the synchronous, film-only form; the third
 * test passes true for shows, and the second uses the callback form.
 */
package tv.galritec.iptv.tmdb;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.TheMovieDb;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZTV;
import tv.galritec.iptv.restService.TheMovieDbApiService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * TheMovieDbApiService.searchMovie: which of the search results (most popular first) is taken
 * for a channel title.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleMatchingTest {

    private TheMovieDb tmdb;
    private TheMovieDbApiService api;
    private HashMap<Integer, String> movieGenres, tvGenres;

    @Before
    public void setUp() throws Exception {
        tmdb = TmdbHost.startTheMovieDb();
        Application app = RuntimeEnvironment.getApplication();
        api = TheMovieDbApiService.instance(app);
        // The boolean selects the tv genre list here, matching the flag searchMovie takes for
        // shows.
        movieGenres = api.searchGenre(false, "en");
        tvGenres = api.searchGenre(true, "en");
    }

    @After
    public void tearDown() {
        tmdb.stop();
    }

    private ZImdb film(String title) throws Exception {
        return api.searchMovie(title, "en", false, movieGenres, tvGenres);
    }

    @Test
    public void filmTitlesPickTheMatchingFilm() throws Exception {
        // Trailing quality words such as 1080p and hd do not stop the match. The result carries id
        // 603, its genre names and the release year from getDate.
        ZImdb matrix = film("the matrix 1080p hd");
        assertEquals(Integer.valueOf(603), matrix.ZTHEMOVIEDB_ID);
        assertEquals("Action, Science Fiction", matrix.ZGENRES_DESC);
        assertEquals("1999", matrix.getDate());

        // close enough: "matrix reloaded" against "the matrix reloaded"
        assertEquals(Integer.valueOf(604), film("matrix reloaded").ZTHEMOVIEDB_ID);
        // a more popular person named like the film is not the film
        ZImdb chaplin = film("chaplin");
        // Chaplin must come back as a film record, id 10435, not as a person.
        assertEquals("movie", chaplin.ZMEDIA_TYPE);
        assertEquals(Integer.valueOf(10435), chaplin.ZTHEMOVIEDB_ID);
        // "dark water" is too far from "dark", and the show "Dark" is not a film
        assertNull(film("dark"));
    }

    @Test
    public void callbackSearchTakesAFilmWithNoReleaseDate() throws Exception {
        // Holds whichever callback answers, a ZImdb or an error String, and is polled until
        // non-null.
        AtomicReference<Object> answer = new AtomicReference<>();
        api.searchMovie("Harbour Lights", "en", false, movieGenres, tvGenres, new TheMovieDbApiService.RemoteSearchResponse() {
            public void successSearchGenre(HashMap<Integer, String> genres) { }
            public void successSearchTv(ArrayList<ZTV> tv) { }
            public void successSearchMovie(ZImdb movie) { answer.set(movie); }
            public void error(String msg) { answer.set(msg); }
        });
        Host.waitFor("search answer", () -> answer.get() != null, 10000);
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof ZImdb);
        assertEquals(Integer.valueOf(81001), ((ZImdb) answer.get()).ZTHEMOVIEDB_ID);
        // A film with no release date still arrives as a ZImdb through successSearchMovie, with
        // ZRELEASE_DATE left null.
        assertNull(((ZImdb) answer.get()).ZRELEASE_DATE);
    }

    @Test
    public void showTitlesPickOnlyShows() throws Exception {
        // With the show flag set, only tv results count: Dark is found as tv, and the film The
        // Matrix gives null.
        ZImdb dark = api.searchMovie("dark", "en", true, movieGenres, tvGenres);
        assertEquals("tv", dark.ZMEDIA_TYPE);
        assertEquals(Integer.valueOf(70523), dark.ZTHEMOVIEDB_ID);
        assertEquals("Drama, Mystery, Sci-fi & Fantasy", dark.ZGENRES_DESC);
        assertNull(api.searchMovie("the matrix", "en", true, movieGenres, tvGenres));
    }
}
