/*
 * A data-bound model for one row of the ZCHANNEL SQLite table, with public fields that mirror the
 * columns. The static readers getChannel and get build instances from a cursor. The instance
 * writers add a row or change a row found by Z_PK, so the writers that update need Z_PK set, as
 * the readers set it. The favourite, parental, imdb, title-visibility and progress setters call
 * notifyPropertyChanged so bound views refresh. The name parsers pull a show title, season and
 * episode out of ZNAME: getTvInfoV2 tries regexes first and falls back to getTvInfo's character
 * scan, while clearGarbage strips repeated and listed words from a name.
 */
package tv.galritec.iptv.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import tv.galritec.iptv.BR;
import tv.galritec.iptv.IPTVApp;
import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.ChannelServiceIdManager;
import tv.galritec.iptv.helper.SharedPreferencesManager;

public class ZChannel extends BaseObservable {
    public Long Z_PK;
    public Integer Z_ENT;
    public Integer Z_OPT;
    public Integer ZBANDWIDTH;
    public Integer ZDISPLAYORDER;
    public Integer ZFAVOURITE;
    public Integer ZPARENTALCONTROL;
    public Integer ZPLAYLIST;
    public String ZABSTRACT;
    public String ZBOUQUET;
    public String ZCHANNELID;
    public Integer ZDURATION;
    public String ZICON;
    public String ZLOGOURL;
    public String ZNAME;
    public String ZSERVICE;
    public String ZTYPE;
    public String ZURL;
    /**
     * Only read and written through getCategory and setCategory; it is not loaded from or saved to
     * the table.
     */
    private int category;
    private ZImdb imdb;
    /**
     * Stays "" unless get runs with epg true and the joined ZIMDB row has a non-empty poster path;
     * genreDesc works the same way.
     */
    public String posterPath = "";
    public String genreDesc = "";
    /**
     * True only when a reader found a non-empty ZEPG channel id joined to this channel.
     */
    boolean epg = false;
    public boolean isGroup = false;
    private int titleVisibility = 0;
    private int mPlayedProgress;
    public boolean isLoading;
    public Integer ZTHEMOVIEDB_ID;

    /**
     * A bouquet is marked by ZNAME equal to ZURL, which is how createBouquet builds one; a null in
     * either field means not a bouquet.
     */
    public boolean isBouquet() {
        if (this.ZNAME != null && this.ZURL != null) {
            return this.ZNAME.equals(this.ZURL);
        }
        return false;
    }

    /**
     * A null id, zero or a negative id means not a movie, so a channel loaded by get without epg
     * is never a movie.
     */
    public boolean isMovie() {
        if (ZTHEMOVIEDB_ID != null && ZTHEMOVIEDB_ID > 0)
            return true;
        return false;
    }

    public boolean canBeMovie() {
        final String z_url = this.ZURL.toLowerCase();
        return (this.ZCHANNELID == null || this.ZCHANNELID.length() == 0)
                && (z_url.contains(".mp4") || z_url.contains(".mov")
                || z_url.contains(".m4v") || z_url.contains(".mkv"));
    }

    public boolean hasEpg() {
        return epg;
    }

    public void setHasEpg(boolean epg) {
        this.epg = epg;
    }

    public int getCategory() {
        return category;
    }

    public ZChannel setCategory(int category) {
        this.category = category;
        return this;
    }

    public ZChannel() {

    }

    /**
     * Uses the same string for name, bouquet and URL, which is what isBouquet checks.
     */
    public static ZChannel createBouquet(String bouqName) {
        final ZChannel channel = new ZChannel();
        channel.ZNAME = bouqName;
        channel.ZBOUQUET = bouqName;
        channel.ZURL = bouqName;
        return channel;
    }

