/*
 * Binds layout_root: a CoordinatorLayout root holding an included toolbar layout and a
 * NoSwipeViewPage. bind looks up the include's root view by id, wraps it in its own
 * ToolbarActionbarMainBinding, then finds the pager. The outer binding stores the nested toolbar
 * binding, so toolbar views are reached through includeToolbar rather than directly.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.comment.NoSwipeViewPage;

public final class LayoutRootBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ToolbarActionbarMainBinding includeToolbar;

  @NonNull
  public final NoSwipeViewPage viewPager;

  private LayoutRootBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ToolbarActionbarMainBinding includeToolbar, @NonNull NoSwipeViewPage viewPager) {
    this.rootView = rootView;
    this.includeToolbar = includeToolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRootBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.include_toolbar;
      // The include is fetched as a plain View; converting it into typed fields is left to the
      // nested binding.
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // The nested bind runs before the pager lookup. Anything that call throws propagates
      // unchanged and is not turned into the "Missing required view" message built below.
      ToolbarActionbarMainBinding binding_includeToolbar = ToolbarActionbarMainBinding.bind(includeToolbar);

      id = R.id.viewPager;
      NoSwipeViewPage viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a CoordinatorLayout; any other root type raises
      // ClassCastException here.
      return new LayoutRootBinding((CoordinatorLayout) rootView, binding_includeToolbar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
