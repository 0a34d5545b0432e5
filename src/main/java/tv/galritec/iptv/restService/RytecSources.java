/*
 * Fetches an XML list of sources from a URL kept in a string resource and turns it into
 * description-and-URL entries handed to a callback. call passes the URL to HttpService with a
 * listener. On a text reply the listener runs parse, which drops bytes before the first '<' and
 * feeds a pull parser. readDoc then walks the parser events and collects each qualifying source. A
 * parse failure reaches rsError as a localized generic message, while a transport error passes its
 * own text through.
 */
package tv.galritec.iptv.restService;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.galritec.iptv.R;

public class RytecSources
{
    String url = "";

    Context context;

    /**
     * Callback for call: rsSuccess receives the parsed entries and rsError receives a displayable
     * message.
     */
    public interface RSResponse
    {
        void rsSuccess(List<RSInfo> rsInfo);

        void rsError(String msg);
    }

    /**
     * One source entry. urls is the same list object that readDoc filled, and add appends to it.
     */
    public class RSInfo
    {
        private String description;
        private ArrayList<String> urls;

        public RSInfo(String description, ArrayList<String> urls)
        {
            this.description = description;
            this.urls = urls;
        }

        public void add(String url)
        {
            this.urls.add(url);
        }

        public String getDescription()
        {
            return description;
        }

        public ArrayList<String> getUrls()
        {
            return urls;
        }
    }

    /**
     * Returns a fresh instance on every call, not a shared one, with the list URL read from
     * resources.
     */
    public static synchronized RytecSources instance(Context context)
    {
        String url = context.getResources().getString(R.string.rytec_sources);
        return new RytecSources(context, url);
    }

    private RytecSources(Context context, String url)
    {
        this.context = context;
        this.url = url;
    }

    /**
     * Returns at once; the result arrives later through theResponse from HttpService's listener.
     */
    public void call(final RSResponse theResponse)
    {
        HttpService.httpResponse responseSource = new HttpService.httpResponse()
        {
            @Override
            public void success(String response)
            {
                try
                {
                    // Any exception from parse, such as malformed XML, is caught here and reported
                    // as rsError rather than escaping the listener.
                    theResponse.rsSuccess(parse(response));
                }
                catch (Exception ex)
                {
                    theResponse.rsError(context.getString(R.string.SOMETHING_WENT_WRONG));

                }
            }

            // JSON replies are ignored; only the text reply path parses anything.
            @Override
            public void success(JSONObject object) {}

            @Override
            public void error(String error)
            {
                theResponse.rsError(error);
            }
        };

        HttpService hs = HttpService.initialize(context);
        hs.call(url, responseSource);
    }

    // We don't use namespaces
    private static final String ns = null;
    /**
     * Only source elements whose type attribute equals GEN_XMLTV contribute text; the description
     * and url names are the child elements read inside them.
     */
    final String TAG_SOURCE = "source";
    final String ATTR_TYPE = "type";
    final String GEN_XMLTV = "gen_xmltv";

    final String TAG_DESCRIPTION = "description";
    final String TAG_URL = "url";

    /**
     * Returns a raw List whose elements are RSInfo objects built by readDoc.
     */
    private List parse(String content) throws XmlPullParserException, IOException
    {
        InputStream in = null;

        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            in = new ByteArrayInputStream(content.getBytes(Charset.forName("UTF-8")));
            // Skip anything before the first '<'
            int read = 0;
            // Counts the bytes before the first '<', such as leading whitespace, so the parser
            // starts at markup; for "\n\n<sources>" read ends at 2.
            int c;
            while ((c = in.read()) != '<' && c != -1)
                read++;
            // No mark was set on the ByteArrayInputStream, so reset goes back to the start, and
            // skip then drops the counted bytes; with no '<' at all, read equals the whole length
            // and the parser gets empty input.
            in.reset();
            if (read > 0)
                in.skip(read);
            parser.setInput(in, ns);

            // Moves to the first start tag, so readDoc begins at a START_TAG event.
            parser.nextTag();
            return readDoc(parser);
        }
        finally
        {
            if (in != null)
                in.close();
        }
    }

    /**
     * Walks events with four pieces of state (lastTag, type, description, urls), filling them
     * while inside a source and committing an RSInfo at its end tag.
     */
    private List readDoc(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        List rsInfo = new ArrayList();
        ArrayList<String> urls = new ArrayList<String>();
        String lastTag = "";
        String type = "";
        String description = "";

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Remembers the open element so the following TEXT event knows whether it belongs
                // to description or url.
                lastTag = parser.getName();
                if (lastTag != null && lastTag.equals(TAG_SOURCE))
                    type = parser.getAttributeValue(null, ATTR_TYPE);
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                String name = parser.getName();
                if (name != null && name.equals(TAG_SOURCE))
                {
                    // A source is kept only when it has a nonempty description and at least one
                    // url; any other source is dropped silently.
                    if (description.length() > 0)
                    {
                        if (urls.size() > 0)
                            rsInfo.add(new RSInfo(description, urls));
                    }

                    // Resets per source so values never leak into the next one; a new list is
                    // required because the stored RSInfo still holds the old one.
                    description = "";
                    type = "";
                    urls = new ArrayList<>();
                }
                // Clearing lastTag on every end tag stops whitespace text between elements from
                // overwriting description or adding blank urls.
                lastTag = "";
            }
            else if (eventType == XmlPullParser.TEXT && GEN_XMLTV.equals(type) && lastTag != null)
            {
                // A later description element replaces an earlier one, and each url text becomes
                // its own entry.
                if (lastTag.equals(TAG_DESCRIPTION))
                    description = parser.getText();
                else if (lastTag.equals(TAG_URL))
                    urls.add(parser.getText());
            }

            eventType = parser.next();
        }

        return rsInfo;
    }
}
