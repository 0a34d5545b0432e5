// Stand-in for the norbsoft TypefaceHelper library (not served by any registry): only the members this app calls.
package com.norbsoft.typefacehelper;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the typefaces set with init() to every TextView of a view tree, or wraps a text in a
 * span using them. Without init() (the app calls none) every call leaves the views and texts as
 * they are.
 */
public class TypefaceHelper {

    private static TypefaceCollection sCollection;

    private TypefaceHelper() {
    }

    public static void init(TypefaceCollection collection) {
        sCollection = collection;
    }

    /** Sets the typeface on this view, or on every TextView below it; returns the view. */
    public static <V extends View> V typeface(V view) {
        if (sCollection != null && view != null) {
            apply(view, sCollection);
        }
        return view;
    }

    /** The text as a SpannableString, spanned with the NORMAL typeface when one is set. */
    public static SpannableString typeface(CharSequence sequence) {
        SpannableString s = new SpannableString(sequence == null ? "" : sequence);
        if (sCollection != null) {
            s.setSpan(new TypefaceSpan(sCollection.getTypeface(Typeface.NORMAL)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    private static void apply(View view, TypefaceCollection collection) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface old = textView.getTypeface();
            int style = old == null ? Typeface.NORMAL : old.getStyle();
            textView.setTypeface(collection.getTypeface(style));
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), collection);
            }
        }
    }

    private static class TypefaceSpan extends MetricAffectingSpan {

        private final Typeface mTypeface;

        TypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }
    }
}
