/*
 * Wraps one settings row: a LinearLayout root with a single required switch. inflate creates the
 * row without attaching it, adds it to the parent only on request, and then binds it. bind
 * succeeds only when the switch is found under the root, and otherwise throws with that id's
 * resource name.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Binds listitem_setting_checkbox, one row of the settings list with its switch.
 */
public final class ListitemSettingCheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchMaterial checkbox;

  private ListitemSettingCheckboxBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial checkbox) {
    this.rootView = rootView;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSettingCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSettingCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.listitem_setting_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSettingCheckboxBinding bind(@NonNull View rootView) {
    int id;
    // With one view, the labelled block either returns the binding or falls through to the throw.
    missingId: {
      id = R.id.checkbox;
      SwitchMaterial checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new ListitemSettingCheckboxBinding((LinearLayout) rootView, checkbox);
    }
    // The only id that can be reported is R.id.checkbox, which gives "package:id/checkbox".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
