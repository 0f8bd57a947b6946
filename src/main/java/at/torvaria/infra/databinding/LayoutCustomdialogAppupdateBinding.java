/*
 * Binds the layout_customdialog_appupdate layout: a ConstraintLayout root with a skip button, an
 * update button, a card, a top icon and a text view. inflate produces the tree and hands it to
 * bind. bind resolves the five children by id in a fixed order and either builds a binding holding
 * all of them or throws, naming the first one it could not find. Callers reach the views through
 * the public fields and the root through getRoot.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class LayoutCustomdialogAppupdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * buttonSkip is declared as a plain Button and buttonUpdate as an AppCompatButton. The lookup's
   * generic result is cast to each variable's type, so a view of an incompatible class fails with
   * ClassCastException when assigned in bind.
   */
  @NonNull
  public final Button buttonSkip;

  @NonNull
  public final AppCompatButton buttonUpdate;

  @NonNull
  public final CardView cardDialog;

  @NonNull
  public final AppCompatImageView topIcon;

  @NonNull
  public final TextView tvText;

  private LayoutCustomdialogAppupdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonSkip, @NonNull AppCompatButton buttonUpdate,
      @NonNull CardView cardDialog, @NonNull AppCompatImageView topIcon,
      @NonNull TextView tvText) {
    this.rootView = rootView;
    this.buttonSkip = buttonSkip;
    this.buttonUpdate = buttonUpdate;
    this.cardDialog = cardDialog;
    this.topIcon = topIcon;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomdialogAppupdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomdialogAppupdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root rather than
    // the parent, which is what lets bind cast it to ConstraintLayout.
    View root = inflater.inflate(R.layout.layout_customdialog_appupdate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomdialogAppupdateBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error below.
    int id;
    missingId: {
      // Ids are checked in declaration order. If button_skip and button_update exist but
      // card_dialog does not, the block breaks with id equal to R.id.card_dialog, and top_icon and
      // tv_text are never searched.
      id = R.id.button_skip;
      Button buttonSkip = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkip == null) {
        break missingId;
      }

      id = R.id.button_update;
      AppCompatButton buttonUpdate = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpdate == null) {
        break missingId;
      }

      id = R.id.card_dialog;
      CardView cardDialog = ViewBindings.findChildViewById(rootView, id);
      if (cardDialog == null) {
        break missingId;
      }

      id = R.id.top_icon;
      AppCompatImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null views, matching the @NonNull fields.
      return new LayoutCustomdialogAppupdateBinding((ConstraintLayout) rootView, buttonSkip,
          buttonUpdate, cardDialog, topIcon, tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
