/*
 * Callback contract that reports a map of results per channel, or an error, each tagged with the
 * reporting class.
 */
package tv.galritec.iptv.services.Imdb;

import java.util.HashMap;

import tv.galritec.iptv.model.ZChannel;

public interface ImdbLoaderResponse {
    public void isImdbSuccess(Class cls, HashMap<ZChannel, Object[]> result);

    public void isImdbError(Class cls, Exception err);

    public void isImdbError(Class cls, String err);
}
