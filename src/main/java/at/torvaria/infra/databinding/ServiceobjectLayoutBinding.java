/*
 * Binds serviceobject_layout, a CoordinatorLayout tree, to typed fields for its button group, five
 * SegmentedButtons, scroll view, ServiceObjectTheaserView, ViewPager2 and an included toolbar.
 * inflate creates the root and passes it to bind. bind checks each id in a fixed order and breaks
 * to a single failure path at the first absent view. The included toolbar is wrapped in its own
 * ToolbarActionbarMainBinding, so the views inside it are resolved by that class's bind and not
 * here.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import at.torvaria.infra.R;
import at.torvaria.infra.view.serviceobject.ServiceObjectTheaserView;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

public final class ServiceobjectLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SegmentedButtonGroup buttonGroupTop;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  /**
   * A nested binding, not a view. Callers reach the included toolbar's views through its fields.
   */
  @NonNull
  public final ToolbarActionbarMainBinding includeToolbarActionbar;

  @NonNull
  public final SegmentedButton navImages;

  @NonNull
  public final SegmentedButton navInfo;

  @NonNull
  public final SegmentedButton navProtocolList;

  @NonNull
  public final SegmentedButton navSign;

  @NonNull
  public final SegmentedButton navTaskList;

  @NonNull
  public final ServiceObjectTheaserView serviceObjectTheaserView;

  @NonNull
  public final ViewPager2 viewPaper;

  private ServiceobjectLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SegmentedButtonGroup buttonGroupTop,
      @NonNull HorizontalScrollView horizontalScrollView,
      @NonNull ToolbarActionbarMainBinding includeToolbarActionbar,
      @NonNull SegmentedButton navImages, @NonNull SegmentedButton navInfo,
      @NonNull SegmentedButton navProtocolList, @NonNull SegmentedButton navSign,
      @NonNull SegmentedButton navTaskList,
      @NonNull ServiceObjectTheaserView serviceObjectTheaserView, @NonNull ViewPager2 viewPaper) {
    this.rootView = rootView;
    this.buttonGroupTop = buttonGroupTop;
    this.horizontalScrollView = horizontalScrollView;
    this.includeToolbarActionbar = includeToolbarActionbar;
    this.navImages = navImages;
    this.navInfo = navInfo;
    this.navProtocolList = navProtocolList;
    this.navSign = navSign;
    this.navTaskList = navTaskList;
    this.serviceObjectTheaserView = serviceObjectTheaserView;
    this.viewPaper = viewPaper;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceobjectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are dropped. The three-argument form
    // keeps them when a container is passed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceobjectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root even when attaching, because attachToRoot is false. A true
    // attachToParent requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.serviceobject_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceobjectLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.buttonGroup_top;
      SegmentedButtonGroup buttonGroupTop = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroupTop == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.include_toolbar_actionbar;
      // Fetched as a plain View because only the include's id is known here. The typed wrapper is
      // built from it on the next line.
      View includeToolbarActionbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbarActionbar == null) {
        break missingId;
      }
      // This nested bind runs before the ids below are checked, so anything it raises comes before
      // a missing nav button or pager in this layout is reported.
      ToolbarActionbarMainBinding binding_includeToolbarActionbar = ToolbarActionbarMainBinding.bind(includeToolbarActionbar);

      id = R.id.nav_images;
      SegmentedButton navImages = ViewBindings.findChildViewById(rootView, id);
      if (navImages == null) {
        break missingId;
      }

      id = R.id.nav_info;
      SegmentedButton navInfo = ViewBindings.findChildViewById(rootView, id);
      if (navInfo == null) {
        break missingId;
      }

      id = R.id.nav_protocol_list;
      SegmentedButton navProtocolList = ViewBindings.findChildViewById(rootView, id);
      if (navProtocolList == null) {
        break missingId;
      }

      id = R.id.nav_sign;
      SegmentedButton navSign = ViewBindings.findChildViewById(rootView, id);
      if (navSign == null) {
        break missingId;
      }

      id = R.id.nav_task_list;
      SegmentedButton navTaskList = ViewBindings.findChildViewById(rootView, id);
      if (navTaskList == null) {
        break missingId;
      }

      id = R.id.serviceObjectTheaserView;
      ServiceObjectTheaserView serviceObjectTheaserView = ViewBindings.findChildViewById(rootView, id);
      if (serviceObjectTheaserView == null) {
        break missingId;
      }

      // As with every lookup here, a view carrying this id but of another class throws
      // ClassCastException at the assignment instead of reaching the missing-view path.
      id = R.id.viewPaper;
      ViewPager2 viewPaper = ViewBindings.findChildViewById(rootView, id);
      if (viewPaper == null) {
        break missingId;
      }

      // The root cast assumes a CoordinatorLayout. Any other root type throws ClassCastException,
      // and only after all eleven lookups have succeeded.
      return new ServiceobjectLayoutBinding((CoordinatorLayout) rootView, buttonGroupTop,
          horizontalScrollView, binding_includeToolbarActionbar, navImages, navInfo, navProtocolList,
          navSign, navTaskList, serviceObjectTheaserView, viewPaper);
    }
    // Only the first absent id is named. Lookups after it never run, so several missing views are
    // reported one at a time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
