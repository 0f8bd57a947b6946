/*
 * Gives typed access to the bottom navigation view and the ViewPager of the fragment_dashboard
 * layout. The inflate overloads inflate that layout and hand its root to bind, which finds both
 * children by id and fails on the first one that is missing, before any binding exists.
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
import androidx.viewpager.widget.ViewPager;

import at.torvaria.infra.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class FragmentDashboardBinding implements ViewBinding {
  /**
   * Returned as ConstraintLayout by getRoot; bind casts to it, so the layout root must be that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigationViewMain;

  @NonNull
  public final ViewPager viewPaper;

  private FragmentDashboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigationViewMain, @NonNull ViewPager viewPaper) {
    this.rootView = rootView;
    this.bottomNavigationViewMain = bottomNavigationViewMain;
    this.viewPaper = viewPaper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the layout root as the result for bind; a given parent still supplies layout
    // params, and attachToParent true needs that parent non-null.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      // Checked in this order, so if both children are absent the message names
      // bottomNavigationView_main, not viewPaper.
      id = R.id.bottomNavigationView_main;
      BottomNavigationView bottomNavigationViewMain = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationViewMain == null) {
        break missingId;
      }

      id = R.id.viewPaper;
      ViewPager viewPaper = ViewBindings.findChildViewById(rootView, id);
      if (viewPaper == null) {
        break missingId;
      }

      return new FragmentDashboardBinding((ConstraintLayout) rootView, bottomNavigationViewMain,
          viewPaper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
