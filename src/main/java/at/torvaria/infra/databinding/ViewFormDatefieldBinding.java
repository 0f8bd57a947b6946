/*
 * Binds the view_form_datefield layout: a ConstraintLayout root holding a delete button, a
 * TextInputEditText, a TextInputLayout and a hint text view, each kept in a final public field.
 * Both inflate overloads inflate the layout and hand the root to bind, which is also the entry
 * point for a root inflated elsewhere. bind resolves the four child IDs in a fixed order and
 * builds the binding only when all of them are found, so a constructed instance never holds a null
 * field.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ViewFormDatefieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnDelete;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final AppCompatTextView textViewHint;

  private ViewFormDatefieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnDelete, @NonNull TextInputEditText editText,
      @NonNull TextInputLayout inputLayout, @NonNull AppCompatTextView textViewHint) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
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
  public static ViewFormDatefieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFormDatefieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout params from the parent
    // without being added to it. Adding is done by addView, so bind always receives the inflated
    // root itself. A null parent with attachToParent set to true throws at addView.
    View root = inflater.inflate(R.layout.view_form_datefield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFormDatefieldBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, used in the error message if it is missing.
    int id;
    missingId: {
      // Each lookup sets id before searching, so the first view that is missing is the one
      // reported. A layout that lacks both btn_delete and editText breaks out here with id still
      // equal to R.id.btn_delete, and the message names only btn_delete.
      id = R.id.btn_delete;
      AppCompatImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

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

      id = R.id.textView_hint;
      AppCompatTextView textViewHint = ViewBindings.findChildViewById(rootView, id);
      if (textViewHint == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout. A root of another type throws
      // ClassCastException here rather than the missing-view error.
      return new ViewFormDatefieldBinding((ConstraintLayout) rootView, btnDelete, editText,
          inputLayout, textViewHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
