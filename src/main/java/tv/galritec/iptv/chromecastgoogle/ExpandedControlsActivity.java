/*
 * Cast controller screen that shows a channel's title and description, can shrink into
 * picture-in-picture, and retunes the cast receiver when a ZChannel event arrives. onCreate binds
 * the layout, shows the intent's extras, takes the shared CastContext and registers for events.
 * onReceive loads the channel on a connected receiver and, on its first status update, relaunches
 * this screen with the channel's extras. Two static flags link lifecycle steps: isStopping lets a
 * delayed check close the screen after leaving picture-in-picture, and restart makes the
 * relaunched screen re-enter it. Back handling closes the task and ends the cast session.
 */
package tv.galritec.iptv.chromecastgoogle;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Rational;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.gms.common.images.WebImage;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.galritec.iptv.BindingHelper;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.databinding.ActivityCastExternalBinding;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.model.ZChannel;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    /**
     * Intent extra keys for the toolbar title and description; showTitle reads them and the
     * relaunch in onReceive fills them from the channel.
     */
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";

    /**
     * Static, so it outlives one instance: true after onPause or onStop, false after onStart or
     * onResume; the delayed check after picture-in-picture acts only while it is true.
     */
    private static Boolean isStopping = false;

    //    Set cast sessions
    private CastContext mCastContext;
    /**
     * Session last reported by the listener or found in onResume; onSessionEnded closes the screen
     * only when the ended session is this same object.
     */
    private CastSession mCastSession;
    /**
     * Last channel loaded; onReceive skips a channel with the same Z_PK, and buildMediaInfo picks
     * the stream MIME type from its category.
     */
    private ZChannel zChannel;
    private Spannable text;
    private ActivityCastExternalBinding mBinding;


    private final SessionManagerListener<CastSession> mSessionManagerListener =
            new MySessionManagerListener();


    private class MySessionManagerListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Ends of other sessions are ignored; the tracked one is cleared before back handling
            // so it is not reused.
            if (session == mCastSession) {
                mCastSession = null;
                onBackPressed();
            }
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            mCastSession = session;

        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            mCastSession = session;

        }

        @Override
        public void onSessionStarting(CastSession session) {
            // In case we need to do anything
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            // In case we need to do anything
        }

        @Override
        public void onSessionEnding(CastSession session) {
            // In case we need to do anything
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            // In case we need to do anything
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            // In case we need to do anything
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            // In case we need to do anything
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_cast_external);
        setSupportActionBar(mBinding.mToolbar);
        showTitle();

        // Obtain the shared Cast context.
        mCastContext = CastContext.getSharedInstance(this);
        // Registered first, so the sticky channel reaches onReceive before the post below clears
        // it. Pairs with unregister in onDestroy.
        BindingHelper.register(this);
        BindingHelper.sendSticky(VlcSdkActivity.class);

    }

    /**
     * The manifest keeps one screen (singleTask): the relaunch in onReceive arrives here, and the
     * screen shows the new channel's title and description.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first launch intent and showTitle
        // would show the old channel.
        setIntent(intent);
        showTitle();
    }

    /** Shows the title and description of the intent, on screen and in the toolbar. */
    private void showTitle() {
        String title = getIntent().getStringExtra(TITLE);
        String desc = getIntent().getStringExtra(DESCRIPTION);


        mBinding.tvTitle.setText(title);
        mBinding.tvDescription.setText(desc);
        mBinding.executePendingBindings();


        ActionBar toolbar = getSupportActionBar();


        // The title gets the helper's typeface and a white span over its full length, e.g. a
        // 4-character title spans 0 to 4; INCLUSIVE_INCLUSIVE also colours text later inserted at
        // either end.
        text = TypefaceHelper.typeface(title);
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TypefaceHelper.typeface(text);
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(text);
            toolbar.setSubtitle("");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is added only on API 26 and later and only when the picture-in-picture app op
        // is allowed; onOptionsItemSelected matches that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hasPermission()) {
                menu.add(Menu.NONE, 1, Menu.NONE, "Picture in Picture").setIcon(R.drawable.ic_picture_in_picture_alt_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        return true;
    }

    private boolean hasPermission() {
        AppOpsManager manager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        // checkOpNoThrow returns the mode instead of throwing; any mode but MODE_ALLOWED, or a
        // missing AppOpsManager, counts as no permission.
        return manager != null && manager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Picture-in-picture needs the zapping entitlement from MyBillingInfo; without it
                // the store dialog is shown with the zapping title and subtitle.
                if (MyBillingInfo.instance(this).hasZapping(this)) {
                    minimizeScreen();
                } else {
                    Utility.showStoreDialog(this, R.string.zappingTitle, R.string.zappingSubTitle);
                }
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isInPictureInPictureMode;

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        this.isInPictureInPictureMode = isInPictureInPictureMode;
        VlcSdkActivity.setIsAlive(isInPictureInPictureMode);
        // In picture-in-picture the container is hidden and logo, title and description shrink to
        // 75%, e.g. a 200 px wide title draws 150 px wide; leaving restores 1.
        int visibility = isInPictureInPictureMode ? View.GONE : View.VISIBLE;
        float scaleValue = isInPictureInPictureMode ? 0.75f : 1f;

        mBinding.frmContainer.setVisibility(visibility);
        mBinding.ivLogo.setScaleX(scaleValue);
        mBinding.ivLogo.setScaleY(scaleValue);

        mBinding.tvTitle.setScaleX(scaleValue);
        mBinding.tvTitle.setScaleY(scaleValue);

        mBinding.tvDescription.setScaleX(scaleValue);
        mBinding.tvDescription.setScaleY(scaleValue);
        if (isInPictureInPictureMode) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();


            // Leaving picture-in-picture sets the up arrow and the stored white title again before
            // the bar is shown.
            ActionBar toolbar = getSupportActionBar();
            if (toolbar != null) {
                toolbar.setDisplayHomeAsUpEnabled(true);
                toolbar.setTitle(text);
                toolbar.setSubtitle("");
                toolbar.show();
            }

            // Handler() binds to the calling thread's looper, here the main thread. After 2 s, if
            // the screen was paused or stopped and not resumed since, back handling closes it and
            // ends casting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isStopping) {
                        onBackPressed();
                    }
                }
            }, 2000);
        }
        Log.e("Cast=>", "onPictureInPictureModeChanged() invoked " + isInPictureInPictureMode);
    }

    private void minimizeScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hasPermission())
                if (!isInPictureInPictureMode) {
                    try {
                        // 12:21 is a portrait ratio of about 0.57 width per height, and the empty
                        // action list adds no custom buttons; an IllegalStateException when the
                        // platform refuses the mode is only printed.
                        Rational aspectRatio = new Rational(12, 21);
                        enterPictureInPictureMode(new PictureInPictureParams.Builder()
                                .setAspectRatio(aspectRatio)
                                .setActions(new ArrayList<RemoteAction>())
                                .build());
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                }

        }
    }

    //    Bring the app's launcher task to the front
    public void navToLauncherTask(Context context) {
        // Moves the first app task whose base intent has the LAUNCHER category to the front; null
        // categories are checked, and with no match nothing moves.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
        for (ActivityManager.AppTask task : tasks) {
            Intent taskIntent = task.getTaskInfo().baseIntent;
            Set<String> categories = taskIntent.getCategories();
            if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                task.moveToFront();
                break;
            }
        }
    }

    //    Disconnecting Casting Session
    private void stopCasting() {
        // endCurrentSession(true) also stops the receiver application; any exception is printed
        // and ignored, and a null context skips the call.
        try {
            if (mCastContext != null)
                mCastContext.getSessionManager().endCurrentSession(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("Cast=>", "onRestart() invoked " + isInPictureInPictureMode);

    }

    /**
     * Static, set just before the relaunch in onReceive; the next onStart clears it and calls
     * minimizeScreen once, so the relaunched screen goes back into picture-in-picture.
     */
    private static boolean restart;

    @Override
    protected void onResume() {
        // The listener is added here and removed in onPause, so session events are handled only
        // while the screen is resumed.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener,
                CastSession.class);

        // If no session has been reported yet, the current one is taken; it stays null when
        // nothing is casting.
        if (mCastSession == null) {
//            Session establishment detection
            mCastSession =
                    CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        }

        super.onResume();
        isStopping = false;
        Log.e("Cast=>", "onResume() invoked " + isInPictureInPictureMode);

    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopping = false;
        // restart is consumed once, so later onStart calls do not re-enter picture-in-picture.
        if (restart) {
            restart = false;
            minimizeScreen();
        }
        Log.e("Cast=>", "onStart() invoked " + isInPictureInPictureMode);

    }

    @Override
    protected void onPause() {
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener,
                CastSession.class);

        super.onPause();
        isStopping = true;
        Log.e("Cast=>", "onPause() invoked " + isInPictureInPictureMode);

    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopping = true;
        Log.e("Cast=>", "onStop() invoked " + isInPictureInPictureMode);
    }


    // Builds the media info to load on the cast device
    private MediaInfo buildMediaInfo(String channelName, String description,
                                     String movieUrl, String imgPath) {

        MediaMetadata movieMetadata = new MediaMetadata(
                MediaMetadata.MEDIA_TYPE_GENERIC);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, channelName);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, description);
        movieMetadata.addImage(new WebImage(Uri.parse(imgPath)));

        // Category 0 channels are sent as HLS playlists (application/x-mpegURL); all others, and a
        // null zChannel, as video/mp4.
        return new MediaInfo.Builder(movieUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(zChannel!=null && zChannel.getCategory() == 0 ? "application/x-mpegURL" : "video/mp4")
                .setMetadata(movieMetadata)
                .build();
    }

    //    Method used to get Remote media client
    private RemoteMediaClient getRemoteMediaClient() {
        CastSession castSession = mCastContext.getSessionManager().getCurrentCastSession();
        return (castSession == null || !castSession.isConnected()) ? null : castSession.getRemoteMediaClient();
    }

    //    This method will response if Channel changed/clicked at received
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceive(final ZChannel channel) {
        // A channel equal by Z_PK to the loaded one is ignored; the first channel always passes,
        // and zChannel is updated even when no client is connected.
        if (zChannel != null && channel.Z_PK.equals(zChannel.Z_PK)) return;
        zChannel = channel;
        final RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            // Registered before load so the first status update after it relaunches this screen
            // with the new channel's extras; it unregisters itself so only one relaunch happens.
            client.registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    super.onStatusUpdated();
                    try {
                        // restart is set before startActivity so the onStart that follows
                        // re-enters picture-in-picture; exceptions are swallowed.
                        restart = true;
                        VlcSdkActivity.setIsAlive(false);
                        Intent intent = new Intent(ExpandedControlsActivity.this, ExpandedControlsActivity.class);
                        intent.putExtra(TITLE, channel.ZNAME);
                        intent.putExtra(DESCRIPTION, channel.genreDesc);
                        startActivity(intent);
                        client.unregisterCallback(this);
                    } catch (Exception e) {

                    }
                }
            });

            // Description is sent empty; the image URL comes from the imdb_poster_url format
            // string filled with posterPath.
            MediaInfo mediaInfo = buildMediaInfo(channel.ZNAME
                    , "", channel.ZURL, getString(R.string.imdb_poster_url, channel.posterPath));

            // Playback starts at the stored progress times 1000 as milliseconds, e.g. progress 90
            // starts at 90000 ms, and autoplay begins it at once.
            client.load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true)
                    .setCurrentTime(channel.getPlayedProgress() * 1000).build());
        }
    }


    @Override
    public void onBackPressed() {
        // Clears the alive flag, finishes and drops this task, brings the launcher task forward
        // with a slide animation, then ends the cast session; super.onBackPressed is not called.
        VlcSdkActivity.setIsAlive(false);
        finishAndRemoveTask();
        navToLauncherTask(this);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        stopCasting();
        Log.e("Cast=>", "onBackPressed() invoked");

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so no event reaches a destroyed screen.
        BindingHelper.unregister(this);
    }
}
