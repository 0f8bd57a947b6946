/*
 * Binds the view_form_password layout: a ConstraintLayout root with a cover button, a
 * TextInputEditText, a CollapsedHintTextInputLayout and a hint text view, each held in a final
 * public field. The inflate overload without a parent forwards to the three-argument one, which
 * inflates the layout and passes the root to bind. bind can also be called on a root inflated by
 * other code. The binding is built only after all four lookups succeed; otherwise bind throws.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.component.CollapsedHintTextInputLayout;

import com.google.android.material.textfield.TextInputEditText;

public final class ViewFormPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnCover;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final CollapsedHintTextInputLayout inputLayout;

  @NonNull
  public final AppCompatTextView textViewHint;

  private ViewFormPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnCover, @NonNull TextInputEditText editText,
      @NonNull CollapsedHintTextInputLayout inputLayout, @NonNull AppCompatTextView textViewHint) {
    this.rootView = rootView;
    this.btnCover = btnCover;
    this.editText = editText;
    this.inputLayout = inputLayout;
    this.textViewHint = textViewHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFormPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFormPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_form_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFormPasswordBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, used in the error message if it is missing.
    int id;
    missingId: {
      // Lookups run in the order btn_cover, editText, inputLayout, textView_hint. The first one
      // that returns null ends the block, with id still holding that view's ID.
      id = R.id.btn_cover;
      AppCompatImageButton btnCover = ViewBindings.findChildViewById(rootView, id);
      if (btnCover == null) {
        break missingId;
      }

      id = R.id.editText;
      TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      // The view found under this ID must be a CollapsedHintTextInputLayout rather than the plain
      // TextInputLayout used by the date and text field layouts. A view of another class makes
      // this assignment throw ClassCastException.
      CollapsedHintTextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.textView_hint;
      AppCompatTextView textViewHint = ViewBindings.findChildViewById(rootView, id);
      if (textViewHint == null) {
        break missingId;
      }

      return new ViewFormPasswordBinding((ConstraintLayout) rootView, btnCover, editText,
          inputLayout, textViewHint);
    }
    // getResourceName turns the numeric ID into its full resource name, of the form
    // package:id/name, so the message says which view the layout lacks. The thrown type is
    // NullPointerException even though nothing null was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
