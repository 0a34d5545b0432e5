/*
 * Checks the channel list's parental lock end to end. The first Lock swipe asks for a passcode to
 * be set up, and later swipes toggle the stored ZPARENTALCONTROL flag. Playing a locked channel,
 * opening its EPG sheet, playing it from its info sheet or from the plus icon all open the PIN
 * screen before anything happens. @Before stores the same playlist for every test, and
 * ChannelsHost.pin drives the PIN screen and feeds its result back to MainDrawer.
 * assertPlayerStarted and hasEpgSheet inspect what the activity started or shows.
 */
package tv.galritec.iptv.channels;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.db.DBInstance;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.PBKDF2WithHmacSHA1;
import tv.galritec.iptv.parentalControl.PinLockActivity;
import tv.galritec.iptv.ui.dialog.EpgSheetDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParentalLockTest {

    long playlist;

    @Before
    public void store() throws Exception {
        playlist = ChannelsHost.storePlaylist("My TV", "/channels/playlist.m3u");
    }

    @Test
    public void lockSetsUpThePasscodeFirstAndALockedChannelPlaysOnlyAfterThePin() throws Exception {
        ChannelListFragment f = ChannelsHost.open("My TV");
        MainDrawer main = (MainDrawer) f.getActivity();

        // With no passcode yet, Lock does not lock. A toast asks for setup, and the PIN screen
        // that follows is confirmed by typing the same code twice.
        ChannelsHost.swipeAction(f, "News One", "Lock");
        assertEquals("Set up a parental control PIN first", ShadowToast.getTextOfLatestToast());
        PinLockActivity setup = ChannelsHost.pin(main, "1234", "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // Setting up the passcode leaves the channel unlocked (0); a second Lock swipe is what
        // sets the flag to 1.
        assertEquals(0, (int) ChannelsHost.stored(playlist, "News One").ZPARENTALCONTROL);

        ChannelsHost.swipeAction(f, "News One", "Lock");
        assertEquals(1, (int) ChannelsHost.stored(playlist, "News One").ZPARENTALCONTROL);
        int position = ChannelsHost.position(f, "News One");
        // The row is laid out again so its lock marker reflects the new stored state.
        assertEquals(View.VISIBLE, ChannelsHost.row(ChannelsHost.list(f), position).findViewById(R.id.parentalControlOn).getVisibility());

        // Tapping a locked row asks for the PIN instead of starting the player; one correct code
        // releases playback.
        ChannelsHost.click(ChannelsHost.list(f), position);
        ChannelsHost.pin(main, "1234");
        assertPlayerStarted(main, "News One");
    }

    @Test
    public void unlockNeedsTheRightPinAndTheScreenShowsItsProgressWithDots() throws Exception {
        ChannelListFragment f = ChannelsHost.open("My TV");
        MainDrawer main = (MainDrawer) f.getActivity();
        ChannelsHost.swipeAction(f, "Sport One", "Lock");
        ChannelsHost.pin(main, "2468", "2468");
        ChannelsHost.swipeAction(f, "Sport One", "Lock");

        // The passcode is kept only as its PBKDF2 hash.
        String hash = RuntimeEnvironment.getApplication().getSharedPreferences("PARENTAL_CONTROL", Context.MODE_PRIVATE)
                .getString("PASSCODE_HASH", null);
        // The stored hash must not contain the plain digits. validatePassword accepts the real
        // code and rejects its reverse.
        assertFalse(hash, hash.contains("2468"));
        assertTrue(PBKDF2WithHmacSHA1.validatePassword("2468", hash));
        assertFalse(PBKDF2WithHmacSHA1.validatePassword("8642", hash));

        // Lock on an already locked channel asks for the PIN in order to unlock it. A wrong code
        // keeps the screen open and shows its message.
        ChannelsHost.swipeAction(f, "Sport One", "Lock");
        PinLockActivity pin = ChannelsHost.pin(main, "1357");
        assertFalse(pin.isFinishing());
        assertEquals("Wrong PIN", ((TextView) pin.findViewById(R.id.pinMessage)).getText().toString());
        ((EditText) pin.findViewById(R.id.pinInput)).setText("24");
        ViewGroup dots = (ViewGroup) pin.findViewById(R.id.pinDots);
        assertEquals(4, dots.getChildCount());
        assertEquals(R.drawable.dot_filled, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_empty, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        // Backing out finishes the screen without the right PIN. deliver passes that result to the
        // list, which keeps the lock and toasts Wrong PIN.
        pin.onBackPressed();
        ChannelsHost.deliver(main, pin);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) ChannelsHost.stored(playlist, "Sport One").ZPARENTALCONTROL);

        // With the correct code, the same swipe clears the flag back to 0.
        ChannelsHost.swipeAction(f, "Sport One", "Lock");
        ChannelsHost.pin(main, "2468");
        assertEquals("Channel unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) ChannelsHost.stored(playlist, "Sport One").ZPARENTALCONTROL);
    }

    @Test
    public void aLockedChannelsEpgAndALockedFilmPlayedFromItsSheetNeedThePin() throws Exception {
        // The programme began 600000 ms (10 minutes) ago and ends 3000000 ms (50 minutes) from
        // now. It is written straight into ZEPG, so the sheet has a current programme to show.
        long now = System.currentTimeMillis();
        ContentValues programme = new ContentValues();
        programme.put("ZCHANNELID", "news1.it");
        programme.put("ZTITLE", "Morning news");
        programme.put("ZSTART", now - 600000);
        programme.put("ZSTOP", now + 3000000);
        DBInstance db = new DBInstance(RuntimeEnvironment.getApplication());
        db.getWritableDatabase().insert("ZEPG", null, programme);
        db.close();
        // The EPG subscription SKU is owned before launch, because this test uses the EPG swipe
        // item.
        ChannelListFragment f = ChannelsHost.open("My TV", RuntimeEnvironment.getApplication().getString(R.string.subscription_sku_epg));
        MainDrawer main = (MainDrawer) f.getActivity();
        ChannelsHost.swipeAction(f, "News One", "Lock");
        ChannelsHost.pin(main, "1234", "1234");
        ChannelsHost.swipeAction(f, "News One", "Lock");
        ChannelsHost.swipeAction(f, "Big Film", "Lock");

        // The EPG sheet is not added as a fragment until the PIN has been entered.
        ChannelsHost.swipeAction(f, "News One", "EPG");
        assertFalse(hasEpgSheet(main));
        ChannelsHost.pin(main, "1234");
        assertTrue(hasEpgSheet(main));

        // The Info item opens a dialog; its play button must also go through the PIN for a locked
        // film.
        ChannelsHost.swipeAction(f, "Big Film", "Info");
        ShadowDialog.getLatestDialog().findViewById(R.id.ivPlay).performClick();
        Host.idle(200);
        ChannelsHost.pin(main, "1234");
        assertPlayerStarted(main, "Big Film");
    }

    @Test
    public void thePlusIconOnALockedPreviewPlaysItAfterThePin() throws Exception {
        ChannelListFragment f = ChannelsHost.open("My TV");
        MainDrawer main = (MainDrawer) f.getActivity();
        ChannelsHost.swipeAction(f, "News One", "Lock");
        ChannelsHost.pin(main, "1234", "1234");
        // Expanding and tapping Sport One makes it the previewed channel. Locking it afterwards
        // means the plus icon has to ask for the PIN.
        f.getView().findViewById(R.id.expandIcon).performClick();
        ChannelsHost.click(ChannelsHost.list(f), ChannelsHost.position(f, "Sport One"));
        ChannelsHost.swipeAction(f, "Sport One", "Lock");

        f.getView().findViewById(R.id.plusViewIcon).performClick();
        ChannelsHost.pin(main, "1234");
        assertPlayerStarted(main, "Sport One");
        // Playing through the PIN does not unlock: the stored flag stays 1.
        assertEquals(1, (int) ChannelsHost.stored(playlist, "Sport One").ZPARENTALCONTROL);
    }

    private static void assertPlayerStarted(MainDrawer main, String channel) {
        // Each call takes the next recorded started activity, so it consumes one start. The
        // channel name only has to appear in the string form of the extras.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VlcSdkActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(String.valueOf(player.getExtras()), player.getExtras().toString().contains(channel));
    }

    static boolean hasEpgSheet(MainDrawer main) {
        // The sheet is found by type among all fragments of the support manager, wherever it was
        // added.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EpgSheetDialog) {
                return true;
            }
        }
        return false;
    }
}
