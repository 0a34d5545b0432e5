/*
 * Declares the typed binding for the activity_cast_external layout, exposing its root container,
 * frame, logo image, toolbar and two text views as final fields. Static factories either inflate
 * that layout or bind an already inflated view. Each overload without a component argument
 * forwards to its deprecated twin with the default data-binding component, which calls the generic
 * ViewDataBinding inflate or bind routine with this layout's resource id and casts the result.
 */
package tv.galritec.iptv.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.galritec.iptv.R;

public abstract class ActivityCastExternalBinding extends ViewDataBinding {
    public final ConstraintLayout clMain;
    public final FrameLayout frmContainer;
    public final ImageView ivLogo;
    public final Toolbar mToolbar;
    public final TextView tvDescription;
    public final TextView tvTitle;

    /**
     * Receives views already located by the concrete subclass and stores them; localFieldCount is
     * passed on to ViewDataBinding unchanged.
     */
    protected ActivityCastExternalBinding(Object dataBindingComponent, View view, int localFieldCount, ConstraintLayout constraintLayout, FrameLayout frameLayout, ImageView imageView, Toolbar toolbar, TextView tvDescription, TextView tvTitle) {
        super(dataBindingComponent, view, localFieldCount);
        this.clMain = constraintLayout;
        this.frmContainer = frameLayout;
        this.ivLogo = imageView;
        this.mToolbar = toolbar;
        this.tvDescription = tvDescription;
        this.tvTitle = tvTitle;
    }

    /**
     * When attachToRoot is true, the inflated root is attached to viewGroup.
     */
    public static ActivityCastExternalBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCastExternalBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot, Object dataBindingComponent) {
        return (ActivityCastExternalBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.activity_cast_external, viewGroup, attachToRoot, dataBindingComponent);
    }

    public static ActivityCastExternalBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCastExternalBinding inflate(LayoutInflater layoutInflater, Object dataBindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy itself.
        return (ActivityCastExternalBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.activity_cast_external, null, false, dataBindingComponent);
    }

    public static ActivityCastExternalBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCastExternalBinding bind(View view, Object dataBindingComponent) {
        // The view must be the root of this same layout, since the result is cast to this binding
        // type.
        return (ActivityCastExternalBinding) bind(dataBindingComponent, view, R.layout.activity_cast_external);
    }
}
