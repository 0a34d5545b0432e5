/*
 * Queries a movie and TV database web API, whose base URL and key come from string resources, and
 * maps its JSON replies into ZImdb, ZTV and genre-map objects. Each lookup (multi search, season
 * episodes and genre list) has a blocking form that returns or throws and a callback form that
 * reports through RemoteSearchResponse. searchMovie takes the id-to-name maps that searchGenre
 * returns and uses them to turn genre ids into names. Field reads go through tolerant getters that
 * return empty or null values instead of throwing. A Levenshtein-based similarity score lets the
 * blocking movie search accept near matches.
 */
package tv.galritec.iptv.restService;

import android.content.Context;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZTV;

public class TheMovieDbApiService
{
    Context context;
    String url;

    /**
     * Returns a new instance on each call, holding the context and the base URL.
     */
    public static synchronized TheMovieDbApiService instance(Context context)
    {
        String url = context.getResources().getString(R.string.theMovieDb_url);

        return new TheMovieDbApiService(context, url);
    }

    private TheMovieDbApiService(Context context, String url)
    {
        this.context = context;
        this.url = url;
    }

    /**
     * Blocking multi search that returns the first result passing the match rules, or null;
     * genreMovie and genreTv map genre ids to names for movie and TV results.
     */
    public ZImdb searchMovie(String title, String language, boolean searchForTv, HashMap<Integer, String> genreMovie, HashMap<Integer, String> genreTv) throws Exception
    {
        String tmpurl = url + "/search/multi?api_key=%s&query=%s&format=json&language=%s&includeAdult=1&with_crew=1";

        // The cleaned title is used both in the query and in the comparisons, while ZTITLE keeps
        // the caller's original title.
        String cleanTitle = ZChannel.clearGarbage(title);

        // Fills the key, the URL-encoded title and the language into the three placeholders, in
        // that order.
        tmpurl = String.format(tmpurl, context.getString(R.string.theMovieDb_api_key), URLEncoder.encode(cleanTitle, "utf-8"), language);
        HttpService hs = HttpService.initialize(context);
        JSONObject jobj = hs.jSonCall(context, tmpurl, false, new JSONObject());
        // getInt throws if total_results is missing, and that exception leaves the method.
        int total_results = jobj.getInt("total_results");
        if (total_results > 0)
        {
            JSONArray jsa_results = jobj.getJSONArray("results");
            for (int i = 0; i < jsa_results.length(); i++)
            {
                JSONObject jobj_results = jsa_results.getJSONObject(i);

                String media_type = getString(jobj_results, "media_type");

                // TV results count only when searchForTv is set, and otherwise any other media
                // type. TV accepts equality, the result name contained in the title, or similarity
                // of at least 0.7 on name or 0.65 on original_name. Movies accept equality or
                // similarity of 0.7 on title or 0.5 on original_title, with no containment test.
                // For example, "lost" against "lose" scores 0.75 and passes.
                if ((searchForTv && media_type.toLowerCase().equals("tv") &&
                        (cleanTitle.equals(getString(jobj_results, "name").toLowerCase()) ||
                                cleanTitle.equals(getString(jobj_results, "original_name").toLowerCase()) ||
                                cleanTitle.contains(getString(jobj_results, "name").toLowerCase()) ||
                                cleanTitle.contains(getString(jobj_results, "original_name").toLowerCase()) ||
                                similarity(cleanTitle, getString(jobj_results, "name").toLowerCase()) >= 0.7 ||
                                similarity(cleanTitle, getString(jobj_results, "original_name").toLowerCase()) >= 0.65))

                    || (!searchForTv && !media_type.toLowerCase().equals("tv") &&
                        (cleanTitle.equals(getString(jobj_results, "title").toLowerCase()) ||
                                cleanTitle.equals(getString(jobj_results, "original_title").toLowerCase()) ||
                                similarity(cleanTitle, getString(jobj_results, "title").toLowerCase()) >= 0.7 ||
                                similarity(cleanTitle, getString(jobj_results, "original_title").toLowerCase()) >= 0.5)))
                {
                    HashMap<Integer, String> listGenres = null;
                    // Picks the genre map by media type so TV and movie ids are resolved against
                    // their own lists.
                    if (media_type.toLowerCase().equals("tv"))
                        listGenres = genreTv;
                    else
                        listGenres = genreMovie;

                    ZImdb item = new ZImdb();
                    item.ZTITLE = title;
                    item.ZMEDIA_TYPE = media_type;
                    item.ZADULT = getBoolean(jobj_results, "adult", false) ? 1 : 0;
                    item.ZBACKDROP_PATH = getString(jobj_results, "backdrop_path");
                    item.ZCURRENT_LANGUAGE = language;
                    // Both ZIMDB_ID and ZTHEMOVIEDB_ID take the same "id" field.
                    item.ZIMDB_ID = getInt(jobj_results, "id");
                    item.ZORIGINAL_LANGUAGE = getString(jobj_results, "original_language");
                    // The original-title key depends on media type; this equals check is
                    // case-sensitive, unlike the lowercase comparison above.
                    item.ZORIGINAL_TITLE = getString(jobj_results, media_type.equals("tv") ? "original_name" : "original_title");
                    item.ZOVERVIEW = getString(jobj_results, "overview");
                    item.ZPOSTER_PATH = getString(jobj_results, "poster_path");

                    // Movies carry release_date, and TV falls back to first_air_date. The date is
                    // parsed as yyyy-MM-dd in the default time zone to epoch milliseconds, and a
                    // value that does not parse throws ParseException out of the method.
                    String release_date = getString(jobj_results, "release_date");
                    if (release_date.length() == 0)
                        release_date = jobj_results.optString("first_air_date");
                    if (release_date.length() > 0)
                        item.ZRELEASE_DATE = new SimpleDateFormat("yyyy-MM-dd").parse(release_date).getTime();

                    item.ZPOPULARITY = getDouble(jobj_results, "popularity");
                    item.ZTHEMOVIEDB_ID = getInt(jobj_results, "id");
                    item.ZVOTE_AVERAGE = getDouble(jobj_results, "vote_average");
                    item.ZVOTE_COUNT = getInt(jobj_results, "vote_count");

                    // optJSONArray tolerates a missing genre_ids, leaving ZGENRES_DESC unset.
                    JSONArray jasa = jobj_results.optJSONArray("genre_ids");
                    if (jasa != null && jasa.length() > 0)
                    {
                        StringBuilder sbGenres = new StringBuilder();
                        for (int g = 0; g < jasa.length(); g++)
                        {
                            int idGenre = jasa.getInt(g);
                            // Ids absent from the map are skipped.
                            if (listGenres.containsKey(idGenre))
                            {
                                // The separator depends on the id's position in genre_ids, not on
                                // how many known names follow it; one left at the end is cut off
                                // below.
                                if (jasa.length() - 1 > g)
                                {
                                    sbGenres.append(WordUtils.capitalize(listGenres.get(idGenre)));
                                    sbGenres.append(", ");
                                }
                                else
                                    sbGenres.append(WordUtils.capitalize(listGenres.get(idGenre)));
                            }
                        }
                        // Strips a trailing ", "; with map {1:"drama"} and ids [1,2], the builder
                        // holds "Drama, " and the result is "Drama".
                        item.ZGENRES_DESC = sbGenres.toString().replaceAll(", $", "");
                    }

                    return item;
                }
            }
        }

        // Reached when there are no results or none pass the rules.
        return null;
    }

