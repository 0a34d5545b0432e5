/*
 * Shows an alert that cannot be dismissed except through its single Close button, which finishes
 * the given activity.
 */
package tv.galritec.iptv.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import tv.galritec.iptv.R;

/**
 * The alert shown when the licence check refuses this copy: it can only be closed, which closes
 * the activity that shows it.
 */
public class Lalert {

    /**
     * With setCancelable(false), back and outside taps do nothing, so Close is the only way out.
     * The dialog uses activity as its context, so call this while that activity is running.
     */
    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.LICENSE_TITLE)
                .setMessage(R.string.LICENSE_MESSAGE)
                .setCancelable(false)
                .setPositiveButton(R.string.CLOSE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
