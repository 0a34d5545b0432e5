/*
 * Downloads an EPG archive, gunzips it, parses it and saves the entries, showing each stage on one
 * progress dialog and reporting the outcome to a LoaderResponse. execute stores the response and
 * starts the chain, and each stage starts the next from its completion callback: the download
 * future calls endDownloadArchive, UnzipTask hands its file to endUnzip, and EpgSave ends in
 * setSuccess or setError. The activity, dialog and response are shared by every stage. Any failure
 * stops the chain at setError, and both endings first delete Utility's temp directory.
 */
package tv.galritec.iptv.services;

import android.app.Activity;
import android.os.AsyncTask;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.parser.type.EpgParse;
import tv.galritec.iptv.restService.EpgArchiveDownloader;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

public class EpgLoader
{
    Activity activity = null;
    IPTVProgressDialog progress = null;
    Future<File> downloading = null;
    ArrayList<String> urls = null;
    LoaderResponse response = null;

    public EpgLoader(Activity act, IPTVProgressDialog progress, ArrayList<String> urls)
    {
        this.activity = act;
        // A null dialog is replaced by one built for the activity, so later stages can call
        // progress without null checks.
        this.progress = ((progress == null) ? new IPTVProgressDialog(this.activity) : progress);
        this.urls = urls;
    }

    public void execute(LoaderResponse response)
    {
        // Stored before the download starts because every success and error path reports through
        // it, including a synchronous failure inside beginDownloadArchive.
        this.response = response;
        beginDownloadArchive();
    }

    private void beginDownloadArchive()
    {
        try
        {
            EpgArchiveDownloader loader = new EpgArchiveDownloader(this.activity, this.urls, new EndDownloadCallback());

            progress.show(R.string.DOWNLOAD_EPG);
            // The first argument is the current time in milliseconds as a decimal string, and the
            // dialog is passed to the download as well.
            loader.downloadAsync(String.valueOf(new Date().getTime()), this.progress);
        }
        catch (Exception e)
        {
            setError(R.string.SOMETHING_WENT_WRONG);
        }
    }

    private void endDownloadArchive(Exception e, File file)
    {
        try
        {
            // A download error passes its message as the error code, or an empty string when the
            // exception has none. Otherwise the file goes on to decompression.
            if (e != null)
                setError(R.string.SOMETHING_WENT_WRONG, (e.getMessage() != null) ? e.getMessage() : "");
            else
                beginUnzip(file);
        }
        catch (Exception ex)
        {
            setError(R.string.SOMETHING_WENT_WRONG);
        }
    }

    private void beginUnzip(File file)
    {
        try
        {
            progress.show(R.string.DECOMPRESS_ARCHIVE);

            // Decompression runs on an AsyncTask worker, and onPostExecute brings the result back
            // to the main thread through endUnzip.
            new UnzipTask().execute(file);
        }
        catch (Exception e)
        {
            setError(R.string.SOMETHING_WENT_WRONG);
        }
    }

    private void endUnzip(File file)
    {
        try
        {
            // A null file means UnzipTask caught an exception. That exception is not carried over,
            // so only the generic message is reported.
            if (file != null)
                beginParseEpgFile(file);
            else
                setError(R.string.SOMETHING_WENT_WRONG);
        }
        catch (Exception e)
        {
            setError(R.string.SOMETHING_WENT_WRONG);
        }
    }

    private void beginParseEpgFile(File file)
    {
        try
        {
            progress.show(R.string.CREATE_EPG_DB);

            new EpgSave().execute(file);
        }
        catch (Exception e)
        {
            setError(R.string.SOMETHING_WENT_WRONG);
        }
    }

    /**
     * Runs on both success and error, before the dialog and response are updated. A failure here
     * is swallowed so the result is still reported.
     */
    private void clearAll()
    {
        try
        {
            Utility.deleteTempDir(this.activity);
        }
        catch(Exception ex) { }
    }