    /**
     * Callback variant: the query uses the uncleaned title, and only exact case-insensitive
     * matches are accepted.
     */
    public void searchMovie(String title, String language, boolean searchForTv, HashMap<Integer, String> genreMovie, HashMap<Integer, String> genreTv, final RemoteSearchResponse response) throws Exception
    {
        String tmpurl = url + "/search/multi?api_key=%s&query=%s&format=json&language=%s&includeAdult=1&with_crew=1";
        // Lowercased copy for the exact comparisons; the final copies let the anonymous listener
        // capture the arguments.
        final String theTitle = title.toLowerCase();

        final HashMap<Integer, String> theGenreMovie = genreMovie;
        final HashMap<Integer, String> theGenreTv = genreTv;
        final boolean theSearchForTv = searchForTv;
        final String theLanguage = language;
        final String theOrgTitle = title;

        tmpurl = String.format(tmpurl, context.getString(R.string.theMovieDb_api_key), URLEncoder.encode(theOrgTitle, "utf-8"), theLanguage);
        HttpService hs = HttpService.initialize(context);
        hs.jSonCall(context, tmpurl, false, new JSONObject(), new HttpService.httpResponse()
        {
            @Override
            public void success(String response)
            {
            }

            @Override
            public void error(String error)
            {
                response.error(error);
            }

            @Override
            public void success(JSONObject jobj)
            {
                try
                {
                    // item stays null when nothing matches, and successSearchMovie is still called
                    // with that null.
                    ZImdb item = null;
                    int total_results = jobj.getInt("total_results");
                    if (total_results > 0)
                    {
                        JSONArray jsa_results = jobj.getJSONArray("results");
                        for (int i = 0; i < jsa_results.length(); i++)
                        {
                            JSONObject jobj_results = jsa_results.getJSONObject(i);

                            String media_type = getString(jobj_results, "media_type");
                            // Same media-type split as the blocking search, but only equality with
                            // the name fields or the title fields counts.
                            if ((theSearchForTv && media_type.toLowerCase().equals("tv") &&
                                    ((theTitle.equals(getString(jobj_results, "name").toLowerCase())) ||
                                            theTitle.equals(getString(jobj_results, "original_name").toLowerCase()))
                            ) || (!theSearchForTv && !media_type.toLowerCase().equals("tv") &&
                                    ((theTitle.equals(getString(jobj_results, "title").toLowerCase())) ||
                                            theTitle.equals(getString(jobj_results, "original_title").toLowerCase())))
                            )
                            {
                                HashMap<Integer, String> listGenres = null;
                                if (media_type.toLowerCase().equals("tv"))
                                    listGenres = theGenreTv;
                                else
                                    listGenres = theGenreMovie;

                                item = new ZImdb();
                                item.ZTITLE = theOrgTitle;
                                item.ZMEDIA_TYPE = media_type;
                                item.ZADULT = getBoolean(jobj_results, "adult", false) ? 1 : 0;
                                item.ZBACKDROP_PATH = getString(jobj_results, "backdrop_path");
                                item.ZCURRENT_LANGUAGE = theLanguage;
                                item.ZIMDB_ID = getInt(jobj_results, "id");
                                item.ZORIGINAL_LANGUAGE = getString(jobj_results, "original_language");
                                item.ZORIGINAL_TITLE = getString(jobj_results, media_type.equals("tv") ? "original_name" : "original_title");
                                item.ZOVERVIEW = getString(jobj_results, "overview");
                                item.ZPOSTER_PATH = getString(jobj_results, "poster_path");

                                String release_date = getString(jobj_results, "release_date");
                                if (release_date.length() == 0)
                                    release_date = jobj_results.optString("first_air_date");
                                if (release_date.length() > 0)
                                    item.ZRELEASE_DATE = new SimpleDateFormat("yyyy-MM-dd").parse(release_date).getTime();

                                item.ZPOPULARITY = getDouble(jobj_results, "popularity");
                                item.ZTHEMOVIEDB_ID = getInt(jobj_results, "id");
                                item.ZVOTE_AVERAGE = getDouble(jobj_results, "vote_average");
                                item.ZVOTE_COUNT = getInt(jobj_results, "vote_count");

                                // Unlike the blocking form, a missing genre_ids throws here and
                                // ends in error instead of success.
                                JSONArray jasa = jobj_results.getJSONArray("genre_ids");
                                StringBuilder sbGenres = new StringBuilder();
                                for (int g = 0; g < jasa.length(); g++)
                                {
                                    int idGenre = jasa.getInt(g);
                                    if (listGenres.containsKey(idGenre))
                                        sbGenres.append(WordUtils.capitalize(listGenres.get(idGenre))).append(",");
                                }
                                // Drops the final comma; with no known ids the description becomes
                                // empty rather than staying unset.
                                if (sbGenres.length() > 0)
                                    item.ZGENRES_DESC = sbGenres.substring(0, sbGenres.length() - 1);
                                else
                                    item.ZGENRES_DESC = "";

                                // Stops at the first match, so result order decides which item is
                                // returned.
                                break;
                            }
                        }
                    }

                    response.successSearchMovie(item);
                }
                catch (Exception ex)
                {
                    // Any JSON or date failure is reported through error, falling back to
                    // "unknown" when the exception has no message.
                    response.error(ex.getMessage() != null ? ex.getMessage() : "unknown");
                }
            }
        });
    }

