/*
 * Holds typed references to the views of the activity_root layout, whose root is a DrawerLayout
 * holding an included layout and a NavigationView. bind casts the root itself rather than looking
 * it up, so rootView and drawerLayout always hold the same object. It then finds the include and
 * the navigation view in that order. A root of any other type fails with a ClassCastException
 * before any lookup.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import com.google.android.material.navigation.NavigationView;

public final class ActivityRootBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * This is the same object that getRoot returns, exposed under its layout ID.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LayoutRootBinding includeRoot;

  @NonNull
  public final NavigationView navView;

  private ActivityRootBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull LayoutRootBinding includeRoot, @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.includeRoot = includeRoot;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRootBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      // findChildViewById looks only among rootView's children, so the drawer is taken by casting
      // the root directly.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.include_root;
      View includeRoot = ViewBindings.findChildViewById(rootView, id);
      if (includeRoot == null) {
        break missingId;
      }
      // LayoutRootBinding.bind throws on its own if the included layout lacks one of its required
      // views.
      LayoutRootBinding binding_includeRoot = LayoutRootBinding.bind(includeRoot);

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityRootBinding((DrawerLayout) rootView, drawerLayout, binding_includeRoot,
          navView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
