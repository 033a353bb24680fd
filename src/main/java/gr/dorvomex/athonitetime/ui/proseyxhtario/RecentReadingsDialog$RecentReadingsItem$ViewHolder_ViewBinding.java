/*
 * Looks up the five views of a recent-readings row by id in the row view and stores them in the
 * holder's fields. unbind clears those fields again. The constructor must run first, and unbind
 * may run only once: the first call nulls the stored target, so a second call throws
 * IllegalStateException.
 */
package gr.dorvomex.athonitetime.ui.proseyxhtario;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import gr.dorvomex.athonitetime.R;

public class RecentReadingsDialog$RecentReadingsItem$ViewHolder_ViewBinding implements Unbinder {
  private RecentReadingsDialog.RecentReadingsItem.ViewHolder target;

  @UiThread
  public RecentReadingsDialog$RecentReadingsItem$ViewHolder_ViewBinding(
      RecentReadingsDialog.RecentReadingsItem.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has a different type, and the
    // quoted field name goes into that error message.
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.item_recent_readings_text, "field 'nameTV'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.item_recent_readings_progressBar, "field 'progressBar'", ProgressBar.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.item_recent_readings_close_icon, "field 'closeBtn'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.item_recent_readings_icon, "field 'icon'", ImageView.class);
    target.card = Utils.findRequiredViewAsType(source, R.id.card_view_item, "field 'card'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentReadingsDialog.RecentReadingsItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind hit the check above.
    this.target = null;

    target.nameTV = null;
    target.progressBar = null;
    target.closeBtn = null;
    target.icon = null;
    target.card = null;
  }
}
