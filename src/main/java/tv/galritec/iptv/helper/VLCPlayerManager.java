/*
 * Wraps one libVLC media player that draws into a SurfaceView and reports playback events back to
 * an activity. start() builds the LibVLC instance and the player and attaches the video output.
 * play(volume, url) then swaps in a new Media, and the other controls act on that player. Each
 * control first checks libvlc, so calls made before start() or after a release do nothing. A
 * weakly held listener turns libVLC events into EventType callbacks, hides the progress bar shown
 * by play, and tracks whether pausing is allowed.
 */
package tv.galritec.iptv.helper;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCUtil;

import tv.galritec.iptv.R;

public class VLCPlayerManager implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
	/**
	 * The subset of libVLC player events passed on to the PlayerEvents callback.
	 */
	public enum EventType{
		EndReached,Playing,PausableChanged,Paused,Stopped,EncounteredError
	}
	public interface PlayerEvents{
		void getEvent(EventType eventType);
	}
	LibVLC libvlc;
	SurfaceHolder holder;
	MediaPlayer mMediaPlayer;
	Media mMedia=null;
	/**
	 * The listener resets this to -1 on end, pause, stop and error.
	 */
	long startedPlaying = -1;
	/**
	 * Set from PausableChanged events; when false, pause() stops instead of pausing.
	 */
	boolean mPausable = true;
	PlayerEvents callback = null;
	/**
	 * The listener reaches the manager only through a WeakReference, so the player's listener
	 * alone does not keep the manager alive.
	 */
	private MediaPlayer.EventListener mPlayerListener = new MyVLCPlayerListener(this);
	Activity activity;
	ProgressBar progressBar ;
	public VLCPlayerManager(Activity activity,PlayerEvents callback)
	{
		this.activity = activity;
		this.callback = callback;
	}
	public void start(SurfaceView mSurfaceView,ProgressBar progressBar)
	{
		try {
			// A second start() while a player exists keeps the existing one; release() or
			// asyncRelease() must clear libvlc first.
			if(libvlc != null)
				return;
			// On an unsupported CPU a dialog is shown and libvlc stays null, so every later play,
			// pause and isPlaying call does nothing.
			if (!VLCUtil.hasCompatibleCPU(activity)) {
				Utility.showErrorDialog(activity, R.string.FORM_IS_NOT_COMPLETE_TITLE,R.string.SOMETHING_WENT_WRONG);
				return;
			}
			this.progressBar =progressBar;
			// The spinner stays hidden until play(volume, url) shows it.
			progressBar.setVisibility(View.GONE);
			holder = mSurfaceView.getHolder();
			ArrayList<String> options = new ArrayList<String>();
			// OpenSL ES audio output; the next options add time stretching and the Android display
			// video output.
			options.add("--aout=opensles");
			options.add("--audio-time-stretch"); // time stretching
			options.add("--vout=android-display");
			libvlc = new LibVLC(activity,options);
			// Keeps the screen awake while this surface is shown.
			holder.setKeepScreenOn(true);
			mMediaPlayer = new MediaPlayer(libvlc);
			mMediaPlayer.setEventListener(mPlayerListener);
			final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
			vlcVout.setVideoView(mSurfaceView);
			vlcVout.addCallback(this);
			// Passing this as the layout listener routes layout changes to onNewVideoLayout;
			// surface creation calls onSurfacesCreated through the callback added above.
			vlcVout.attachViews(this);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void play(int volume, String url)
	{
		if(libvlc != null && mMediaPlayer != null)
		{
			// Stops the current stream before its media is replaced.
			if(mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			// The old Media is released before a new one is made, so only one Media is held at a
			// time.
			if(mMedia != null)
				mMedia.release();
			mMedia = new Media(libvlc, Uri.parse(url));
			// Turns on hardware decoding without forcing it.
			mMedia.setHWDecoderEnabled(true, false);
			this.mMediaPlayer.setMedia(mMedia);
			this.mMediaPlayer.setVolume(volume);
			this.mMediaPlayer.play();
			// The spinner stays visible until the Playing, EndReached or EncounteredError event hides it.
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Replays the media set by the last play(volume, url). A paused stream is not playing, so it
	 * resumes; a playing one is stopped first and restarts.
	 */
	public void play()
	{
		if(libvlc != null && mMediaPlayer != null)
		{
			if(mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			this.mMediaPlayer.play();
		}
	}
	public void pause()
	{
		if(libvlc != null && mMediaPlayer != null)
		{
			// Pauses only a stream that is playing and pausable. Otherwise it stops, so calling
			// pause on an already paused player stops it.
			if (mMediaPlayer.isPlaying() && mPausable)
				mMediaPlayer.pause();
			else
				mMediaPlayer.stop();
		}
	}
	public void setPosition(int position)
	{
		// Takes a percentage and gives libVLC a 0..1 fraction: 25 becomes 0.25. The cast to float
		// comes before the divide, so 25/100 does not truncate to 0.
		mMediaPlayer.setPosition((float)position/100);
	}
	public boolean isPlaying()
	{
		return libvlc != null && mMediaPlayer != null && mMediaPlayer.isPlaying();
	}
	/**
	 * Tears down in dependency order: stop the player, detach the video output, release the
	 * player, then the media, and libvlc last since both were built from it. Exceptions are
	 * swallowed. Afterwards libvlc is null, so start() can build a new player.
	 */
	public void release()
	{
		try {
			if(libvlc == null)
				return;
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
				vlcVout.removeCallback(this);
				vlcVout.detachViews();
				holder = null;
				mMediaPlayer.release();
			}
			if (mMedia != null) {
				mMedia.release();
				mMedia = null;
			}
			libvlc.release();
			libvlc = null;
		}catch (Exception ex){}
	}
	/**
	 * Does the same teardown as release() on a new thread and returns at once. The player, media
	 * and libvlc are taken from the fields, which are cleared here, so a start() meanwhile builds
	 * a new player and the thread touches only the old one.
	 */
	public void asyncRelease()
	{
		if(libvlc == null)
			return;
		// The thread needs the manager itself to remove the same vout callback that start()
		// registered.
		final VLCPlayerManager me = this;
		final LibVLC vLibvlc = libvlc;
		final MediaPlayer vMediaPlayer = mMediaPlayer;
		final Media vMedia = mMedia;
		// mMediaPlayer is not cleared here, but with libvlc null every guarded method ignores it
		// until start() replaces it.
		libvlc = null;
		mMedia = null;
		holder = null;
		class VLCCleaner implements Runnable {
			public void run() {
				try {
					if (vMediaPlayer != null) {
						vMediaPlayer.stop();
						final IVLCVout vlcVout = vMediaPlayer.getVLCVout();
						vlcVout.removeCallback(me);
						vlcVout.detachViews();
						vMediaPlayer.release();
					}
					if (vMedia != null)
						vMedia.release();
					vLibvlc.release();
				}catch (Exception e){}
			}
		}
		// A plain thread that the caller never waits for.
		Thread t = new Thread(new VLCCleaner());
		t.start();
	}
	private static class MyVLCPlayerListener implements MediaPlayer.EventListener {
		private WeakReference<VLCPlayerManager> mOwner;

		public MyVLCPlayerListener(VLCPlayerManager owner) {
			mOwner = new WeakReference<VLCPlayerManager>(owner);
		}

		@Override
		public void onEvent(MediaPlayer.Event event) {
			// Each case hides the spinner where playback has settled and forwards the matching
			// EventType when a callback is set.
			VLCPlayerManager player = mOwner.get();

			switch (event.type) {
				case MediaPlayer.Event.EndReached:
					player.startedPlaying = -1;
					// The spinner is cleared here too, in case the stream ends before it ever
					// plays.
					player.progressBar.setVisibility(View.GONE);
					if(player.callback != null)
						player.callback.getEvent(EventType.EndReached);
					break;
				case MediaPlayer.Event.Playing:
					// Playback has begun, so the loading spinner shown by play(volume, url) is
					// hidden.
					player.progressBar.setVisibility(View.GONE);
					if(player.callback != null)
						player.callback.getEvent(EventType.Playing);
					break;
				case MediaPlayer.Event.Paused:
					player.startedPlaying = -1;
					if(player.callback != null)
						player.callback.getEvent(EventType.Paused);
					// a pause is also reported as a stop
				case MediaPlayer.Event.Stopped:
					player.startedPlaying = -1;
					if(player.callback != null)
						player.callback.getEvent(EventType.Stopped);
					break;
				case MediaPlayer.Event.EncounteredError:
					player.startedPlaying = -1;
					// An error also ends loading, so the spinner is hidden.
					player.progressBar.setVisibility(View.GONE);
					if(player.callback != null)
						player.callback.getEvent(EventType.EncounteredError);
					break;
				case MediaPlayer.Event.PausableChanged:
					// Stored for pause(), which falls back to stop() when the stream cannot pause.
					player.mPausable = event.getPausable();
					if(player.callback != null)
						player.callback.getEvent(EventType.PausableChanged);
					break;
				// All other libVLC event types are ignored.
				default:
					break;
			}
		}
	}
	@Override
	public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		// Only logs; the surface is not resized on layout changes.
		Log.e("is Invoked","VLCPlayerManager.onNewVideoLayout()");
	}

	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {
		try {
			// Sizes the video output to the activity's whole decor view, so video is scaled to the
			// full window.
			vlcVout.setWindowSize(activity.getWindow().getDecorView().getWidth(), activity.getWindow().getDecorView().getHeight());
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is done when the surfaces go away.
	 */
	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {

	}
}
