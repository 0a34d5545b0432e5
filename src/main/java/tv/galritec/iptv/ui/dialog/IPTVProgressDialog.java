/*
 * Full-screen progress dialog built around a spinning circle and a text label. show() resets the
 * result state and starts the spin. setProgress switches the circle to a percentage display.
 * success() or error() sets a result flag, enables dismissal and animates the circle from 0 to 100
 * over 1000 ms. When the circle reports IDLE, onAnimationStateChanged shows a done or error icon
 * and message, then calls the optional OnProgressResult through OnResultTask. A touch after
 * completion dismisses the dialog.
 */
package tv.galritec.iptv.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.AnimationState;
import at.grabner.circleprogress.AnimationStateChangedListener;
import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.norbsoft.typefacehelper.TypefaceHelper;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.CachedResources;

public class IPTVProgressDialog extends ProgressDialog implements AnimationStateChangedListener {

    CircleProgressView mCircleView;
    TextView label = null;
    ImageView progressResult;
    String message = "";
    /**
     * isSuccess and isError pick what the IDLE handler shows; both false means nothing happens at
     * IDLE.
     */
    boolean isSuccess = false;
    boolean isError = false;
    /**
     * Set by success() and error(), and cleared by show(); onTouchEvent dismisses only while it is
     * true.
     */
    boolean completed = false;
    OnProgressResult onProgressResult = null;
    boolean spinning = false;
    boolean dismissed = false;

    public static IPTVProgressDialog instance(Context context) {
        return new IPTVProgressDialog(context);
    }

    public IPTVProgressDialog(Context context) {
        super(context);
    }

