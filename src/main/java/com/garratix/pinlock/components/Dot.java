package com.garratix.pinlock.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.LinearLayout;

import com.garratix.pinlock.R;

/**
 * Represents a Dot
 */
public class Dot extends View {

    private TypedArray styledAttributes;

    /**
     * Dot constructor
     *
     * @param context         the context
     * @param attributes      the attributes required for styling the dot
     * @param backgroundState the background of the dot (empty/filled)
     */
    public Dot(Context context, TypedArray attributes, boolean backgroundState) {
        super(context);
        this.styledAttributes = attributes;
        // setBackground and setLayoutParameters both read styledAttributes, so the field must be
        // assigned before either is called.
        setBackground(backgroundState);
        setLayoutParameters();
    }

    /**
     * Sets the layout parameters for the dot
     */
    private void setLayoutParameters() {
        // The diameter defaults to 50 px when the attribute is unset. Height equals width, so the
        // dot is always square.
        int width = styledAttributes.getDimensionPixelOffset(R.styleable.PinLock_statusDotDiameter, 50);
        int height = width;
        int margin = styledAttributes.getDimensionPixelOffset(R.styleable.PinLock_statusDotSpacing, 30);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // Only the left and right margins are set, so two neighbouring dots sit twice the spacing
        // apart (30 + 30 = 60 px by default).
        layoutParams.setMargins(margin, 0, margin, 0);
        setLayoutParams(layoutParams);
    }

    /**
     * Sets the background of the dot based on the backgroundState.
     * If the backgroundState is true the background will be of filled state and if the backgroundState is false, background will be the empty
     *
     * @param backgroundState boolean
     */
    private void setBackground(boolean backgroundState) {
        if (backgroundState) {
            // If the style gives no drawable, the bundled dot_filled is used; dot_empty is the
            // fallback in the other branch.
            int filledStateBackground = styledAttributes.getResourceId(R.styleable.PinLock_statusFilledBackground, R.drawable.dot_filled);
            setBackgroundResource(filledStateBackground);
        } else {
            int emptyStateBackground = styledAttributes.getResourceId(R.styleable.PinLock_statusEmptyBackground, R.drawable.dot_empty);
            setBackgroundResource(emptyStateBackground);
        }
    }
}
