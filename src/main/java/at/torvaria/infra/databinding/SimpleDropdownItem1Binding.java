/*
 * Wraps simple_dropdown_item_1, whose root is itself the only bound view: a single TextView
 * exposed both by getRoot and as text1.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.torvaria.infra.R;

public final class SimpleDropdownItem1Binding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private SimpleDropdownItem1Binding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleDropdownItem1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleDropdownItem1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simple_dropdown_item_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleDropdownItem1Binding bind(@NonNull View rootView) {
    // Checked explicitly because no id lookup here can produce the missing-view error. A null root
    // fails with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child search happens. The root is cast directly, so a root that is not a TextView throws
    // ClassCastException, and text1 is the same object as rootView.
    TextView textView = (TextView) rootView;

    return new SimpleDropdownItem1Binding((TextView) rootView, textView);
  }
}