    public IPTVProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.iptv_progress_dialog);

        // The views exist only after onCreate, which Dialog.show() runs on first show, so label is
        // null before then.
        label = findViewById(R.id.label);
        progressResult = findViewById(R.id.progressResult);
        mCircleView = findViewById(R.id.circleView);
        mCircleView.setTextMode(TextMode.TEXT);
        mCircleView.setUnitVisible(false);
        mCircleView.setShowTextWhileSpinning(true);
        mCircleView.setMaxValue(100.0f);
        mCircleView.setTextColorAuto(true);
        mCircleView.setSpinSpeed(8.0f);
        mCircleView.setOnAnimationStateChangedListener(this);

        TypefaceHelper.typeface(label);

        // Widens the window to the full screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        // Kept in a field so show() and the IDLE handler can put the text back on the label later.
        this.message = message.toString();
        if (label != null) label.setText(message);
    }

    public void setMessage(int resourceId) {

        // The resource is resolved here, then goes through the CharSequence overload, which also
        // updates the label.
        message = getContext().getResources().getString(resourceId);

        setMessage(message);
    }

    @Override
    public void show() {

        // super.show() comes first so onCreate has run and the views exist before they are styled
        // below. The flags are then reset, so one instance can be shown again after a previous
        // success or error.
        super.show();
        isError = false;
        isSuccess = false;
        dismissed = false;

        // Outside touches are ignored until success() or error() turns cancelling back on.
        setCanceledOnTouchOutside(false);
        progressResult.setVisibility(View.GONE);

        completed = false;
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.dialog_background_color)));

        mCircleView.setBarColor(getContext().getResources().getColor(R.color.appcolor_blue));
        mCircleView.setTextMode(TextMode.TEXT);
        mCircleView.setUnitVisible(false);
        mCircleView.setRimColor(Color.WHITE);
        spinning = true;
        mCircleView.spin();

        label.setTextColor(getContext().getResources().getColor(R.color.appcolor_light_gray));
        label.setText(message);


    }

    /**
     * Consumes every touch. Before completion nothing happens; after success() or error(), any
     * touch closes the dialog.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (completed) this.dismiss();
        return true;
    }

    public void showWithProgress(int resourceId, int progress)
    {
        setCanceledOnTouchOutside(false);

        super.show();

        // Uses a transparent window background instead of the dialog colour that show() sets.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        message = getContext().getString(resourceId);

        label.setText(message);
    }

    /**
     * Shows the value as a percentage with its unit. At 99 or more, for example 99.5, it goes back
     * to plain text mode, so the label text shows instead of the number.
     */
    public void setProgress(float value)
    {
        mCircleView.setTextColorAuto(false);
        mCircleView.setTextColor(ContextCompat.getColor(getContext(), R.color.appcolor_light_gray));
        mCircleView.setTextMode(TextMode.PERCENT); // Text Mode
        mCircleView.setUnitVisible(true);
        mCircleView.setMaxValue(100.0f);
        mCircleView.setValue(value);

        if( value >= 99){
            mCircleView.setTextMode(TextMode.TEXT);
            mCircleView.setUnitVisible(false);
            mCircleView.setShowTextWhileSpinning(true);
        }
    }

    /**
     * Sets a raw maximum and value without changing the text mode; for example, max 200 with value
     * 50 fills a quarter of the circle.
     */
    public void setProgress(float max, float value)
    {
        mCircleView.setMaxValue(max);
        mCircleView.setValue(value);
    }

    public void show(String message)
    {
        this.message = message;
        show();
    }

    public void show(int messageId) {
        String message = getContext().getString(messageId);
        show(message);
    }

    public void success()
    {
        // Empties the message, so the label is blank when the done icon appears at IDLE.
        message = "";
        isError = false;
        isSuccess = true;
        mCircleView.setMaxValue(100.0f);
        mCircleView.setBarColor(getContext().getResources().getColor(R.color.appcolor_blue));
        // The 1000 ms fill from 0 to 100 ends in the IDLE state that displays the result.
        mCircleView.setValueAnimated(0.0f, 100, 1000);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        completed = true;
    }

    public void error(String message)
    {
        isError = true;
        isSuccess = false;
        this.message = message;
        mCircleView.setMaxValue(100.0f);
        // Orange bar and, at IDLE, an orange error icon and label tell this case apart from
        // success.
        mCircleView.setBarColor(getContext().getResources().getColor(R.color.appcolor_orange));
        mCircleView.setValueAnimated(0.0f, 100, 1000);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        completed = true;
    }

    public void error(int messageId)
    {
        String message = getContext().getResources().getString(messageId);
        error(message);
    }

    public void error(int messageId, String extra)
    {
        String message = getContext().getResources().getString(messageId);
        // The extra text is appended after one space, for example "<message> <extra>".
        error(message + " "+extra);
    }

    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }

    public void setOnProgressResult(OnProgressResult onProgressResult)
    {
        this.onProgressResult = onProgressResult;
    }

    @Override
    public void onAnimationStateChanged(AnimationState animationState) {

        // IDLE is where a result set by success() or error() becomes visible; END_SPINNING only
        // records that the spin has stopped.
        switch (animationState)
        {
            case IDLE:
                if( isError )
                {
                    progressResult.setVisibility(View.VISIBLE);
                    label.setTextColor(getContext().getResources().getColor(R.color.appcolor_orange));
                    progressResult.setImageDrawable(CachedResources.instance().getDrawable(R.drawable.tableview_slide_29_delete));
                    progressResult.getDrawable().setColorFilter(getContext().getResources().getColor(R.color.appcolor_orange), PorterDuff.Mode.SRC_ATOP);
                    label.setText(message);
                    label.setSelected(true);

                    // The callback runs through OnResultTask, so onResult is deferred to
                    // onPostExecute on the UI thread instead of running inside this animation
                    // callback.
                    if( onProgressResult != null ) new OnResultTask().execute();
                }
                else if(isSuccess )
                {
                    progressResult.setVisibility(View.VISIBLE);
                    progressResult.setImageDrawable(CachedResources.instance().getDrawable(R.drawable.progress_48_done));
                    progressResult.getDrawable().setColorFilter(getContext().getResources().getColor(R.color.appcolor_blue), PorterDuff.Mode.SRC_ATOP);
                    label.setTextColor(getContext().getResources().getColor(R.color.appcolor_light_gray));
                    label.setText(message);

                    if( onProgressResult != null ) new OnResultTask().execute();
                }

                break;

            case END_SPINNING:
                spinning = false;
                break;
        }
    }

    public interface OnProgressResult {
        void onResult();
    }

    /**
     * doInBackground does no work; the only effect is to call onResult later on the UI thread.
     * onProgressResult is read at that moment, not when the task is created.
     */
    private class OnResultTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onProgressResult.onResult();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