    /**
     * Stores the id in lowercase; the ZEPG joins in the readers compare against lower(ZCHANNELID).
     */
    public void updateChannelId(final SQLiteDatabase db, final String oConId) {
        final String whereClause = "Z_PK=" + this.Z_PK;
        final ContentValues values = new ContentValues();
        values.put("ZCHANNELID", oConId.toLowerCase());
        db.update("ZCHANNEL", values, whereClause, null);
    }

    @Bindable
    public Integer getZFAVOURITE() {
        return this.ZFAVOURITE;
    }

    public ZChannel setZFAVOURITE(final Integer zFAVOURITE) {
        this.ZFAVOURITE = zFAVOURITE;
        notifyPropertyChanged(BR.zFAVOURITE);
        return this;
    }

    @Bindable
    public Integer getZPARENTALCONTROL() {
        return this.ZPARENTALCONTROL;
    }

    public ZChannel setZPARENTALCONTROL(final Integer ZPARENTALCONTROL) {
        this.ZPARENTALCONTROL = ZPARENTALCONTROL;
        notifyPropertyChanged(BR.zPARENTALCONTROL);
        return this;
    }

    @Bindable
    public ZImdb getImdb() {
        return this.imdb;
    }

    public ZChannel setImdb(ZImdb imdb) {
        this.imdb = imdb;
        notifyPropertyChanged(BR.imdb);
        return this;
    }

    @Bindable
    public int getTitleVisibility() {
        return this.titleVisibility;
    }

    @Bindable
    public int getPlayedProgress() {
        return this.mPlayedProgress;
    }

    public ZChannel setPlayedProgress(int mPlayedProgress) {
        this.mPlayedProgress = mPlayedProgress;
        notifyPropertyChanged(BR.playedProgress);
        return this;
    }

    public ZChannel setTitleVisibility(int titleVisibility) {
        this.titleVisibility = titleVisibility;
        notifyPropertyChanged(BR.titleVisibility);
        return this;
    }

    /**
     * StringUtils.capitalize upper-cases only the first character and returns null for a null
     * name.
     */
    public String getZNAME() {
        return StringUtils.capitalize(this.ZNAME);
    }

    /**
     * Inserts a new row under the given playlist id; Z_PK on this object is not filled in
     * afterwards, so the update methods need the object reloaded first.
     */
    public void add(final SQLiteDatabase db, final Long ZPLAYLIST) {
        final ContentValues values = new ContentValues();
        // The icon lookup runs before the fallback below, so it sees the channel id as given, not
        // the one derived from the service.
        final int iconRID = ChannelServiceIdManager.instance().getdrawableId(db, this.ZSERVICE, this.ZCHANNELID);
        if (this.ZSERVICE != null && this.ZSERVICE.length() > 0) {
            // An empty or missing channel id is derived from the service id, but only when a
            // service id is present.
            if (this.ZCHANNELID == null || this.ZCHANNELID.length() == 0) {
                this.ZCHANNELID = ChannelServiceIdManager.instance().getChannelIdFromServiceId(this.ZSERVICE);
            }
        }
        values.put("ZBANDWIDTH", this.ZBANDWIDTH);
        values.put("ZDISPLAYORDER", this.ZDISPLAYORDER);
        values.put("ZFAVOURITE", this.ZFAVOURITE);
        values.put("ZPARENTALCONTROL", this.ZPARENTALCONTROL);
        values.put("ZPLAYLIST", ZPLAYLIST);
        values.put("ZABSTRACT", this.ZABSTRACT);
        values.put("ZBOUQUET", this.ZBOUQUET);
        values.put("ZCHANNELID", this.ZCHANNELID);
        values.put("ZDURATION", this.ZDURATION);
        // The stored icon is the resource id from the lookup, not the ZICON field.
        values.put("ZICON", iconRID);
        values.put("ZLOGOURL", this.ZLOGOURL);
        values.put("ZNAME", this.ZNAME);
        values.put("ZSERVICE", this.ZSERVICE);
        values.put("ZTYPE", this.ZTYPE);
        values.put("ZURL", this.ZURL);
        // insertOrThrow throws an SQLException on failure instead of returning -1.
        db.insertOrThrow("ZChannel", null, values);
    }

