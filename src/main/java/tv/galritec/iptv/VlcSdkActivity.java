/*
 * Plays one channel with VLCPlayerManager on a SurfaceView. onCreate resolves the channel and
 * marks the player alive; onStart attaches the surface and plays, and onStop saves progress and
 * releases the player, so playback follows visibility. Player callbacks are moved onto the UI
 * thread, and a cast session starting while this screen is in front hands over to
 * ExpandedControlsActivity.
 */
package tv.galritec.iptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.chromecastgoogle.CustomizedChromesCastButton;
import tv.galritec.iptv.chromecastgoogle.ExpandedControlsActivity;
import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.helper.SharedPreferencesManager;
import tv.galritec.iptv.helper.VLCPlayerManager;
import tv.galritec.iptv.helper.VLCPlayerProgress;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.ui.dialog.CommanDialogs;

/**
 * Full-screen player. Started with newBundle; while it is alive the lists only post the next
 * channel as a sticky ZChannel event, which switches the stream here. A posted
 * VlcSdkActivity.class closes it (ExpandedControlsActivity does that when casting takes over).
 * The played progress is saved whenever playback stops.
 */
public class VlcSdkActivity extends AppCompatActivity implements VLCPlayerManager.PlayerEvents {

    /**
     * Keys of the start extras; ZPK is absent when newBundle got a null id.
     */
    private static final String EXTRA_NAME = "NAME";
    private static final String EXTRA_URL = "URL";
    private static final String EXTRA_ZPK = "ZPK";
    private static final String EXTRA_BOUQUET = "BOUQUET";

    /**
     * Volume passed to every play call.
     */
    private static final int VOLUME = 100;

    /**
     * Whether a player is on screen (ExpandedControlsActivity also sets it while in
     * picture-in-picture). Callers start a new player only when it is false.
     */
    private static boolean alive = false;

    public static boolean isAlive() {
        return alive;
    }

    public static void setIsAlive(boolean isAlive) {
        alive = isAlive;
    }

