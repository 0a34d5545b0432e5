/*
 * Shows a cookie notice with clickable HTML links until its Close button has been pressed once,
 * storing that in private preferences.
 */
package tv.galritec.iptv.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import tv.galritec.iptv.R;

/**
 * Show cookie alert dialog until it has been closed once
 * Keep status stored on sharedpref cookie on/off
 */

public class CookieAlert {
    public static void show(final Activity activity){
         final SharedPreferences settings = activity.getSharedPreferences("IPTV_COOKIE_CONSENT", Context.MODE_PRIVATE);

        // Defaults to true, so the notice shows whenever the flag has never been written.
        boolean isFirstRun = settings.getBoolean("isFirstRun", true);
        if (isFirstRun) {
             Spanned message = Html.fromHtml(
                    activity.getResources().getString(R.string.COOKIE_MESSAGE));

            TextView messageText = new AlertDialog.Builder(activity)
                    .setTitle("Cookies")
                    .setMessage(message)
                    .setNeutralButton(activity.getResources().getString(R.string.CLOSE),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the Close button writes the flag; leaving the dialog
                                    // another way, such as with back, keeps it true and the notice
                                    // shows again on the next call.
                                    settings.edit().putBoolean("isFirstRun", false).apply();
                                }
                            })
                    .show()
                    .findViewById(android.R.id.message);


            // The message view is looked up after show(), when it exists; the link movement method
            // makes the links in the HTML message respond to taps.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }
}