    /**
     * Blocking lookup of one season's episodes; id fills the %s slot and numSeason the %d slot.
     */
    public ArrayList<ZTV> searchTv(int id, String language, int numSeason) throws Exception
    {
        String tmpurl = url + "/tv/%s/season/%d?api_key=%s&language=%s&format=json";

        tmpurl = String.format(tmpurl, id, numSeason, context.getString(R.string.theMovieDb_api_key), language);
        HttpService hs = HttpService.initialize(context);
        JSONObject jobj = hs.jSonCall(context, tmpurl, false, new JSONObject());

        ArrayList<ZTV> lstTvs = new ArrayList<>();

        // Throws when the reply has no episodes array.
        JSONArray jsa_results = jobj.getJSONArray("episodes");
        for (int i = 0; i < jsa_results.length(); i++)
        {
            JSONObject jobj_results = jsa_results.getJSONObject(i);

            String name = getString(jobj_results, "name");
            // Episodes with a missing or empty name are skipped, so the list can be shorter than
            // the reply.
            if (name.length() > 0)
            {
                ZTV itemTv = new ZTV();
                itemTv.ZNAME = name;
                itemTv.ZEPISODE_NUMBER = getInt(jobj_results, "episode_number");
                itemTv.ZID = getInt(jobj_results, "id");
                itemTv.ZOVERVIEW = getString(jobj_results, "overview");
                itemTv.ZPRODUCTION_CODE = getString(jobj_results, "production_code");
                itemTv.ZSEASON_NUMBER = getInt(jobj_results, "season_number");
                itemTv.ZSTILL_PATH = getString(jobj_results, "still_path");
                itemTv.ZVOTE_AVERAGE = getDouble(jobj_results, "vote_average");
                itemTv.ZVOTE_COUNT = getInt(jobj_results, "vote_count");

                String air_date = getString(jobj_results, "air_date");
                if (air_date.length() > 0)
                    itemTv.ZAIR_DATE = new SimpleDateFormat("yyyy-MM-dd").parse(air_date).getTime();

                lstTvs.add(itemTv);
            }
        }

        return lstTvs;
    }

