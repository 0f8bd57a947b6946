/*
 * Binds the view_form_textfield layout: a ConstraintLayout root holding a TextInputEditText, a
 * plain TextInputLayout and a hint text view, each exposed as a final public field. Both inflate
 * overloads end in bind, which can also wrap a root inflated elsewhere. bind looks up the three
 * children in order and builds the binding only when all of them exist, so a returned instance has
 * no null fields.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ViewFormTextfieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final AppCompatTextView textViewHint;

  private ViewFormTextfieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText editText, @NonNull TextInputLayout inputLayout,
      @NonNull AppCompatTextView textViewHint) {
    this.rootView = rootView;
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
  public static ViewFormTextfieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFormTextfieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while leaving attachment to addView gives the root layout params that match
    // the parent. It also keeps the value handed to bind as the layout's own root.
    View root = inflater.inflate(R.layout.view_form_textfield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFormTextfieldBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, used in the error message if it is missing.
    int id;
    missingId: {
      // The labeled block gives the lookups one shared exit. Any null lookup breaks out with id
      // set to that view's ID, and the code after the block turns it into the error.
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

      return new ViewFormTextfieldBinding((ConstraintLayout) rootView, editText, inputLayout,
          textViewHint);
    }
    // For example, a layout lacking textView_hint gives a message ending in that view's full
    // resource name, of the form package:id/textView_hint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
