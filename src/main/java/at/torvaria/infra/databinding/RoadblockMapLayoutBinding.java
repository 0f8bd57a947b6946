/*
 * Binds the views of the roadblock map layout to typed fields. The inflate overloads inflate
 * R.layout.roadblock_map_layout and pass the root to bind, which looks up eight required children
 * by ID in a fixed order. Two of them, the protocol map container and the toolbar, are included
 * layouts and are wrapped in their own bindings before the private constructor runs. The first
 * view not found stops binding with a NullPointerException that names its resource ID.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class RoadblockMapLayoutBinding implements ViewBinding {
  /**
   * Root kept as CoordinatorLayout so getRoot returns the concrete type; bind casts the passed
   * view to it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout1;

  /**
   * Nested binding of the included map container; its child views are reached through this object
   * rather than through the root.
   */
  @NonNull
  public final ActivityProtocolMapBinding containerActivityProtocolMap;

  @NonNull
  public final AppCompatButton discardBtn;

  @NonNull
  public final View divider2;

  @NonNull
  public final LinearLayoutCompat groupbutton;

  /**
   * Nested binding of the included toolbar, built from the view found under the ID includeToolbar.
   */
  @NonNull
  public final ToolbarActionbarThirdBinding includeToolbar;

  @NonNull
  public final AppCompatButton saveBtn;

  @NonNull
  public final LinearLayoutCompat taskListButtonGroup;

  /**
   * Private, so instances come only from bind, after every view has been checked.
   */
  private RoadblockMapLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout constraintLayout1,
      @NonNull ActivityProtocolMapBinding containerActivityProtocolMap,
      @NonNull AppCompatButton discardBtn, @NonNull View divider2,
      @NonNull LinearLayoutCompat groupbutton, @NonNull ToolbarActionbarThirdBinding includeToolbar,
      @NonNull AppCompatButton saveBtn, @NonNull LinearLayoutCompat taskListButtonGroup) {
    this.rootView = rootView;
    this.constraintLayout1 = constraintLayout1;
    this.containerActivityProtocolMap = containerActivityProtocolMap;
    this.discardBtn = discardBtn;
    this.divider2 = divider2;
    this.groupbutton = groupbutton;
    this.includeToolbar = includeToolbar;
    this.saveBtn = saveBtn;
    this.taskListButtonGroup = taskListButtonGroup;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoadblockMapLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoadblockMapLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the parent only supplies layout params for the root. When attachToParent
    // is true the root is added afterwards, so a null parent is not allowed in that case.
    View root = inflater.inflate(R.layout.roadblock_map_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoadblockMapLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out of this labeled block leaves id on the
    // first view not found. For example, if constraintLayout_1 is absent, the very first lookup
    // breaks and none of the other seven run.
    missingId: {
      id = R.id.constraintLayout_1;
      ConstraintLayout constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }

      id = R.id.container_activity_protocol_map;
      View containerActivityProtocolMap = ViewBindings.findChildViewById(rootView, id);
      if (containerActivityProtocolMap == null) {
        break missingId;
      }
      // Bound right after the null check, so the nested bind only ever receives a view that
      // exists.
      ActivityProtocolMapBinding binding_containerActivityProtocolMap = ActivityProtocolMapBinding.bind(containerActivityProtocolMap);

      id = R.id.discardBtn;
      AppCompatButton discardBtn = ViewBindings.findChildViewById(rootView, id);
      if (discardBtn == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.groupbutton;
      LinearLayoutCompat groupbutton = ViewBindings.findChildViewById(rootView, id);
      if (groupbutton == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // Same pattern as the map container: the toolbar view is checked first, then turned into its
      // nested binding.
      ToolbarActionbarThirdBinding binding_includeToolbar = ToolbarActionbarThirdBinding.bind(includeToolbar);

      id = R.id.saveBtn;
      AppCompatButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.taskListButtonGroup;
      LinearLayoutCompat taskListButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (taskListButtonGroup == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded. A root that is not a CoordinatorLayout
      // makes this cast throw ClassCastException.
      return new RoadblockMapLayoutBinding((CoordinatorLayout) rootView, constraintLayout1,
          binding_containerActivityProtocolMap, discardBtn, divider2, groupbutton, binding_includeToolbar,
          saveBtn, taskListButtonGroup);
    }
    // Resolves the numeric ID to its resource name, so the exception says which view was absent
    // rather than giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
