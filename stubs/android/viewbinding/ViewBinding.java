// Stand-in for android.viewbinding.ViewBinding (its artifact is not served; the served data-binding ViewDataBinding implements it).
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
