package tv.galritec.iptv.services.Imdb;

import java.util.HashMap;

import tv.galritec.iptv.model.ZChannel;

public interface ImdbLoaderResponse {
    /**
     * Each value holds {imdb or null, matching episode or null} for its channel.
     */
    public void isImdbSuccess(Class _class, HashMap<ZChannel, Object[]> zImdbAndRelatedYoutubeVas);

    public void isImdbError(Class _class, Exception err);

    public void isImdbError(Class _class, String err);
}
