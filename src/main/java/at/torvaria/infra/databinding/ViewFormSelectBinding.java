/*
 * Binds the view_form_select layout, whose ConstraintLayout root holds a
 * MaterialAutoCompleteTextView dropdown, a CollapsedHintTextInputLayout and a hint text view.
 * inflate creates the root, optionally adds it to a parent, and hands it to bind. bind finds the
 * three children by ID and returns a binding only when every one is present; otherwise it throws
 * with the missing view's resource name.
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
import at.torvaria.infra.view.component.CollapsedHintTextInputLayout;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

public final class ViewFormSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialAutoCompleteTextView filledDropdown;

  @NonNull
  public final CollapsedHintTextInputLayout inputLayout;

  @NonNull
  public final AppCompatTextView textViewHint;

  private ViewFormSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialAutoCompleteTextView filledDropdown,
      @NonNull CollapsedHintTextInputLayout inputLayout, @NonNull AppCompatTextView textViewHint) {
    this.rootView = rootView;
    this.filledDropdown = filledDropdown;
    this.inputLayout = inputLayout;
    this.textViewHint = textViewHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFormSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFormSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false. The parent supplies layout params only, and attaching
    // happens in addView, so the view passed to bind is the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.view_form_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFormSelectBinding bind(@NonNull View rootView) {
    // id holds the view ID looked up last, used in the error message if it is missing.
    int id;
    missingId: {
      id = R.id.filled_dropdown;
      // filled_dropdown is checked first, so a layout missing it reports that ID even when later
      // views are also absent.
      MaterialAutoCompleteTextView filledDropdown = ViewBindings.findChildViewById(rootView, id);
      if (filledDropdown == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      CollapsedHintTextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.textView_hint;
      AppCompatTextView textViewHint = ViewBindings.findChildViewById(rootView, id);
      if (textViewHint == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a ConstraintLayout. A root of another type throws
      // ClassCastException here instead of the missing-view error.
      return new ViewFormSelectBinding((ConstraintLayout) rootView, filledDropdown, inputLayout,
          textViewHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
