/*
 * Binds the header_generic_sectionrow layout, a LinearLayout root holding a select-all checkbox,
 * to typed fields. inflate builds the tree and passes it to bind, and bind can also be called on a
 * root inflated elsewhere. headerCover is the root itself, so it is the same object getRoot
 * returns.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class HeaderGenericSectionrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkBoxSelectAll;

  @NonNull
  public final LinearLayout headerCover;

  private HeaderGenericSectionrowBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox checkBoxSelectAll, @NonNull LinearLayout headerCover) {
    this.rootView = rootView;
    this.checkBoxSelectAll = checkBoxSelectAll;
    this.headerCover = headerCover;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderGenericSectionrowBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached header with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderGenericSectionrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to make matching layout params; a true attachToParent with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.header_generic_sectionrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderGenericSectionrowBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // checkBox_selectAll is the only child looked up, so a failed lookup always reports this id.
      id = R.id.checkBox_selectAll;
      AppCompatCheckBox checkBoxSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSelectAll == null) {
        break missingId;
      }

      // The cast runs only after the checkbox is found, so a missing checkbox is reported before a
      // root that is not a LinearLayout would throw ClassCastException.
      LinearLayout headerCover = (LinearLayout) rootView;

      return new HeaderGenericSectionrowBinding((LinearLayout) rootView, checkBoxSelectAll,
          headerCover);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