    /**
     * Callback variant of the season lookup; failures go through error instead of being thrown.
     */
    public void searchTv(int id, String language, int numSeason, final RemoteSearchResponse response)
    {
        String tmpurl = url + "/tv/%s/season/%d?api_key=%s&language=%s&format=json";

        final RemoteSearchResponse searchResponse = response;

        tmpurl = String.format(tmpurl, id, numSeason, context.getString(R.string.theMovieDb_api_key), language);
        HttpService hs = HttpService.initialize(context);
        hs.jSonCall(context, tmpurl, false, new JSONObject(), new HttpService.httpResponse()
        {

            @Override
            public void success(String response)
            {
            }

            @Override
            public void error(String error)
            {
                searchResponse.error(error);
            }

            @Override
            public void success(JSONObject jobj)
            {
                // A new list per reply, delivered through successSearchTv only if every episode
                // parses.
                ArrayList<ZTV> lstTvs = new ArrayList<>();
                try
                {
                    JSONArray jsa_results = jobj.getJSONArray("episodes");
                    for (int i = 0; i < jsa_results.length(); i++)
                    {
                        JSONObject jobj_results = jsa_results.getJSONObject(i);

                        String name = getString(jobj_results, "name");
                        if (name.length() > 0)
                        {
                            ZTV itemTv = new ZTV();
                            itemTv.ZNAME = name;
                            itemTv.ZEPISODE_NUMBER = getInt(jobj_results, "episode_number");
                            itemTv.ZID = getInt(jobj_results, "id");
                            itemTv.ZOVERVIEW = getString(jobj_results, "overview");
                            itemTv.ZPRODUCTION_CODE = getString(jobj_results, "production_code");
                            itemTv.ZSEASON_NUMBER = getInt(jobj_results, "season_number");
                            itemTv.ZSTILL_PATH = getString(jobj_results, "still_path");
                            itemTv.ZVOTE_AVERAGE = getDouble(jobj_results, "vote_average");
                            itemTv.ZVOTE_COUNT = getInt(jobj_results, "vote_count");

                            String air_date = getString(jobj_results, "air_date");
                            if (air_date.length() > 0)
                                itemTv.ZAIR_DATE = new SimpleDateFormat("yyyy-MM-dd").parse(air_date).getTime();

                            lstTvs.add(itemTv);
                        }
                    }

                    searchResponse.successSearchTv(lstTvs);
                }
                catch (Exception ex)
                {
                    searchResponse.error(ex.getMessage() != null ? ex.getMessage() : "unknown");
                }
            }
        });
    }