    /**
     * Writes the row first, then updates the field and notifies bound views, then stores the
     * favourite in shared preferences.
     */
    public void setFav(final SQLiteDatabase db, final boolean value) {
        final String whereClause = "Z_PK=" + this.Z_PK;
        final ContentValues values = new ContentValues();
        values.put("ZFAVOURITE", value ? 1 : 0);
        db.update("ZCHANNEL", values, whereClause, null);
        this.ZFAVOURITE = (value ? 1 : 0);
        setZFAVOURITE(ZFAVOURITE);
        SharedPreferencesManager.saveFavourite(this);
    }

    /**
     * Same order as setFav: database row, then the bound field, then shared preferences.
     */
    public void setParental(final SQLiteDatabase db, final boolean value) {
        final String whereClause = "Z_PK=" + this.Z_PK;
        final ContentValues values = new ContentValues();
        values.put("ZPARENTALCONTROL", value ? 1 : 0);
        db.update("ZCHANNEL", values, whereClause, null);
        this.ZPARENTALCONTROL = (value ? 1 : 0);
        setZPARENTALCONTROL(ZPARENTALCONTROL);
        SharedPreferencesManager.saveParental(this);
    }

    /**
     * Changes the row and the field but sends no property-change notification.
     */
    public void setMovie(final SQLiteDatabase db, final int theMovieDbId) {
        final String whereClause = "Z_PK=" + this.Z_PK;
        final ContentValues values = new ContentValues();
        values.put("ZTHEMOVIEDB_ID", theMovieDbId);
        db.update("ZCHANNEL", values, whereClause, null);
        this.ZTHEMOVIEDB_ID = theMovieDbId;
    }

