/*
 * Sends one batch of channels to the EPG API and turns the answer into one GetEpgEvent2Param per
 * answered channel. getEpgEvent2 builds the JSON request from each ZChannel's name, id and
 * service, then makes a blocking POST through HttpService.jSonCall. findSent matches each answered
 * channel back to a sent one, which fills in a missing alias or channel id. Events are copied into
 * ZEpg objects and sorted by start time.
 */
package tv.galritec.iptv.restService;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZEpg;

/**
 * Client of the EPG API at R.string.epg_api_url. One blocking call per batch of channels:
 *
 * <pre>
 * POST {epg_api_url}/epg/events   Content-Type: application/json
 * {"lang":"it","start":1765843200000,"stop":1765886400000,
 *  "channels":[{"name":"Rai 1","channelId":"rai1.it","service":"1:0:1:D49:1450:13E:820000:0:0:0:"}]}
 *
 * 200 {"channels":[{"channelId":"Rai1.it","alias":"Rai 1",
 *      "events":[{"start":1765843200000,"stop":1765846800000,"title":"..","subtitle":"..","desc":".."}]}]}
 * </pre>
 *
 * Times are epoch milliseconds; "channelId" and "service" are sent only when the channel has
 * them. "alias" echoes the name as sent.
 */
public class EpgApiService
{
    /**
     * context is handed to HttpService on each request; url is the base read from resources in
     * instance.
     */
    Context context;
    String url;

    public static class GetEpgEvent2Param
    {
        /** The EPG channel id, stored into ZCHANNEL.ZCHANNELID by the caller. */
        public String channelId;
        /** The channel name as sent, matched case-insensitively with ZNAME. */
        public String alias;
        /** Programmes sorted by start, ZCHANNELID = channelId lower-cased; never null. */
        public List<ZEpg> zepgs = new ArrayList<>();
    }

    /**
     * Returns a new object on every call and reads the base URL from resources each time.
     */
    public static synchronized EpgApiService instance(Context context)
    {
        String url = context.getResources().getString(R.string.epg_api_url);
        return new EpgApiService(context, url);
    }

    private EpgApiService(Context context, String url)
    {
        this.context = context;
        this.url = url;
    }

    /**
     * Blocking; call it off the main thread. An empty channel list gives an empty result without
     * a request. Answers without a usable channel id are left out.
     */
    public List<GetEpgEvent2Param> getEpgEvent2(ArrayList<ZChannel> channels, String lang, long start, long stop) throws Exception
    {
        List<GetEpgEvent2Param> result = new ArrayList<>();
        if (channels == null || channels.isEmpty())
            return result;

        JSONArray jsChannels = new JSONArray();
        for (ZChannel channel : channels)
        {
            JSONObject jsChannel = new JSONObject();
            // name is always sent, as an empty string when ZNAME is null, so every entry has at
            // least one key for matching.
            jsChannel.put("name", channel.ZNAME != null ? channel.ZNAME : "");
            if (channel.ZCHANNELID != null && channel.ZCHANNELID.length() > 0)
                jsChannel.put("channelId", channel.ZCHANNELID);
            if (channel.ZSERVICE != null && channel.ZSERVICE.length() > 0)
                jsChannel.put("service", channel.ZSERVICE);
            jsChannels.put(jsChannel);
        }

        JSONObject request = new JSONObject();
        request.put("lang", lang != null ? lang : "");
        request.put("start", start);
        request.put("stop", stop);
        request.put("channels", jsChannels);

        // Drops a single trailing slash, so a base ending in / still gives base/epg/events.
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        // forcePost makes this a POST. Network failures, HTTP 400 or more, and a body that is not
        // a JSON object all propagate to the caller.
        JSONObject response = HttpService.initialize(context).jSonCall(context, base + "/epg/events", true, request);

        // An answer without a channels array gives an empty result rather than an error.
        JSONArray jsResult = response.optJSONArray("channels");
        if (jsResult == null)
            return result;

        for (int i = 0; i < jsResult.length(); i++)
        {
            JSONObject jsItem = jsResult.optJSONObject(i);
            if (jsItem == null)
                continue;

            String alias = jsItem.optString("alias", "");
            String channelId = jsItem.optString("channelId", "");
            // Example: an answer with alias "Rai 1" and no channelId finds the sent channel named
            // "rai 1" and takes its ZCHANNELID; if that channel has none either, the answer is
            // skipped.
            ZChannel sent = findSent(channels, alias, channelId);
            if (alias.length() == 0 && sent != null && sent.ZNAME != null)
                alias = sent.ZNAME;
            if (channelId.length() == 0 && sent != null && sent.ZCHANNELID != null)
                channelId = sent.ZCHANNELID;
            if (channelId.length() == 0)
                continue;

            GetEpgEvent2Param param = new GetEpgEvent2Param();
            param.channelId = channelId;
            param.alias = alias;

            JSONArray jsEvents = jsItem.optJSONArray("events");
            if (jsEvents != null)
            {
                for (int e = 0; e < jsEvents.length(); e++)
                {
                    JSONObject jsEvent = jsEvents.optJSONObject(e);
                    // Events missing start or stop are skipped; getLong throws when either is
                    // present but not a number, and that ends the whole call.
                    if (jsEvent == null || !jsEvent.has("start") || !jsEvent.has("stop"))
                        continue;
                    ZEpg epg = new ZEpg();
                    // Lower-cased with the default locale, while param.channelId keeps the case
                    // the API returned.
                    epg.ZCHANNELID = channelId.toLowerCase();
                    epg.ZSTART = jsEvent.getLong("start");
                    epg.ZSTOP = jsEvent.getLong("stop");
                    epg.ZTITLE = optText(jsEvent, "title");
                    epg.ZSUBTITLE = optText(jsEvent, "subtitle");
                    epg.ZDESC = optText(jsEvent, "desc");
                    param.zepgs.add(epg);
                }
            }
            // Sorting here gives callers programmes in time order whatever order the API returns
            // them in.
            Collections.sort(param.zepgs, new Comparator<ZEpg>()
            {
                @Override
                public int compare(ZEpg a, ZEpg b)
                {
                    return a.ZSTART.compareTo(b.ZSTART);
                }
            });

            result.add(param);
        }

        return result;
    }

    /**
     * The requested channel an answer belongs to: by name, then by channel id, ignoring case.
     */
    private static ZChannel findSent(ArrayList<ZChannel> channels, String alias, String channelId)
    {
        // Name matching runs over all channels before any id matching, so a name hit wins even
        // when another channel has the same id.
        for (ZChannel channel : channels)
            if (alias.length() > 0 && channel.ZNAME != null && channel.ZNAME.equalsIgnoreCase(alias))
                return channel;
        for (ZChannel channel : channels)
            if (channelId.length() > 0 && channel.ZCHANNELID != null && channel.ZCHANNELID.equalsIgnoreCase(channelId))
                return channel;
        return null;
    }

    private static String optText(JSONObject object, String key)
    {
        // isNull is true both for a missing key and for JSON null, so both give null instead of
        // the text "null".
        if (object.isNull(key))
            return null;
        return object.optString(key, null);
    }
}
