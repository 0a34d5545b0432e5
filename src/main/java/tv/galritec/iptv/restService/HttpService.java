/*
 * Performs HTTP GET and JSON POST requests with HttpURLConnection, in blocking and callback forms.
 * Every path goes through request, which sends an optional UTF-8 JSON body and fails on status 400
 * or more. It then decodes the body with the charset from Content-Type through charsetOf and
 * readAll. The asynchronous methods run request on a shared daemon thread pool and deliver success
 * or error through mainHandler.
 */
package tv.galritec.iptv.restService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Plain HTTP over HttpURLConnection. The asynchronous calls run on a background thread and answer
 * on the main looper, because callers build Handlers and touch views inside the callbacks. The
 * blocking jSonCall must be called off the main thread.
 */
public class HttpService
{
    /**
     * call uses success(String), the asynchronous jSonCall uses success(JSONObject), and both
     * report failures through error(String).
     */
    public interface httpResponse
    {
        void success(String response);

        void success(JSONObject response);

        void error(String error);
    }

    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 60000;

    /**
     * One cached pool is shared by all instances; its daemon threads do not keep the process alive
     * while requests are pending.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "HttpService");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Bound to the main looper whatever thread creates the instance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Context context;

    /**
     * Returns a new instance on every call; only the executor is shared.
     */
    public static HttpService initialize(Context context)
    {
        return new HttpService(context);
    }

    private HttpService(Context context)
    {
        this.context = context;
    }

    /**
     * GET of url; the whole body arrives as text in success(String).
     */
    public static void call(Context context, String url, httpResponse response)
    {
        initialize(context).call(url, response);
    }

    /**
     * GET of url; the whole body arrives as text in success(String), any failure (network, HTTP
     * status 400 or more) in error(String).
     */
    public void call(final String url, final httpResponse response)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // request runs on the pool thread, and only the callback is posted to the main
                    // thread.
                    postSuccess(response, request(url, null));
                }
                catch (Exception ex)
                {
                    postError(response, ex);
                }
            }
        });
    }

    /**
     * Blocking JSON call. The payload is POSTed as the JSON body when forcePost is true or when it
     * has at least one key; otherwise (false and an empty object) the call is a plain GET. The
     * body must parse as a JSON object.
     */
    public JSONObject jSonCall(Context context, String url, boolean forcePost, JSONObject payload) throws Exception
    {
        // The JSONObject constructor throws when the body is empty or a JSON array, and the caller
        // gets that exception.
        String body = request(url, usePost(forcePost, payload) ? payload.toString() : null);
        return new JSONObject(body);
    }

    /**
     * Asynchronous form of jSonCall: success(JSONObject) when the body parses as a JSON object,
     * error(String) otherwise.
     */
    public void jSonCall(Context context, final String url, boolean forcePost, JSONObject payload, final httpResponse response)
    {
        // The payload is turned into text on the caller's thread, so later changes to the object
        // do not reach the request.
        final String body = usePost(forcePost, payload) ? payload.toString() : null;
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final JSONObject json = new JSONObject(request(url, body));
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            response.success(json);
                        }
                    });
                }
                catch (Exception ex)
                {
                    postError(response, ex);
                }
            }
        });
    }

    private static boolean usePost(boolean forcePost, JSONObject payload)
    {
        // Example: forcePost false with {} gives a GET, and with {"a":1} gives a POST.
        return forcePost || (payload != null && payload.length() > 0);
    }

    private void postSuccess(final httpResponse response, final String body)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                response.success(body);
            }
        });
    }

    private void postError(final httpResponse response, Exception ex)
    {
        // Some exceptions have no message, so the class name, such as SocketTimeoutException,
        // keeps the error text non-null.
        final String message = (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getSimpleName();
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                response.error(message);
            }
        });
    }

    /**
     * GET when jsonBody is null, otherwise POST of jsonBody as application/json.
     */
    static String request(String url, String jsonBody) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            if (jsonBody != null)
            {
                // The bytes come first so their exact length can go to
                // setFixedLengthStreamingMode, which must be set before getOutputStream.
                byte[] out = jsonBody.getBytes(Charset.forName("UTF-8"));
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setFixedLengthStreamingMode(out.length);
                OutputStream os = connection.getOutputStream();
                try
                {
                    os.write(out);
                }
                finally
                {
                    os.close();
                }
            }

            int code = connection.getResponseCode();
            // Error statuses throw without reading the error body; the message carries the code
            // and reason phrase.
            if (code >= 400)
                throw new IOException("HTTP " + code + " " + (connection.getResponseMessage() != null ? connection.getResponseMessage() : ""));

            InputStream in = connection.getInputStream();
            try
            {
                // Example: text/xml; charset="ISO-8859-1" decodes as ISO-8859-1, while no charset,
                // or an unknown one, decodes as UTF-8.
                return readAll(in, charsetOf(connection.getContentType()));
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static Charset charsetOf(String contentType)
    {
        if (contentType != null)
        {
            for (String part : contentType.split(";"))
            {
                String p = part.trim();
                // Parameter names are compared ignoring case; the first charset parameter decides,
                // and an unusable name stops the search.
                if (p.toLowerCase().startsWith("charset="))
                {
                    try
                    {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    }
                    catch (Exception ex)
                    {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static String readAll(InputStream in, Charset charset) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1)
            bos.write(buffer, 0, len);
        // The whole body is buffered and decoded once, so multibyte characters split across reads
        // still decode correctly.
        return new String(bos.toByteArray(), charset);
    }
}
