/*
 * Fetches an EPG archive on its own thread and reports back through a FutureCallback on the main
 * looper. downloadAsync tries the URLs in list order and calls download for each until one
 * succeeds. Each failure deletes the partial file and is kept as the latest error, and finish
 * posts either the file or that last exception. download streams the HTTP body to disk and posts
 * whole-percent updates through postProgress.
 */
package tv.galritec.iptv.restService;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.future.FutureCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

/**
 * Downloads an EPG archive, trying the mirror URLs in turn, into the cache's temporary folder
 * (the one Utility.deleteTempDir removes). The callback runs once, on the main thread, with the
 * file or with the last failure.
 */
public class EpgArchiveDownloader
{
    /**
     * Milliseconds, for the connection and for each read.
     */
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 60000;

    private final Activity activity;
    private final ArrayList<String> urls;
    private final FutureCallback<File> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EpgArchiveDownloader(Activity activity, ArrayList<String> urls, FutureCallback<File> callback)
    {
        this.activity = activity;
        // A null list becomes empty, so downloadAsync reports the "No EPG URL" failure instead of
        // throwing.
        this.urls = (urls != null) ? urls : new ArrayList<String>();
        this.callback = callback;
    }

    /**
     * Saves the archive as fileName; the dialog, when given, shows the percentage while the size is
     * known.
     */
    public void downloadAsync(final String fileName, final IPTVProgressDialog progress)
    {
        // Resolved on the calling thread; every URL writes to the same file name here, overwriting
        // any earlier copy.
        final File dir = new File(activity.getCacheDir(), "tmp");

        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The failure reported when every entry is null or blank.
                Exception last = new IOException("No EPG URL");
                for (String url : urls)
                {
                    if (url == null || url.trim().length() == 0)
                        continue;
                    File file = new File(dir, fileName);
                    try
                    {
                        // The folder is checked again for each URL, and a failure to create it
                        // counts as that URL's failure.
                        if (!dir.exists() && !dir.mkdirs())
                            throw new IOException("Cannot create " + dir);
                        download(url.trim(), file, progress);
                        finish(null, file);
                        return;
                    }
                    catch (Exception ex)
                    {
                        // Removes a partial download, so the next URL starts with no file.
                        file.delete();
                        last = ex;
                    }
                }
                finish(last, null);
            }
        }, "EpgArchiveDownloader");
        t.start();
    }

    private void finish(final Exception e, final File file)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onCompleted(e, file);
            }
        });
    }

    private void download(String url, File file, IPTVProgressDialog progress) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int code = connection.getResponseCode();
            if (code >= 400)
                throw new IOException("HTTP " + code + " " + url);

            // -1 when the server gives no length, which turns the percentage updates off.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try
            {
                byte[] buffer = new byte[16384];
                long done = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, len);
                    done += len;
                    if (progress != null && total > 0)
                    {
                        // Example: 8 MB done of 32 MB gives 25; an update is posted only when the
                        // whole percent changes, not for every 16 KB buffer.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent)
                        {
                            lastPercent = percent;
                            postProgress(progress, percent);
                        }
                    }
                }
            }
            finally
            {
                // The nested finally still closes out when closing in throws.
                try
                {
                    in.close();
                }
                finally
                {
                    out.close();
                }
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    private void postProgress(final IPTVProgressDialog progress, final float percent)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the main thread; any exception from setProgress is swallowed.
                try
                {
                    progress.setProgress(percent);
                }
                catch (Exception ex)
                {
                    // the dialog is not shown (yet): nothing to update
                }
            }
        });
    }
}