    /**
     * Returns null when no row has this Z_PK; the left join keeps channels without EPG data, and
     * only the first result row is read.
     */
    public static ZChannel getChannel(final SQLiteDatabase db, long z_pk) {
        Cursor cursor = null;
        ZChannel channel = null;
        try {
            cursor = db.rawQuery("SELECT DISTINCT ZCHANNEL.Z_PK,ZCHANNEL.Z_ENT,ZCHANNEL.Z_OPT,ZCHANNEL.ZBANDWIDTH,ZCHANNEL.ZDISPLAYORDER,ZCHANNEL.ZFAVOURITE,ZCHANNEL.ZPARENTALCONTROL,ZCHANNEL.ZPLAYLIST,ZCHANNEL.ZABSTRACT,ZCHANNEL.ZBOUQUET,ZCHANNEL.ZCHANNELID,ZCHANNEL.ZDURATION,ZCHANNEL.ZICON,ZCHANNEL.ZLOGOURL,ZCHANNEL.ZNAME,ZCHANNEL.ZSERVICE,ZCHANNEL.ZTYPE,ZCHANNEL.ZURL,ZCHANNEL.ZTHEMOVIEDB_ID,ZEPG.ZCHANNELID AS EPG FROM ZCHANNEL LEFT JOIN ZEPG ON ZEPG.ZCHANNELID=lower(ZCHANNEL.ZCHANNELID) WHERE ZCHANNEL.Z_PK=?", new String[]{String.valueOf(z_pk)});
            if (cursor.moveToFirst()) {
                channel = new ZChannel();
                channel.Z_PK = cursor.getLong(0);
                channel.Z_ENT = cursor.getInt(1);
                channel.Z_OPT = cursor.getInt(2);
                channel.ZBANDWIDTH = cursor.getInt(3);
                channel.ZDISPLAYORDER = cursor.getInt(4);
                channel.ZFAVOURITE = cursor.getInt(5);
                channel.ZPARENTALCONTROL = cursor.getInt(6);
                channel.ZPLAYLIST = cursor.getInt(7);
                channel.ZABSTRACT = cursor.getString(8);
                channel.ZBOUQUET = cursor.getString(9);
                channel.ZCHANNELID = cursor.getString(10);
                channel.ZDURATION = cursor.getInt(11);
                channel.ZICON = cursor.getString(12);
                channel.ZLOGOURL = cursor.getString(13);
                channel.ZNAME = cursor.getString(14);
                channel.ZSERVICE = cursor.getString(15);
                channel.ZTYPE = cursor.getString(16);
                channel.ZURL = cursor.getString(17);
                channel.ZTHEMOVIEDB_ID = cursor.getInt(18);
                // Column 19 is the joined ZEPG id, null when no EPG row matched.
                if ((cursor.getString(19) != null) && cursor.getString(19).length() > 0) {
                    channel.epg = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channel;
    }

    /**
     * Returns an empty list when the playlist has no channels. With epg false only the first 18
     * columns are selected, so indices 18 to 21 must be read only inside the epg branch.
     */
    public static ArrayList<ZChannel> get(final SQLiteDatabase db, final long ZPLAYLIST, boolean epg) {
        Cursor cursor = null;
        // DISTINCT folds the duplicate rows that the ZEPG join can produce for one channel.
        String sql = "SELECT DISTINCT ZCHANNEL.Z_PK,ZCHANNEL.Z_ENT,ZCHANNEL.Z_OPT,ZCHANNEL.ZBANDWIDTH,ZCHANNEL.ZDISPLAYORDER,ZCHANNEL.ZFAVOURITE,ZCHANNEL.ZPARENTALCONTROL,ZCHANNEL.ZPLAYLIST,ZCHANNEL.ZABSTRACT,ZCHANNEL.ZBOUQUET,ZCHANNEL.ZCHANNELID,ZCHANNEL.ZDURATION,ZCHANNEL.ZICON,ZCHANNEL.ZLOGOURL,ZCHANNEL.ZNAME,ZCHANNEL.ZSERVICE,ZCHANNEL.ZTYPE,ZCHANNEL.ZURL";
        if (epg)
            sql += ",ZEPG.ZCHANNELID AS EPG";
        if (epg) {
            // get moviedb id and poster path
            sql += ",ZCHANNEL.ZTHEMOVIEDB_ID";
            sql += ",ZIMDB.ZPOSTER_PATH";

            // get genres
            sql += ",ZIMDB.ZGENRES_DESC";
        }
        sql += " FROM ZCHANNEL ";
        if (epg)
            sql += " LEFT JOIN ZEPG ON ZEPG.ZCHANNELID=lower(ZCHANNEL.ZCHANNELID)";

        // join imdb table
        if (epg)
            sql += " LEFT JOIN ZIMDB ON ZIMDB.ZTHEMOVIEDB_ID=ZCHANNEL.ZTHEMOVIEDB_ID";

        // Rows come back in ZDISPLAYORDER order, the order the caller gets them in the list.
        sql += " WHERE ZPLAYLIST=? ORDER BY ZDISPLAYORDER ASC";
        ArrayList<ZChannel> channels = new ArrayList<ZChannel>();
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(ZPLAYLIST)});
            if (cursor.moveToFirst()) {
                do {
                    ZChannel channel = new ZChannel();
                    channel.Z_PK = cursor.getLong(0);
                    channel.Z_ENT = cursor.getInt(1);
                    channel.Z_OPT = cursor.getInt(2);
                    channel.ZBANDWIDTH = cursor.getInt(3);
                    channel.ZDISPLAYORDER = cursor.getInt(4);
                    channel.ZFAVOURITE = cursor.getInt(5);
                    channel.ZPARENTALCONTROL = cursor.getInt(6);
                    channel.ZPLAYLIST = cursor.getInt(7);
                    channel.ZABSTRACT = cursor.getString(8);
                    channel.ZBOUQUET = cursor.getString(9);
                    channel.ZCHANNELID = cursor.getString(10);
                    channel.ZDURATION = cursor.getInt(11);
                    channel.ZICON = cursor.getString(12);
                    channel.ZLOGOURL = cursor.getString(13);
                    channel.ZNAME = cursor.getString(14);
                    channel.ZSERVICE = cursor.getString(15);
                    channel.ZTYPE = cursor.getString(16);
                    channel.ZURL = cursor.getString(17);
                    if (epg) {
                        if ((cursor.getString(18) != null) && cursor.getString(18).length() > 0) {
                            channel.epg = true;
                        }
                        // ZTHEMOVIEDB_ID
                        if (!cursor.isNull(19) && cursor.getInt(19) > 0) {
                            channel.ZTHEMOVIEDB_ID = cursor.getInt(19);
                        }
                        // ZPOSTER_PATH
                        if (cursor.getString(20) != null && cursor.getString(20).length() > 0) {
                            channel.posterPath = cursor.getString(20);
                        }

                        // ZGENRES_DESC
                        if (cursor.getString(21) != null && cursor.getString(21).length() > 0) {
                            channel.genreDesc = cursor.getString(21);
                        }
                    }
                    channels.add(channel);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channels;
    }

    /**
     * Returns {title, season, episode}; the first pattern that finds a match decides the result.
     * Index 4 is the bracketed "[sNNeNN]" form and the other four are forms built around the word
     * "episodio".
     */
    public Object[] getTvInfoV2() {
        String zName = this.ZNAME.toLowerCase();
        List<Pattern> patterns = new ArrayList<Pattern>() {{
            add(Pattern.compile(".?s\\d+\\s\\bepisodio\\b\\s\\d.?", Pattern.CASE_INSENSITIVE));
            add(Pattern.compile(".?s\\d+\\sepisodio\\d+", Pattern.CASE_INSENSITIVE));
            add(Pattern.compile(".?s\\d+episodio\\d+", Pattern.CASE_INSENSITIVE));
            add(Pattern.compile(".?\\dx\\d.*\\s\\bepisodio\\b\\s\\d.?", Pattern.CASE_INSENSITIVE));
            add(Pattern.compile(".?\\[s\\d+e\\d+].?", Pattern.CASE_INSENSITIVE));
        }};
        for (Pattern pattern : patterns) {
            Matcher matcher = pattern.matcher(zName);
            if (matcher.find()) {
                if (patterns.indexOf(pattern) == 4) {
                    // Start plus one skips the character that the leading ".?" matched, e.g. "show
                    // s01 [s01e05]" yields "s01e05".
                    String findSeAndEp = zName.substring(matcher.start() + 1, zName.indexOf("]", matcher.start())).replace("[", "").replace("]", "");
                    // Season is the digits before the first "e" and episode the digits from it on:
                    // "s01e05" gives 1 and 5.
                    String seasonPat = findSeAndEp.substring(0, findSeAndEp.indexOf("e")).replace("s", "").trim();
                    seasonPat = getDigits(seasonPat);
                    String episodePat = findSeAndEp.substring(findSeAndEp.indexOf("e"));
                    episodePat = getDigits(episodePat);
                    // The title is the text before "["; if it still holds "s" plus digits it is
                    // cut there, so "show s01 " becomes "show".
                    String tvShowTitle = zName.substring(0, zName.indexOf("["));
                    if (tvShowTitle.matches(".*s\\d+.*")) {
                        tvShowTitle = tvShowTitle.replaceAll("s\\d+", "||");
                        tvShowTitle = tvShowTitle.substring(0, tvShowTitle.indexOf("||"));
                    }
                    return new Object[]{tvShowTitle.trim(), Integer.valueOf(seasonPat), Integer.valueOf(episodePat)};
                } else {
                    // E.g. "serie s2 episodio 3" matches " s2 episodio 3": the digits before
                    // "episodio" give season 2 and those after it give episode 3, with title
                    // "serie".
                    String se_episode = zName.substring(matcher.start(), matcher.end());
                    String seasonPat = se_episode.substring(0, se_episode.indexOf("episodio"));
                    seasonPat = getDigits(seasonPat);
                    String episod = se_episode.substring(se_episode.indexOf("episodio"));
                    episod = getDigits(episod);
                    return new Object[]{zName.substring(0, matcher.start()).replaceAll("s\\d+", "").trim(), Integer.valueOf(seasonPat), Integer.valueOf(episod)};
                }
            }
        }
        // No pattern matched, so the character scan decides.
        return getTvInfo();
    }

    /**
     * Keeps only digit characters, in order: "s 01a2" gives "012", and a string with no digits
     * gives an empty string.
     */
    private String getDigits(String input) {
        String number = "";
        for (char c : input.toCharArray()) {
            if (Character.isDigit(c)) {
                number += c;
            }
        }
        return number;
    }

    /**
     * Scans from index 2 so that charAt(i - 2) is always valid; the first two characters never
     * start a number. A digit after 's' or ' ' (or after "se") starts a season run, and a digit
     * after 'x' or a lone 'e' starts an episode run.
     */
    public Object[] getTvInfo() {
        final String lowercaseName = this.ZNAME.toLowerCase();

        // Pattern matching StringBuilders.
        StringBuilder seNum = new StringBuilder();
        StringBuilder epNum = new StringBuilder();

        final int maxLength = lowercaseName.length();
        char c;
        char d;
        int i;

        boolean inEpisodeNum = false;
        boolean inSeasonNum = false;

        int lastPattern = -1;
        // E.g. "show s01e05": '0' after 's' starts the season ("01", lastPattern 5), then '0'
        // after 'e' with '1' two back starts the episode ("05"), giving season 1, episode 5 and
        // title "show".
        for (i = 2; i < maxLength; i++) {
            c = lowercaseName.charAt(i);

            // Each new run appends to the same builder, which only the reset below clears, so
            // separate season runs such as "a s1 s2" concatenate to "12".
            if (Character.isDigit(c)) {
                if (inSeasonNum) {
                    seNum.append(c);
                } else if (inEpisodeNum) {
                    epNum.append(c);
                } else {
                    // Examine the previous character and take appropriate action.
                    d = lowercaseName.charAt(i - 1);

                    // Found an accepted season or episode pattern.
                    if (d == 's' || d == ' ') {
                        // Add the character to the seaNum builder
                        // and remember the position of the pattern.
                        seNum.append(c);
                        lastPattern = i - 1;

                        // In season number.
                        inSeasonNum = true;
                        inEpisodeNum = false;
                    } else if (d == 'x') {
                        // In episode number.
                        epNum.append(c);
                        inEpisodeNum = true;
                        inSeasonNum = false;
                    } else if (d == 'e') {
                        // Examine preceding characters up to two positions
                        // behind.
                        if (lowercaseName.charAt(i - 2) == 's') {
                            // Found a season marker. Add c to seNum builder.
                            seNum.append(c);
                            lastPattern = i - 2;

                            // In season number.
                            inSeasonNum = true;
                            inEpisodeNum = false;
                        } else {
                            // An episode marker. Add c to epNum builder.
                            epNum.append(c);
                            inEpisodeNum = true;
                            inSeasonNum = false;
                        }
                    } else {
                        // unrecognised patters.
                        continue;
                    }
                }
            } else {
                // An episode number may only be followed by ' ', ']' or the end of the string.
                if (inEpisodeNum && c != ' ' && c != ']' && i != maxLength - 1) {
                    // This is not a proper pattern. Reset builders.
                    seNum.setLength(0);
                    epNum.setLength(0);
                    lastPattern = -1;
                }

                // Reset state.
                inEpisodeNum = false;
                inSeasonNum = false;
            }
        }

        // A season and an episode pattern of the format \d+ is expected.
        Integer season = null;
        Integer episode = null;

        // Both numbers must be present; each is kept only in its range (season 1 to 100, episode 1
        // to 200), otherwise it stays null.
        if (seNum.length() > 0 && epNum.length() > 0) {
            try {
                // Assign the season and episode numbers.
                Integer snum = Integer.valueOf(seNum.toString());
                Integer enum_ = Integer.valueOf(epNum.toString());

                // Do sanity checks.
                if ((snum > 0) && (snum <= 100)) {
                    season = snum;
                }

                if ((enum_ > 0) && (enum_ <= 200)) {
                    episode = enum_;
                }
            } catch (Exception e) {
                // Not a valid number; season and episode stay unset.
            }
        }

        // Set upper bound for title name
        int upperBound = (lastPattern == -1) ? ZNAME.length() : lastPattern;

        // Drops "3d" tags and "[", and turns dots into spaces, so "My.Show.S01E02" becomes "my
        // show " before trimming.
        String pgTitle = ZNAME.substring(0, upperBound)
                .replace("[3d]", "").toLowerCase()
                .replace("3d", "").replace("3d", "")
                .replace(".", " ").replace("[", "");

        // Any "s" plus digits left in the title cuts it at that point, even when no season or
        // episode was accepted.
        if (pgTitle.matches(".*s\\d+.*")) {
            pgTitle = pgTitle.replaceAll("s\\d+", "||");
            pgTitle = pgTitle.substring(0, pgTitle.indexOf("||"));
            return new Object[]{pgTitle.trim(), season, episode};
        } else {
            // With a season and an episode found, the title ends where their pattern starts.
            return new Object[]{(season != null && episode != null ? pgTitle : ZNAME.toLowerCase()).trim(), season, episode};
        }
    }

    /**
     * Handles only "[sN eN]" forms that do not begin the name, since an index of 0 is rejected.
     * E.g. "show [s2 e10]" gives {2, 10}; a parse failure or a missing piece gives null.
     */
    public Integer[] getTvInfoOld() {
        String name = this.ZNAME.toLowerCase();
        int seBegin = name.indexOf("[s");
        if (seBegin > 0) {
            int eeBegin = name.indexOf("e", seBegin);
            if (eeBegin > 0) {
                int eeEnd = name.indexOf("]", eeBegin);
                if (eeEnd > 0) {
                    try {
                        int se = Integer.parseInt(name.substring(seBegin + 2, eeBegin).trim());
                        int ee = Integer.parseInt(name.substring(eeBegin + 1, eeEnd).trim());
                        return new Integer[]{se, ee};
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Splitting on single spaces and passing through a LinkedHashSet drops repeated words but
     * keeps first-seen order; the set's "[a, b]" text is then turned back into a plain
     * space-separated string, e.g. "Movie HD HD 2019" becomes "movie hd 2019". Needs IPTVApp.app
     * to be set to reach the resources.
     */
    public static String clearGarbage(String str) {
        List<String> garbageWords = new ArrayList<String>(
                Arrays.asList(IPTVApp.app.getResources().getStringArray(R.array.garbage_strings)));
        String zname = new LinkedHashSet<String>(Arrays.asList(str.split(" ")))
                .toString().replaceAll("(^\\[|\\]$)", "").replace(", ", " ").trim().toLowerCase();

        for (String ignoredWord : garbageWords) {
            // Each garbage entry is used as a regular expression by replaceAll, so entries with
            // regex metacharacters act as patterns and not as plain text.
            if (zname.contains(ignoredWord) || zname.matches(ignoredWord)) {
                zname = zname.replaceAll(ignoredWord, "");
            }
        }

        // Logs the cleaned name at error level.
        Log.e("Movies/Series=>", zname);
        return zname;
    }
}
