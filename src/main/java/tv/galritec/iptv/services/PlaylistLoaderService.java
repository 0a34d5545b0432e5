/*
 * Loads a playlist from its ZURL, fetches a channel list, then hands both to PlaylistManager to
 * parse and save, showing progress on one dialog. The HTTP callback starts the channel call, whose
 * callback starts the parse. The parse result comes back as Handler messages to MyHandler, which
 * updates the dialog and tells the response. A failed channel call still goes on, with a null
 * list. execute must run first, since every error path reports through the stored response.
 */
package tv.galritec.iptv.services;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.GoogleAnalyticsManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.restService.HttpService;
import tv.galritec.iptv.restService.RytecChannels;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

public class PlaylistLoaderService
{
    Activity activity = null;
    ZPlayList zPlayList = null;
    PlaylistLoaderResponse response = null;
    IPTVProgressDialog progress = null;
    ZPlayList.PLAYLIST_TYPE type;

    public PlaylistLoaderService(Activity act, IPTVProgressDialog progress, ZPlayList playlist, ZPlayList.PLAYLIST_TYPE type)
    {
        this.activity = act;
        this.zPlayList = playlist;
        this.type = type;
        // A null dialog is replaced by one built for the activity, so every later step can use
        // progress directly.
        this.progress = ((progress == null) ? new IPTVProgressDialog(act) : progress);
    }

    public void execute(PlaylistLoaderResponse response)
    {
        // Set before playlistCall because every success and error path, including a synchronous
        // failure, reports through it.
        this.response = response;

        playlistCall();
    }

    private void playlistCall()
    {
        try
        {
            this.progress.show(R.string.LOADING);

            final PlaylistLoaderService me = this;

            HttpService.httpResponse res = new HttpService.httpResponse()
            {
                @Override
                public void success(String response)
                {
                    rytecChannelCall(response);
                }

                // Only the string variant continues the chain. A JSON result is ignored, and
                // neither response method is called for it.
                @Override
                public void success(JSONObject response) {}

                @Override
                public void error(String errMessage)
                {
                    // The dialog shows the error, then the HTTP error is passed to the response.
                    me.progress.error(R.string.SOMETHING_WENT_WRONG);

                    me.setError(errMessage);
                }
            };

            // The playlist's ZURL is fetched, and the result arrives in res.
            HttpService.call(this.activity, this.zPlayList.ZURL, res);

        }
        catch (Exception ex)
        {
            // A synchronous failure reports an empty error code, while the HTTP error path passes
            // on its message.
            this.progress.error(R.string.SOMETHING_WENT_WRONG);

            setError("");
        }
    }

    private void playlistLoading(String content, List<RytecChannels.Info> rytecChannels)
    {
        try
        {
            // A new handler is made for each load. It receives the messages posted by
            // PlaylistManager.AddAsync and reports the final result.
            MyHandler handler = new MyHandler(this.response, this.activity, this.progress, this.zPlayList);

            this.progress.setMessage(R.string.PARSING_PLAYLIST);

            PlaylistManager.AddAsync(this.activity, handler, this.zPlayList, this.type, rytecChannels, content);
        }
        catch (Exception ex)
        {
            // Here the dialog gets a literal string instead of a resource id, and the response
            // gets an empty code.
            this.progress.error("Si e' verificato un errore");

            setError("");
        }
    }

    private void rytecChannelCall(final String content)
    {
        final PlaylistLoaderService me = this;

        RytecChannels.Response callback = new RytecChannels.Response()
        {
            @Override
            public void success(List<RytecChannels.Info> rytecChannels)
            {
                try
                {
                    PlaylistLoaderService.this.playlistLoading(content, rytecChannels);
                }
                catch (Exception e1)
                {
                    PlaylistLoaderService.this.progress.error("Si e' verificato un errore");

                    // Passes on the exception's message, or an empty string when it has none.
                    me.setError((e1.getMessage() != null) ? e1.getMessage() : "");
                }
            }

            @Override
            public void error(String message)
            {
                // A failed channel lookup does not stop the load: the playlist is parsed with a
                // null channel list.
                success(null);
            }
        };

        try
        {
            RytecChannels.instance(this.activity).call(callback);
        }
        catch (Exception e)
        {
            this.progress.error("Si e' verificato un errore");

            setError("");
        }

    }

    /**
     * Only tells the response. Each caller updates the dialog itself before calling this.
     */
    private void setError(String errCode)
    {
        this.response.isError(errCode);
    }


    /**
     * Uses weak references so a queued message does not keep the activity, dialog or playlist
     * reachable. get() returns null once they are collected. The response is held strongly: the
     * caller may keep no other reference to it.
     */
    private static class MyHandler extends Handler
    {
        private WeakReference<IPTVProgressDialog> progress = null;
        private WeakReference<ZPlayList> zPlayList = null;
        private WeakReference<Activity> act = null;
        private PlaylistLoaderResponse response = null;

        public MyHandler(PlaylistLoaderResponse response, Activity act, IPTVProgressDialog progress, ZPlayList zPlayList)
        {
            this.zPlayList = new WeakReference<>(zPlayList);
            this.progress = new WeakReference<>(progress);
            this.act = new WeakReference<>(act);
            this.response = response;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.getData().getBoolean("progress_status", false)) return; // parser progress, not the result
            // A message without a SUCCESS flag counts as a failure.
            if (msg.getData().getBoolean("SUCCESS", false) == false)
            {
                // On failure the dialog shows the error and the response is told, with no text.
                progress.get().error(R.string.SOMETHING_WENT_WRONG);

                response.isError("");
            }
            else
            {
                // Sends a "LoadFile"/"m3u" event carrying the playlist URL before the dialog
                // changes.
                GoogleAnalyticsManager.sendEvent(this.act.get(), "LoadFile", "m3u", this.zPlayList.get().ZURL);

                // The listener is registered before success() is called. When it runs, it waits
                // one second, closes the dialog, then tells the response.
                progress.get().setOnProgressResult(new IPTVProgressDialog.OnProgressResult()
                {
                    @Override
                    public void onResult()
                    {
                        try
                        {
                            Thread.sleep(1000);

                            progress.get().dismiss();

                            response.isSuccess();
                        }
                        catch (Exception ex) {}
                    }
                });

                progress.get().success();
            }
        }
    }
}
