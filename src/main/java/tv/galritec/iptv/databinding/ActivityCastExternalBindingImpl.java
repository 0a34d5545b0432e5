/*
 * Concrete binding for the cast layout, which has no bindable variables: it only maps the layout's
 * views into fields and keeps the dirty-flag bookkeeping the binding framework expects.
 */
package tv.galritec.iptv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.galritec.iptv.R;

public class ActivityCastExternalBindingImpl extends ActivityCastExternalBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each named view id to its slot in the array built by mapBindings; slot 0 is left for
     * the root, which is reached without an id.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1 so every bit reads as dirty until the constructor's invalidateAll replaces it
     * with 1.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.mToolbar, 1);
        sViewsWithIds.put(R.id.ivLogo, 2);
        sViewsWithIds.put(R.id.tvDescription, 3);
        sViewsWithIds.put(R.id.tvTitle, 4);
        sViewsWithIds.put(R.id.frmContainer, 5);
    }

    public ActivityCastExternalBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        // Six slots: the root plus the five ids registered above.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private ActivityCastExternalBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        super(dataBindingComponent, view, 0, (ConstraintLayout) bindings[0], (FrameLayout) bindings[5], (ImageView) bindings[2], (Toolbar) bindings[1], (TextView) bindings[3], (TextView) bindings[4]);
        this.clMain.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate, so a rebind only clears the pending flag.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and ignores the value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
