/*
 * Downloads an XML channel list through HttpService and turns each channel element into an Info
 * holding its trimmed id attribute and its trimmed text. call wraps the caller's Response in an
 * HttpService callback. A string result goes through parse, and the caller gets either the list or
 * one generic error text. HttpService errors are passed on unchanged. Each object keeps the
 * Context and url it was built with.
 */
package tv.galritec.iptv.restService;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.galritec.iptv.R;

/**
 * Fetches the Rytec channel list named by R.string.rytec_channels_url, an XML document of
 * entries like {@code <channel id="Rai1.it">1:0:1:D49:1450:13E:820000:0:0:0:</channel>}, and
 * reduces it to channel id and service reference pairs. Both callbacks run on the main thread.
 */
public class RytecChannels
{
    String url = "";

    Context context;

    public interface Response
    {
        void success(List<Info> rytecChannels);

        void error(String message);
    }

    public static class Info
    {
        private final String channelId;
        private final String service;

        public Info(String channelId, String service)
        {
            this.channelId = channelId;
            this.service = service;
        }

        public String getChannelId()
        {
            return channelId;
        }

        public String getService()
        {
            return service;
        }
    }

    /**
     * Reads the url from resources on every call and returns a new object, so two calls never
     * share an instance.
     */
    public static synchronized RytecChannels instance(Context context)
    {
        String url = context.getResources().getString(R.string.rytec_channels_url);
        return new RytecChannels(context, url);
    }

    private RytecChannels(Context context, String url)
    {
        this.context = context;
        this.url = url;
    }

    /**
     * Returns at once; the caller's Response is reached later, once per string result or error
     * that HttpService reports. The JSONObject success overload has an empty body, so a result
     * delivered that way reaches neither of the caller's methods.
     */
    public void call(final Response theResponse)
    {
        HttpService.httpResponse responseChannels = new HttpService.httpResponse()
        {
            @Override
            public void success(String response)
            {
                List<Info> infos;
                try
                {
                    // Any exception from parse, such as malformed XML or content with no '<' at
                    // all, becomes the localized SOMETHING_WENT_WRONG text. The return keeps
                    // success from also being called.
                    infos = parse(response);
                }
                catch (Exception ex)
                {
                    theResponse.error(context.getString(R.string.SOMETHING_WENT_WRONG));
                    return;
                }
                theResponse.success(infos);
            }

            @Override
            public void success(JSONObject object) {}

            @Override
            public void error(String error)
            {
                theResponse.error(error);
            }
        };

        HttpService.initialize(context).call(url, responseChannels);
    }

    static final String TAG_CHANNEL = "channel";
    static final String ATTR_ID = "id";

    /**
     * Text before the first '<' is skipped. Entries with an empty id or an empty service are left
     * out.
     */
    private List<Info> parse(String content) throws XmlPullParserException, IOException
    {
        // For content "  <channels>…", start is 2 and parsing begins at the tag. Content with no
        // '<' throws here, which call turns into the generic error.
        int start = content.indexOf('<');
        if (start < 0)
            throw new XmlPullParserException("No XML content");

        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName gives the raw tag name, and getAttributeValue(null, "id")
        // matches a plain id attribute.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(content.substring(start)));

        List<Info> infos = new ArrayList<>();
        // channelId is also the "inside a channel" flag. It is non-null only between a channel
        // start tag and its end tag, so text between elements is never collected.
        String channelId = null;
        StringBuilder service = new StringBuilder();

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG && TAG_CHANNEL.equals(parser.getName()))
            {
                // A channel with no id attribute leaves channelId null. Its text is then ignored,
                // and the entry is dropped at the end tag because its id is empty.
                channelId = parser.getAttributeValue(null, ATTR_ID);
                service.setLength(0);
            }
            else if (eventType == XmlPullParser.TEXT && channelId != null)
            {
                // Appended rather than assigned, so text that arrives in more than one TEXT event
                // inside the element is kept whole.
                service.append(parser.getText());
            }
            else if (eventType == XmlPullParser.END_TAG && TAG_CHANNEL.equals(parser.getName()))
            {
                // Example: <channel id=" X "> abc </channel> yields Info("X", "abc"), while an
                // element whose text is only whitespace is left out.
                String id = (channelId != null) ? channelId.trim() : "";
                String ref = service.toString().trim();
                if (id.length() > 0 && ref.length() > 0)
                    infos.add(new Info(id, ref));
                // Reset so that text after this element and before the next channel start tag
                // belongs to no channel.
                channelId = null;
                service.setLength(0);
            }
            eventType = parser.next();
        }

        return infos;
    }
}
