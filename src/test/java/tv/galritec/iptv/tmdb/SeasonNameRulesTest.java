/*
 * Checks ZChannel.getTvInfoV2 on names alone, with no database or network. info sets ZNAME on a
 * fresh channel and prints the returned array with Arrays.toString. Each expectation therefore
 * reads as lowercased title, then season and episode, or null for each when the name has no
 * episode tag.
 */
package tv.galritec.iptv.tmdb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import tv.galritec.iptv.model.ZChannel;

import static org.junit.Assert.assertEquals;

/**
 * ZChannel.getTvInfoV2: the {title, season, episode} a channel name gives, which both the series
 * grouping of the grid (ZSeries by title and season) and the TheMovieDb lookup use.
 */
@RunWith(RobolectricTestRunner.class)
public class SeasonNameRulesTest {

    private static String info(String name) {
        ZChannel c = new ZChannel();
        c.ZNAME = name;
        return Arrays.toString(c.getTvInfoV2());
    }

    @Test
    public void episodeNamesGiveShowSeasonAndEpisode() {
        // Leading zeros drop (S01 and 02 give 1 and 2). The spaced, joined, bracketed and 1x05
        // forms all give the same triple, and a leading S02 or an [HD] tag does not stay in the
        // title.
        assertEquals("[dark, 1, 2]", info("Dark S01 Episodio 02"));
        assertEquals("[dark, 1, 2]", info("Dark S01 episodio02"));
        assertEquals("[dark, 1, 2]", info("Dark S1Episodio2"));
        assertEquals("[dark, 2, 1]", info("Dark [S02E01]"));
        assertEquals("[dark, 2, 1]", info("Dark S02 [S02E01]"));
        assertEquals("[dark, 1, 2]", info("Dark [HD] [S01E02]"));
        assertEquals("[the last kingdom, 3, 10]", info("The Last Kingdom [S03E10]"));
        assertEquals("[dark, 1, 5]", info("Dark S01E05"));
        assertEquals("[dark, 1, 5]", info("Dark 1x05"));
    }

    @Test
    public void namesWithoutAnEpisodeKeepTheWholeName() {
        // Digits that are not a season or episode tag stay in the title, as 2049 does, and the
        // whole name is lowercased.
        assertEquals("[the matrix, null, null]", info("The Matrix"));
        assertEquals("[blade runner 2049, null, null]", info("Blade Runner 2049"));
        assertEquals("[dark, null, null]", info("DARK"));
    }
}
