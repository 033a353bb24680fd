/*
 * Looks up the card, avatar and details views of one list row by id and stores them in the row's
 * view holder. unbind clears those fields and the stored target, so any later unbind throws.
 */
package gr.dorvomex.athonitetime.ui.eortesepafwn;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.AvatarView;

public class EortesEpafwnFragment$EortiEpafisItem$ViewHolder_ViewBinding implements Unbinder {
  private EortesEpafwnFragment.EortiEpafisItem.ViewHolder target;

  @UiThread
  public EortesEpafwnFragment$EortiEpafisItem$ViewHolder_ViewBinding(EortesEpafwnFragment.EortiEpafisItem.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is used in the error raised when the layout has no view with this id
    // or the view has a different type.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.eorti_epafis_avatar, "field 'avatarView'", AvatarView.class);
    target.epafiDetails = Utils.findRequiredViewAsType(source, R.id.eorti_epafis_details, "field 'epafiDetails'", TextView.class);
    target.card = Utils.findRequiredViewAsType(source, R.id.card_view_eorti_epafis_item, "field 'card'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EortesEpafwnFragment.EortiEpafisItem.ViewHolder target = this.target;
    // A null target means unbind already ran once for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.epafiDetails = null;
    target.card = null;
  }
}
