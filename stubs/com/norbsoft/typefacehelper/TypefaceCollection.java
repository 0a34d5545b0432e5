// Stand-in for the norbsoft TypefaceHelper library (not served by any registry): only the members this app calls.
package com.norbsoft.typefacehelper;

import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * The typefaces TypefaceHelper applies, one per style (Typeface.NORMAL, BOLD, ITALIC,
 * BOLD_ITALIC). A style without its own typeface falls back to the NORMAL one.
 */
public class TypefaceCollection {

    private final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>();

    private TypefaceCollection() {
    }

    public Typeface getTypeface(int style) {
        Typeface typeface = mTypefaces.get(style);
        return typeface != null ? typeface : mTypefaces.get(Typeface.NORMAL);
    }

    public static class Builder {

        private final TypefaceCollection mCollection = new TypefaceCollection();

        public Builder set(int style, Typeface typeface) {
            mCollection.mTypefaces.put(style, typeface);
            return this;
        }

        public TypefaceCollection create() {
            if (mCollection.mTypefaces.get(Typeface.NORMAL) == null) {
                throw new IllegalStateException("A typeface for Typeface.NORMAL is required");
            }
            return mCollection;
        }
    }
}
