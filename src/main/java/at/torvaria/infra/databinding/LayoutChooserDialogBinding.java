/*
 * Binds the layout_chooser_dialog layout, exposing only its LinearLayout root through getRoot. No
 * child views get fields. Both inflate overloads end in bind, which rejects null and casts the
 * root.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.torvaria.infra.R;

public final class LayoutChooserDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutChooserDialogBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChooserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container to resolve the root's layout_ attributes
    // against, and the view is left unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chooser_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChooserDialogBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Only the cast can fail here: a root that is not a LinearLayout raises ClassCastException.
    return new LayoutChooserDialogBinding((LinearLayout) rootView);
  }
}
