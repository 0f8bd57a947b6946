/*
 * Binds the view_form_textarea layout: a ConstraintLayout root with a TextInputEditText and a
 * TextInputLayout. Unlike the text field form, it has no hint text view to look up. inflate
 * produces the root and passes it to bind, which requires both children and otherwise throws,
 * naming the first child that is missing.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ViewFormTextareaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  private ViewFormTextareaBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText editText, @NonNull TextInputLayout inputLayout) {
    this.rootView = rootView;
    this.editText = editText;
    this.inputLayout = inputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFormTextareaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFormTextareaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately by addView. With attachToParent set to true and a null parent,
    // that call throws a NullPointerException.
    View root = inflater.inflate(R.layout.view_form_textarea, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFormTextareaBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, used in the error message if it is missing.
    int id;
    missingId: {
      // Order matters only for the error. If both views are absent, id is still R.id.editText when
      // the block is left, so editText is the one reported.
      id = R.id.editText;
      TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed. Both fields are known to be
      // non-null here because each null result broke out of the block.
      return new ViewFormTextareaBinding((ConstraintLayout) rootView, editText, inputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