    /**
     * Builds a map from genre id to name from the movie list, or from the TV list when isTv is
     * set.
     */
    public HashMap<Integer, String> searchGenre(boolean isTv, String language) throws Exception
    {
        String tmpurl = url + "/genre/movie/list?api_key=%s&language=%s";
        if (isTv)
            tmpurl = url + "/genre/tv/list?api_key=%s&language=%s";

        tmpurl = String.format(tmpurl, context.getString(R.string.theMovieDb_api_key), language);
        HttpService hs = HttpService.initialize(context);
        JSONObject jobj = hs.jSonCall(context, tmpurl, false, new JSONObject());
        HashMap<Integer, String> lstGenre = new HashMap<>();
        JSONArray jsa_results = jobj.getJSONArray("genres");
        for (int i = 0; i < jsa_results.length(); i++)
        {
            JSONObject jobj_results = jsa_results.getJSONObject(i);
            String name = getString(jobj_results, "name");
            // A later entry with the same id overwrites an earlier one; a missing id makes getInt
            // return null, and the unboxing then throws.
            lstGenre.put(getInt(jobj_results, "id").intValue(), name);
        }

        return lstGenre;
    }

    /**
     * Callback variant; the map reaches successSearchGenre, and any exception reaches error.
     */
    public void searchGenre(boolean isTv, String language, final RemoteSearchResponse response)
    {
        String tmpurl = url + "/genre/movie/list?api_key=%s&language=%s";
        final RemoteSearchResponse searchResponse = response;

        if (isTv)
            tmpurl = url + "/genre/tv/list?api_key=%s&language=%s";

        tmpurl = String.format(tmpurl, context.getString(R.string.theMovieDb_api_key), language);
        HttpService hs = HttpService.initialize(context);
        hs.jSonCall(context, tmpurl, false, new JSONObject(), new HttpService.httpResponse()
        {
            @Override
            public void success(String response)
            {
            }

            @Override
            public void error(String error)
            {
                searchResponse.error(error);
            }

            @Override
            public void success(JSONObject jobj)
            {
                HashMap<Integer, String> lstGenre = new HashMap<>();
                try
                {
                    JSONArray jsa_results = jobj.getJSONArray("genres");
                    for (int i = 0; i < jsa_results.length(); i++)
                    {
                        JSONObject jobj_results = jsa_results.getJSONObject(i);
                        String name = getString(jobj_results, "name");
                        lstGenre.put(getInt(jobj_results, "id").intValue(), name);
                    }
                    searchResponse.successSearchGenre(lstGenre);
                }
                catch (Exception ex)
                {
                    searchResponse.error(ex.getMessage() != null ? ex.getMessage() : "unknown");
                }
            }
        });
    }

    /**
     * Returns "" when the field is absent, and any exception from the read is swallowed so callers
     * can test length.
     */
    public String getString(JSONObject jobj_results, String field)
    {
        String name = "";
        try
        {
            if (jobj_results.has(field))
                name = jobj_results.getString(field);
        }
        catch (Exception ex)
        {
        }
        return name;
    }

