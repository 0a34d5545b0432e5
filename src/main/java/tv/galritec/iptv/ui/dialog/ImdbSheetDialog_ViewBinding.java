/*
 * Looks up each view of the sheet layout by its id and stores it, cast to its type, in the
 * matching ImdbSheetDialog field; unbind sets those fields back to null. ButterKnife.bind in the
 * dialog creates this binding, so every id must exist in the inflated layout.
 */
package tv.galritec.iptv.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.galritec.iptv.R;

@SuppressWarnings("ALL")
public class ImdbSheetDialog_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private ImdbSheetDialog target;

  /**
   * Every lookup is required: a missing id or a view of another type makes findRequiredViewAsType
   * throw and stops the whole bind.
   */
  @UiThread
  public ImdbSheetDialog_ViewBinding(ImdbSheetDialog target, View source) {
    this.target = target;

    target.headerDesc = Utils.findRequiredViewAsType(source, R.id.headerDesc, "field 'headerDesc'", TextView.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tvHeader, "field 'tvHeader'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre'", TextView.class);
    target.playListTitle = Utils.findRequiredViewAsType(source, R.id.playListTitle, "field 'playListTitle'", TextView.class);
    target.movieIcon = Utils.findRequiredViewAsType(source, R.id.movieIcon, "field 'movieIcon'", ImageView.class);
    target.playChannel = Utils.findRequiredViewAsType(source, R.id.playChannel, "field 'playChannel'", ImageView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.descScrollView = Utils.findRequiredViewAsType(source, R.id.descScrollView, "field 'descScrollView'", ScrollView.class);
    target.circleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'circleView'", CircleProgressView.class);
  }

  /**
   * Runs once only, because a second call finds target null and throws. Clearing the fields drops
   * the dialog's references to the old views.
   */
  @Override
  @CallSuper
  public void unbind() {
    ImdbSheetDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerDesc = null;
    target.tvHeader = null;
    target.title = null;
    target.desc = null;
    target.genre = null;
    target.playListTitle = null;
    target.movieIcon = null;
    target.playChannel = null;
    target.ratingBar = null;
    target.descScrollView = null;
    target.circleView = null;
  }
}
