/*
 * Fetches a list of Rytec sources and saves it through RytecSourcesManager, showing progress on a
 * dialog and reporting to a LoaderResponse with this class as the sender. The fetch callback
 * starts the save, and the save's result arrives as a Handler message in MyHandler. Every error
 * path shows the generic message in the dialog before telling the response.
 */
package tv.galritec.iptv.services;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.RytecSourcesManager;
import tv.galritec.iptv.restService.RytecSources;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

public class RytecSourcesLoaderService
{
    LoaderResponse response = null;
    Activity activity = null;
    IPTVProgressDialog progress = null;

    public RytecSourcesLoaderService(Activity act, IPTVProgressDialog progress)
    {
        this.activity = act;
        // A null dialog is replaced by one built for the activity, so every later step can use
        // progress directly.
        this.progress = ((progress == null) ? new IPTVProgressDialog(act) : progress);
    }

    public void execute(LoaderResponse response)
    {
        // Set before the remote call because every success and error path reports through it.
        this.response = response;
        remoteBeginCall();
    }

    private void remoteBeginCall()
    {
        try
        {
            progress.show(R.string.LOADING);

            final RytecSourcesLoaderService me = this;

            RytecSources.RSResponse callback = new RytecSources.RSResponse()
            {
                @Override
                public void rsSuccess(List<RytecSources.RSInfo> rytecSources)
                {
                    try
                    {
                        rytecSourceSave(rytecSources);
                    }
                    catch (Exception ex)
                    {
                        // A failure while starting the save reports the generic resource message.
                        me.setError(R.string.SOMETHING_WENT_WRONG);
                    }
                }

                @Override
                public void rsError(String msg)
                {
                    // The source's message goes to the response as it is, while the dialog shows
                    // the generic text.
                    me.setError(msg);
                }
            };

            RytecSources instance = RytecSources.instance(this.activity);

            instance.call(callback);
        }
        catch (Exception ex)
        {
            setError(R.string.SOMETHING_WENT_WRONG);
        }
    }

    private void rytecSourceSave(List<RytecSources.RSInfo> list)
    {
        try
        {
            // The loader's class goes to the handler so the final result names the same sender as
            // setError does.
            MyHandler handler = new MyHandler(this.getClass(), this.response, this.activity, this.progress);

            RytecSourcesManager.AddAsync(this.activity, handler, list);
        }
        catch (Exception ex)
        {
            setError(R.string.SOMETHING_WENT_WRONG);
        }
    }

    /**
     * The dialog shows the generic error, then the response gets the message.
     */
    private void setError(int resMessage)
    {
        this.progress.error(R.string.SOMETHING_WENT_WRONG);
        this.response.isError(this.getClass(), this.activity.getString(resMessage));
    }

    private void setError(String message)
    {
        this.progress.error(R.string.SOMETHING_WENT_WRONG);
        this.response.isError(this.getClass(), message);
    }

    /**
     * Weak references keep a queued message from retaining the activity or the dialog. get()
     * returns null once they are collected. The response is held strongly: the caller may keep no
     * other reference to it.
     */
    private static class MyHandler extends Handler
    {
        private WeakReference<IPTVProgressDialog> progress = null;
        private WeakReference<Activity> act = null;
        private LoaderResponse response = null;
        /**
         * Holds the class passed as cls, which goes back to the response as the sender.
         */
        private WeakReference<Class> rytecClass = null;

        public MyHandler(Class cls, LoaderResponse response, Activity act, IPTVProgressDialog progress)
        {
            this.progress = new WeakReference<>(progress);
            this.act = new WeakReference<>(act);
            this.response = response;
            this.rytecClass = new WeakReference<>(cls);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // A message without a SUCCESS flag counts as a failure. With no progress check, every
            // message ends in a call to the response.
            if (msg.getData().getBoolean("SUCCESS", false) == false)
            {
                progress.get().error(R.string.SOMETHING_WENT_WRONG);
                // The error text is looked up in the activity's resources, so a collected activity
                // makes this line throw.
                this.response.isError(this.rytecClass.get(), this.act.get().getString(R.string.SOMETHING_WENT_WRONG));
            }
            else
            {
                // The dialog shows the result, then closes; a response may set its own listener.
                final IPTVProgressDialog dialog = progress.get();
                dialog.setOnProgressResult(new IPTVProgressDialog.OnProgressResult()
                {
                    @Override
                    public void onResult()
                    {
                        dialog.dismiss();
                    }
                });
                dialog.success();
                // isSuccess is called right after success(), without waiting for the dialog's
                // listener to run.
                this.response.isSuccess(this.rytecClass.get());
            }
        }
    }


}
