/*
 * Fills the view fields of an EpgSheetDialog from its inflated layout and clears them again.
 * ButterKnife.bind in EpgSheetDialog constructs it, matching each @BindView field to its layout
 * id.
 */
package tv.galritec.iptv.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.galritec.iptv.R;

public class EpgSheetDialog_ViewBinding implements Unbinder {
  private EpgSheetDialog target;

  @UiThread
  public EpgSheetDialog_ViewBinding(EpgSheetDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type; the quoted
    // field name goes into that error.
    target.progressBarEpg = Utils.findRequiredViewAsType(source, R.id.progressBarEpg, "field 'progressBarEpg'", ProgressBar.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.playListTitle = Utils.findRequiredViewAsType(source, R.id.playListTitle, "field 'playListTitle'", TextView.class);
    target.channelIcon = Utils.findRequiredViewAsType(source, R.id.channelIcon, "field 'channelIcon'", ImageView.class);
    target.playChannel = Utils.findRequiredViewAsType(source, R.id.playChannel, "field 'playChannel'", ImageView.class);
    target.prevchannel = Utils.findRequiredViewAsType(source, R.id.prevchannel, "field 'prevchannel'", ImageButton.class);
    target.nextchannel = Utils.findRequiredViewAsType(source, R.id.nextchannel, "field 'nextchannel'", ImageButton.class);
    target.descScrollView = Utils.findRequiredViewAsType(source, R.id.descScrollView, "field 'descScrollView'", ScrollView.class);
    target.circleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'circleView'", CircleProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared first, so a second unbind() throws instead of running again. Nulling
    // the fields drops the dialog's references to its views.
    EpgSheetDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarEpg = null;
    target.time = null;
    target.title = null;
    target.desc = null;
    target.playListTitle = null;
    target.channelIcon = null;
    target.playChannel = null;
    target.prevchannel = null;
    target.nextchannel = null;
    target.descScrollView = null;
    target.circleView = null;
  }
}
