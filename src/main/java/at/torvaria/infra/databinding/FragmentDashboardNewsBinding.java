/*
 * Binds the fragment_dashboard_news layout, which exposes no child views; the binding carries only
 * its ConstraintLayout root.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import at.torvaria.infra.R;

public final class FragmentDashboardNewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentDashboardNewsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind gets the layout root; attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_dashboard_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardNewsBinding bind(@NonNull View rootView) {
    // Needed because no lookups run here: casting null succeeds, so without it a null view would
    // produce a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentDashboardNewsBinding((ConstraintLayout) rootView);
  }
}
