/*
 * Binds the views of the roadblock activity layout to typed fields. Both inflate overloads inflate
 * R.layout.roadblock_activity_layout and pass the root to bind. bind looks up each required child
 * by ID in a fixed order and wraps the content container in a ContentRoadblockBinding. Only then
 * does it call the private constructor. The first view that is not found ends binding with a
 * NullPointerException naming its ID.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import com.google.android.material.appbar.AppBarLayout;

public final class RoadblockActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Holds the nested binding of the content container, not its bare view, so its children are
   * reached through this object.
   */
  @NonNull
  public final ContentRoadblockBinding containerRoadblock;

  @NonNull
  public final AppCompatButton discardBtn;

  @NonNull
  public final View divider2;

  @NonNull
  public final LinearLayoutCompat groupbutton;

  @NonNull
  public final AppCompatButton saveBtn;

  @NonNull
  public final LinearLayoutCompat taskListButtonGroup;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only caller, and every argument has already been checked for null
   * there.
   */
  private RoadblockActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ContentRoadblockBinding containerRoadblock,
      @NonNull AppCompatButton discardBtn, @NonNull View divider2,
      @NonNull LinearLayoutCompat groupbutton, @NonNull AppCompatButton saveBtn,
      @NonNull LinearLayoutCompat taskListButtonGroup, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.containerRoadblock = containerRoadblock;
    this.discardBtn = discardBtn;
    this.divider2 = divider2;
    this.groupbutton = groupbutton;
    this.saveBtn = saveBtn;
    this.taskListButtonGroup = taskListButtonGroup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoadblockActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoadblockActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false still lets the inflater build layout params for
    // the root from it; attaching is done separately below. When attachToParent is true the parent
    // must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.roadblock_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoadblockActivityLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup runs, so breaking out of this labeled block
    // leaves id on the first view not found and skips the rest. For example, if discardBtn is
    // absent, id holds R.id.discardBtn when the break happens, and the later lookups never run.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.container_roadblock;
      View containerRoadblock = ViewBindings.findChildViewById(rootView, id);
      if (containerRoadblock == null) {
        break missingId;
      }
      ContentRoadblockBinding binding_containerRoadblock = ContentRoadblockBinding.bind(containerRoadblock);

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

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The root must be a RelativeLayout, or this
      // cast throws ClassCastException instead of the missing-ID error.
      return new RoadblockActivityLayoutBinding((RelativeLayout) rootView, appBarLayout,
          binding_containerRoadblock, discardBtn, divider2, groupbutton, saveBtn,
          taskListButtonGroup, toolbar);
    }
    // Turns the numeric id into its resource name for the exception message, for example one
    // ending in id/discardBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