    private void setSuccess()
    {
        clearAll();

        this.progress.success();

        this.response.isSuccess(this.getClass());
    }

    private void setError(int resMessage, String errCode)
    {
        clearAll();

        this.progress.error(resMessage, errCode);

        // The response receives only the resource text. errCode appears in the dialog and is not
        // passed on.
        this.response.isError(this.getClass(), this.activity.getString(resMessage));
    }

    private void setError(int resMessage)
    {
        clearAll();

        this.progress.error(resMessage);

        this.response.isError(this.getClass(), this.activity.getString(resMessage));
    }

    private class UnzipTask extends AsyncTask<File, Void, File>
    {
        @Override
        protected File doInBackground(File... files)
        {
            // Copies in 1024-byte chunks. read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buffer = new byte[1024];
            FileInputStream fin = null;
            GZIPInputStream gin = null;
            FileOutputStream out = null;

            try
            {
                File fileDecompressed = Utility.createTempFile(EpgLoader.this.activity);

                fin = new FileInputStream(files[0]);
                gin = new GZIPInputStream(fin);
                out = new FileOutputStream(fileDecompressed);

                int len = 0;
                while ((len = gin.read(buffer)) > 0)
                {
                    out.write(buffer, 0, len);
                }
                // Closing here flushes the output before the file is returned. The finally block
                // closes the streams again, and any error from that second close is ignored.
                try {
                    gin.close();
                    out.close();
                } catch (Exception ex) {}

                return fileDecompressed;
            }
            catch(IOException ex)
            {

            }
            catch(Exception ex)
            {

            }
            finally
            {
                try {
                    // The file stream is closed on its own too, since a gzip stream that failed to
                    // open does not hold it.
                    if (fin != null)
                        fin.close();
                    if (gin != null)
                        gin.close();
                    if (out != null)
                        out.close();
                } catch (Exception ex) {}
            }

            // Reached only after a caught exception, since a successful try returns earlier. The
            // null tells endUnzip that this stage failed.
            return null;
        }

        @Override
        protected void onPostExecute(File file)
        {
            endUnzip(file);
        }
    }

    private class EpgSave extends AsyncTask<File, Float, Exception>
    {
        /**
         * Holds the number of parsed entries, passed to setProgress alongside the running count.
         */
        float total = 0;

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Exception doInBackground(File... files)
        {
            try
            {
                EpgParse parse = new EpgParse();

                List epgList = parse.parse(files[0]);

                total = epgList.size();

                // This listener keeps its own running total, which shadows the outer field. Each
                // call adds its size, so calls with 500 and then 300 publish 500 and then 800.
                EpgManager.OnAddProgress addProgress = new EpgManager.OnAddProgress()
                {
                    float total = 0;

                    @Override
                    public void progress(int size)
                    {
                        total += size;
                        // publishProgress hands the value to onProgressUpdate on the main thread,
                        // where the dialog is updated.
                        publishProgress(total);
                    }
                };

                EpgManager.addAll(activity, epgList, addProgress);
            }
            catch (Exception ex)
            {
                return ex;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(final Float... values)
        {
            // values[0] is the running count added so far, and total is the parsed entry count.
            EpgLoader.this.progress.setProgress(total, values[0]);
        }

        @Override
        protected void onPostExecute(Exception ex)
        {
            // The exception's text is dropped, so only the generic message reaches the dialog and
            // the response.
            if (ex != null)
            {
                EpgLoader.this.setError(R.string.SOMETHING_WENT_WRONG);
            }
            else
                setSuccess();
        }
    }

    /**
     * Bridges the download future's completion to endDownloadArchive. e is non-null when the
     * download failed.
     */
    private class EndDownloadCallback implements FutureCallback<File>
    {
        @Override
        public void onCompleted(Exception e, File file)
        {
            endDownloadArchive(e, file);
        }
    }
}