    /**
     * Returns null when the field is absent or cannot be read as an int, so callers must allow a
     * null Integer.
     */
    public Integer getInt(JSONObject jobj_results, String field)
    {
        Integer num = null;
        try
        {
            if (jobj_results.has(field))
                num = jobj_results.getInt(field);
        }
        catch (Exception ex)
        {
        }
        return num;
    }

    /**
     * Same null-on-failure rule as getInt, for doubles.
     */
    public Double getDouble(JSONObject jobj_results, String field)
    {
        Double num = null;
        try
        {
            if (jobj_results.has(field))
                num = jobj_results.getDouble(field);
        }
        catch (Exception ex)
        {
        }
        return num;
    }

    /**
     * Falls back to defaultValue when the field is absent or cannot be read as a boolean.
     */
    public Boolean getBoolean(JSONObject jobj_results, String field, boolean defaultValue)
    {
        boolean resp = defaultValue;
        try
        {
            if (jobj_results.has(field))
                resp = jobj_results.getBoolean(field);
        }
        catch (Exception ex)
        {
        }
        return resp;
    }

    /**
     * Each callback method uses exactly one of the success methods, or error on failure.
     */
    public interface RemoteSearchResponse
    {
        void successSearchGenre(HashMap<Integer, String> genres);

        void successSearchTv(ArrayList<ZTV> tv);

        void successSearchMovie(ZImdb movie);

        void error(String msg);
    }
    /**
     * Scores two titles from 0 to 1. When s1 contains a digit, only exact matches score 1, s1
     * containing a digit-bearing s2 scores 0.75, and other digit-bearing s2 score 0.4, so "24
     * horas" against "24" gives 0.75 and against "horas" gives 0.
     */
    private static double similarity(String s1, String s2)
    {
        String longer = s1, shorter = s2;
        double threshold = 0.5;

        if (s1.matches(".*[\\d].*"))
        {
            if (s1.equalsIgnoreCase(s2)) return 1;
            else if (s2.matches(".*[\\d].*"))
            {
                return s1.contains(s2) ? 0.75 : 0.4;
            }
            return 0;
        }

        // Uses the longer length as the denominator, so the score is 1 minus the edit distance
        // over the longer length.
        if (s1.length() < s2.length())
        {
            longer = s2; shorter = s1;
        }

        int longerLength = longer.length();
        if (longerLength == 0)
            return 1.0; /* both strings are zero length */

        // For "lost" and "lose", the distance is 1, giving (4-1)/4 = 0.75.
        double multiplier = (double)(longerLength - editDistance(longer, shorter)) / (double) longerLength;
        // Below 0.5 the score is lifted to 0.75 when s1 contains s2; "abcdefgh" and "ab" have
        // distance 6 (a score of 0.25) but return 0.75.
        if (multiplier >= threshold)
            return multiplier;
        else if (s2.length() > 0 && s1.contains(s2))
            return 0.75;

        return multiplier;
    }

    // Levenshtein edit distance, case-insensitive
    private static int editDistance(String s1, String s2)
    {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        // Keeps a single row: before step i, costs[j] holds the distance for the first i-1 chars
        // of s1 against the first j chars of s2.
        int[] costs = new int[s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++)
        {
            // lastValue starts as the distance from i chars to the empty prefix, which is i.
            int lastValue = i;
            for (int j = 0; j <= s2.length(); j++)
            {
                if (i == 0)
                    costs[j] = j;
                else
                {
                    if (j > 0)
                    {
                        // costs[j-1] is still the diagonal value from the previous row; on a
                        // mismatch, one is added to the cheapest of diagonal, left (lastValue) and
                        // up (costs[j]).
                        int newValue = costs[j - 1];
                        if (s1.charAt(i - 1) != s2.charAt(j - 1))
                            newValue = Math.min(Math.min(newValue, lastValue),
                                    costs[j]) + 1;
                        // Only now is slot j-1 overwritten with the current row's value, after its
                        // old diagonal value has been read.
                        costs[j - 1] = lastValue;
                        lastValue = newValue;
                    }
                }
            }
            // Stores the last column, which the inner loop leaves pending in lastValue.
            if (i > 0)
                costs[s2.length()] = lastValue;
        }
        // For "kitten" and "sitting", this returns 3.
        return costs[s2.length()];
    }
}