    /**
     * The id is stored only when it is not null, since a Bundle long cannot hold null;
     * channelFromExtras tells the two cases apart with containsKey.
     */
    public static Bundle newBundle(String name, String url, Long zpk, String bouquet) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_NAME, name);
        bundle.putString(EXTRA_URL, url);
        if (zpk != null)
            bundle.putLong(EXTRA_ZPK, zpk);
        bundle.putString(EXTRA_BOUQUET, bouquet);
        return bundle;
    }

    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    private TextView channelName;
    private TextView playbackError;
    private CustomizedChromesCastButton castButton;

    /**
     * Created once in onCreate, but started in every onStart and released in every onStop, so play
     * calls are valid only between those two.
     */
    private VLCPlayerManager playerManager;
    private ZChannel channel;
    /**
     * True once the stream reported EndReached; it makes savePlayedProgress store 100 instead of
     * the measured value, and it is reset whenever a channel starts.
     */
    private boolean endReached;

    private CastContext castContext;
    /**
     * A single instance, so that the listener removed in onPause is the same one added in
     * onResume.
     */
    private final SessionManagerListener<CastSession> sessionManagerListener = new CastSessionListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_sdk);

        surfaceView = findViewById(R.id.vlcSurfaceView);
        progressBar = findViewById(R.id.vlcProgressBar);
        channelName = findViewById(R.id.vlcChannelName);
        playbackError = findViewById(R.id.vlcPlaybackError);
        castButton = findViewById(R.id.vlcCastButton);

        channel = channelFromExtras(getIntent().getExtras());
        channelName.setText(channel.ZNAME);

        playerManager = new VLCPlayerManager(this, this);
        // Cleared in onDestroy, not in onStop, so a stopped player still counts as alive.
        setIsAlive(true);

        setUpCastButton();

        // Done after channel and playerManager exist, because the event handlers below use both.
        BindingHelper.register(this);
    }

    /**
     * The channel row when it is stored (with its saved details), else one built from the
     * extras.
     */
    private ZChannel channelFromExtras(Bundle extras) {
        // Missing extras are treated as empty, giving a channel whose id, name and URL are all
        // null.
        if (extras == null)
            extras = new Bundle();
        // containsKey keeps a missing id as null instead of getLong's default of 0.
        Long zpk = extras.containsKey(EXTRA_ZPK) ? extras.getLong(EXTRA_ZPK) : null;
        ZChannel zChannel = null;
        // A failed lookup is only logged, and the channel is then built from the extras alone.
        try {
            zChannel = ChannelManager.getChannel(this, zpk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (zChannel != null) {
            SharedPreferencesManager.setChannelDetails(zChannel);
        } else {
            zChannel = new ZChannel();
            zChannel.Z_PK = zpk;
        }
        // Non-null extras override the stored values; e.g. a stored row with URL a and an extra
        // URL b plays b.
        if (extras.getString(EXTRA_NAME) != null)
            zChannel.ZNAME = extras.getString(EXTRA_NAME);
        if (extras.getString(EXTRA_URL) != null)
            zChannel.ZURL = extras.getString(EXTRA_URL);
        if (extras.getString(EXTRA_BOUQUET) != null)
            zChannel.ZBOUQUET = extras.getString(EXTRA_BOUQUET);
        return zChannel;
    }

    private void setUpCastButton() {
        castButton.setEnable(MyBillingInfo.instance(this).hasChromecastSubscription(this));
        // Without the subscription the button swallows the click; the touch shows the offer.
        castButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checked on every touch, so a subscription bought while this screen is open takes
                // effect at once; returning false lets the button handle the touch as usual.
                if (MyBillingInfo.instance(VlcSdkActivity.this).hasChromecastSubscription(VlcSdkActivity.this))
                    return false;
                // Every event of the gesture is consumed, but the offer opens only on release.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    CommanDialogs.showChromecastPurchaseDialog(VlcSdkActivity.this);
                return true;
            }
        });
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
            castContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            // No cast framework on this device: playback works without it.
            castContext = null;
            castButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The surface is attached before play on each return to the screen, because onStop
        // released the player; playCurrentChannel then resets endReached and hides any earlier
        // error.
        playerManager.start(surfaceView, progressBar);
        playCurrentChannel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscription may have been bought in the store meanwhile.
        castButton.setEnable(MyBillingInfo.instance(this).hasChromecastSubscription(this));
        // Added on resume and removed on pause, so only a player in the foreground reacts to a
        // session starting.
        if (castContext != null)
            castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
    }

    @Override
    protected void onPause() {
        if (castContext != null)
            castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Progress is read before release, while the player can still report it.
        savePlayedProgress();
        playerManager.release();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BindingHelper.unregister(this);
        // Cleared last, so callers start a new player only once this one is gone.
        setIsAlive(false);
        super.onDestroy();
    }

    private void playCurrentChannel() {
        endReached = false;
        playbackError.setVisibility(View.GONE);
        // A channel without a URL shows its name, but nothing is played.
        if (channel.ZURL != null)
            playerManager.play(VOLUME, channel.ZURL);
    }

    private void savePlayedProgress() {
        if (channel == null)
            return;
        // A stream that reached its end counts as 100, even when the measured value would be
        // lower.
        int progress = endReached ? 100 : VLCPlayerProgress.getPlayedProgress(playerManager);
        channel.setPlayedProgress(progress);
        SharedPreferencesManager.savePlayedTime(channel);
    }

    /**
     * Switches to the posted channel; the same channel only replaces the object held, so that
     * its list details (category, poster, progress) are used from then on.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ZChannel zChannel) {
        if (zChannel == null)
            return;
        // Channels are compared by Z_PK; a channel without an id never matches, so its stream is
        // always started again.
        boolean sameChannel = channel != null && channel.Z_PK != null && channel.Z_PK.equals(zChannel.Z_PK);
        if (sameChannel) {
            channel = zChannel;
            return;
        }
        // The progress of the channel being left is saved first, because savePlayedProgress reads
        // the channel field that is replaced below.
        savePlayedProgress();
        channel = zChannel;
        channelName.setText(channel.ZNAME);
        playCurrentChannel();
    }

    /**
     * VlcSdkActivity.class (posted by ExpandedControlsActivity when casting takes over) closes
     * this player.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Class event) {
        // Any other posted class is ignored.
        if (event == VlcSdkActivity.class)
            finish();
    }

    @Override
    public void getEvent(final VLCPlayerManager.EventType eventType) {
        // Player events can arrive on another thread; views and endReached are only touched on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (eventType) {
                    case Playing:
                        playbackError.setVisibility(View.GONE);
                        break;
                    case EndReached:
                        // Only recorded here; it is read the next time progress is saved.
                        endReached = true;
                        break;
                    case EncounteredError:
                        playbackError.setText(R.string.PLAYBACK_FAILED);
                        playbackError.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts the cast controls, which take the posted channel over and close this player.
     */
    private void openCastControls() {
        // The channel name and genre go to the cast controls as title and description.
        Intent intent = new Intent(this, ExpandedControlsActivity.class);
        intent.putExtra(ExpandedControlsActivity.TITLE, channel.ZNAME);
        intent.putExtra(ExpandedControlsActivity.DESCRIPTION, channel.genreDesc);
        startActivity(intent);
    }

    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // Only a newly started session opens the controls; a resumed session does nothing
            // here.
            openCastControls();
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }
}
