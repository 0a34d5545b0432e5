// Stand-in for the CircleProgressView library (at.grabner, not served by any registry): only the members this app calls.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain circular progress view: a rim, an arc for value / max value, or a turning arc while
 * spinning, and an optional percent / value text. State changes (spin, stopSpinning,
 * setValueAnimated) are reported to the AnimationStateChangedListener on the main thread; an
 * animated value change ends in IDLE once its duration has passed.
 */
public class CircleProgressView extends View {

    private static final long FRAME_MS = 16;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();

    private float mValue = 0f;
    private float mMaxValue = 100f;
    private float mSpinSpeed = 2.8f;
    private float mSpinAngle = 0f;
    private TextMode mTextMode = TextMode.PERCENT;
    private boolean mUnitVisible = true;
    private boolean mShowTextWhileSpinning = false;
    private boolean mTextColorAuto = true;
    private int mBarColor = 0xff009688;
    private int mRimColor = 0xaa83d0c9;
    private int mTextColor = Color.BLACK;

    private AnimationState mState = AnimationState.IDLE;
    private AnimationStateChangedListener mListener;

    private float mAnimFrom;
    private float mAnimTo;
    private long mAnimStart;
    private long mAnimDuration;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRimPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnAnimationStateChangedListener(AnimationStateChangedListener listener) {
        mListener = listener;
    }

    public AnimationState getAnimationState() {
        return mState;
    }

    public float getValue() {
        return mValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    /** Sets the value at once; a running value animation is stopped, spinning goes on. */
    public void setValue(float value) {
        mValue = value;
        if (mState == AnimationState.ANIMATING || mState == AnimationState.END_SPINNING_START_ANIMATING) {
            mHandler.removeCallbacks(mTick);
            setState(AnimationState.IDLE);
        }
        invalidate();
    }

    /** Animates from valueFrom to valueTo over duration ms, ending spinning first; ends in IDLE. */
    public void setValueAnimated(float valueFrom, float valueTo, long duration) {
        mHandler.removeCallbacks(mTick);
        if (mState == AnimationState.SPINNING) {
            // Both end states pass at once here, while the real view lets the spinning arc finish
            // before it starts animating.
            setState(AnimationState.END_SPINNING);
            setState(AnimationState.END_SPINNING_START_ANIMATING);
        }
        mAnimFrom = valueFrom;
        mAnimTo = valueTo;
        mAnimDuration = Math.max(0, duration);
        mAnimStart = SystemClock.uptimeMillis();
        mValue = valueFrom;
        setState(AnimationState.ANIMATING);
        mHandler.post(mTick);
        invalidate();
    }

    public void spin() {
        mHandler.removeCallbacks(mTick);
        setState(AnimationState.SPINNING);
        mHandler.post(mTick);
        invalidate();
    }

    public void stopSpinning() {
        if (mState == AnimationState.SPINNING) {
            mHandler.removeCallbacks(mTick);
            // Reports END_SPINNING and IDLE back to back, while the real view stays in
            // END_SPINNING as its arc shrinks away.
            setState(AnimationState.END_SPINNING);
            setState(AnimationState.IDLE);
            invalidate();
        }
    }

    private void onTick() {
        if (mState == AnimationState.SPINNING) {
            mSpinAngle = (mSpinAngle + mSpinSpeed) % 360f;
            invalidate();
            mHandler.postDelayed(mTick, FRAME_MS);
        } else if (mState == AnimationState.ANIMATING) {
            long elapsed = SystemClock.uptimeMillis() - mAnimStart;
            if (elapsed >= mAnimDuration) {
                mValue = mAnimTo;
                invalidate();
                setState(AnimationState.IDLE);
            } else {
                // The value moves linearly with time, while the real view eases it with an
                // interpolator.
                mValue = mAnimFrom + (mAnimTo - mAnimFrom) * elapsed / (float) mAnimDuration;
                invalidate();
                mHandler.postDelayed(mTick, FRAME_MS);
            }
        }
    }

    private void setState(AnimationState state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (mListener != null) {
            mListener.onAnimationStateChanged(state);
        }
    }

    public void setTextMode(TextMode textMode) {
        mTextMode = textMode;
        invalidate();
    }

    public void setUnitVisible(boolean unitVisible) {
        mUnitVisible = unitVisible;
        invalidate();
    }

    public void setShowTextWhileSpinning(boolean showTextWhileSpinning) {
        mShowTextWhileSpinning = showTextWhileSpinning;
        invalidate();
    }

    public void setTextColorAuto(boolean textColorAuto) {
        mTextColorAuto = textColorAuto;
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    public void setSpinSpeed(float spinSpeed) {
        mSpinSpeed = spinSpeed;
    }

    public void setBarColor(int... barColors) {
        if (barColors != null && barColors.length > 0) {
            // Only the first colour is used, while the real view blends all the given colours into
            // a gradient.
            mBarColor = barColors[0];
        }
        invalidate();
    }

    public void setRimColor(int rimColor) {
        mRimColor = rimColor;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 12f);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        mCircleBounds.set(left, top, left + size - stroke, top + size - stroke);

        mRimPaint.setColor(mRimColor);
        mRimPaint.setStrokeWidth(stroke);
        canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);

        mBarPaint.setColor(mBarColor);
        mBarPaint.setStrokeWidth(stroke);
        boolean spinning = mState == AnimationState.SPINNING;
        if (spinning) {
            canvas.drawArc(mCircleBounds, mSpinAngle - 90, 60, false, mBarPaint);
        } else if (mMaxValue > 0) {
            float sweep = 360f * Math.max(0f, Math.min(mValue, mMaxValue)) / mMaxValue;
            canvas.drawArc(mCircleBounds, -90, sweep, false, mBarPaint);
        }

        if (spinning && !mShowTextWhileSpinning) {
            return;
        }
        String text;
        switch (mTextMode) {
            case PERCENT:
                text = String.valueOf(Math.round(mMaxValue > 0 ? 100f * mValue / mMaxValue : 0f));
                break;
            case VALUE:
                text = String.valueOf(Math.round(mValue));
                break;
            default:
                // TEXT mode: the app sets no text.
                text = null;
                break;
        }
        if (text == null || text.length() == 0) {
            return;
        }
        if (mUnitVisible && mTextMode != TextMode.TEXT) {
            text = text + "%";
        }
        mTextPaint.setColor(mTextColorAuto ? mBarColor : mTextColor);
        mTextPaint.setTextSize(size / 4f);
        canvas.drawText(text, mCircleBounds.centerX(), mCircleBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
    }
}
