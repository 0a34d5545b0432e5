/*
 * Fetches EPG events for a list of channels over one start-to-stop window on a new thread, stores
 * each returned batch through EpgManager under the window's start, then notifies the listener.
 * Both listener calls run on that worker thread, not on the caller's thread.
 */
package tv.galritec.iptv.services;

import android.content.Context;

import java.util.ArrayList;

import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.restService.EpgApiService;

public class AwsEpgLoader {

    public static void loadChannelEpg(final Context context, final ArrayList<ZChannel> channels, final String lang, final long start, final long stop, final GetChannelEpgListener getChannelEpgListener) {

        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                try {

                    EpgApiService instance = EpgApiService.instance(context);

                    for (EpgApiService.GetEpgEvent2Param epgResponse : instance.getEpgEvent2(channels, lang, start, stop)) {
                        // Every response's entries are stored under the same start time.
                        EpgManager.add(context, start, epgResponse.zepgs);
                    }

                    getChannelEpgListener.success();


                } catch (Exception e) {
                    // An exception from the fetch, from storing, or from success() itself ends up
                    // here; batches stored before the failure stay stored.
                    getChannelEpgListener.error(e);
                }
            }
        };

        new Thread(task).start();

    }

    public interface GetChannelEpgListener {
        public void success();
        public void error(Exception e);
    }
}
