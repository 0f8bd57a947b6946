/*
 * Binds the protocol-list layout, with its app bar, toolbar, tabs and view pager, to typed
 * references. Both inflate methods pass their root view to bind. bind looks up four children and
 * treats the root itself as the main content container. A missing child stops the lookups and
 * throws a NullPointerException naming its ID.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import at.torvaria.infra.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class ActivityProtocolListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ViewPager container;

  /**
   * The same object as the root returned by getRoot; bind fills it with the root rather than with
   * a child lookup.
   */
  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final Toolbar protocolListToolbar;

  @NonNull
  public final TabLayout tabs;

  private ActivityProtocolListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull ViewPager container,
      @NonNull CoordinatorLayout mainContent, @NonNull Toolbar protocolListToolbar,
      @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.container = container;
    this.mainContent = mainContent;
    this.protocolListToolbar = protocolListToolbar;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProtocolListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated without attaching so the returned view is the layout root; it is added
   * to parent only when attachToParent is true, and that path requires a non-null parent.
   */
  @NonNull
  public static ActivityProtocolListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_protocol_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProtocolListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Four child lookups must all succeed to reach the return; any break jumps straight to the
    // throw.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.container;
      ViewPager container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // No lookup and no id update: the root itself is the main content view, so this step cannot
      // fail short of the cast. A root that is not a CoordinatorLayout throws ClassCastException
      // here, before the toolbar and tab lookups.
      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      id = R.id.protocolListToolbar;
      Toolbar protocolListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (protocolListToolbar == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      return new ActivityProtocolListBinding((CoordinatorLayout) rootView, appbar, container,
          mainContent, protocolListToolbar, tabs);
    }
    // Only IDs actually looked up can reach this point, so the name is always one of the four
    // child IDs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
