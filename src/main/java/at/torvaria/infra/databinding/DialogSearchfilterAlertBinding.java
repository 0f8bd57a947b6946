/*
 * Gives typed access to the close button, dialog card and near checkbox of the
 * dialog_searchfilter_alert layout. Both inflate overloads end in bind, which callers may also
 * call directly on a view already inflated from that layout. bind looks up each child by id in
 * field order and builds the binding only when all three exist, so a half-filled binding is never
 * returned.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class DialogSearchfilterAlertBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed view to ConstraintLayout, so any other root type
   * fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView buttonClose;

  @NonNull
  public final CardView cardDialog;

  @NonNull
  public final AppCompatCheckBox nearCheckbox;

  private DialogSearchfilterAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView buttonClose, @NonNull CardView cardDialog,
      @NonNull AppCompatCheckBox nearCheckbox) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.cardDialog = cardDialog;
    this.nearCheckbox = nearCheckbox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSearchfilterAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSearchfilterAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, which bind needs, while a non-null
    // parent still supplies layout params; attaching is done by hand below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_searchfilter_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSearchfilterAlertBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.button_close;
      AppCompatImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.card_dialog;
      CardView cardDialog = ViewBindings.findChildViewById(rootView, id);
      if (cardDialog == null) {
        break missingId;
      }

      id = R.id.nearCheckbox;
      AppCompatCheckBox nearCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (nearCheckbox == null) {
        break missingId;
      }

      return new DialogSearchfilterAlertBinding((ConstraintLayout) rootView, buttonClose,
          cardDialog, nearCheckbox);
    }
    // Example: if card_dialog is absent, id still holds R.id.card_dialog and the message ends with
    // its resource name, in the form package:id/card_dialog.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
