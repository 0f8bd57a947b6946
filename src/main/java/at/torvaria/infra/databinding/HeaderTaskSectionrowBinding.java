/*
 * Wraps the header_task_sectionrow layout, whose root is a LinearLayout, in a binding object. Both
 * inflate overloads build the view tree and pass its root to bind, which keeps that root under two
 * names: getRoot and the public headerCover field.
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

public final class HeaderTaskSectionrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerCover;

  private HeaderTaskSectionrowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerCover) {
    this.rootView = rootView;
    this.headerCover = headerCover;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderTaskSectionrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderTaskSectionrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root during inflation. Attaching happens by
    // hand just below, so passing attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.header_task_sectionrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderTaskSectionrowBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // headerCover is the root view itself, not a child, so no id lookup can fail here.
    LinearLayout headerCover = (LinearLayout) rootView;

    return new HeaderTaskSectionrowBinding((LinearLayout) rootView, headerCover);
  }
}
