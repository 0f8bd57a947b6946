/*
 * Holds typed references to the views of the activity_protocol_map layout: an included map layout,
 * wrapped in its own binding, and one image button. Both inflate overloads end in bind, which
 * looks up the include first and then the button. A layout missing both therefore reports only the
 * include's ID. The root must be a CoordinatorLayout or the cast throws.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class ActivityProtocolMapBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Views inside the included map layout are reached through this binding, not through this class.
   */
  @NonNull
  public final MapLayoutBinding containerMapLayout;

  @NonNull
  public final AppCompatImageButton fab1;

  private ActivityProtocolMapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MapLayoutBinding containerMapLayout, @NonNull AppCompatImageButton fab1) {
    this.rootView = rootView;
    this.containerMapLayout = containerMapLayout;
    this.fab1 = fab1;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProtocolMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProtocolMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here only lets the inflater derive layout params; attaching happens
    // separately. A null parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.activity_protocol_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProtocolMapBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.container_map_layout;
      View containerMapLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerMapLayout == null) {
        break missingId;
      }
      // If a required view is missing inside the map layout, this call throws before fab1 is
      // checked.
      MapLayoutBinding binding_containerMapLayout = MapLayoutBinding.bind(containerMapLayout);

      id = R.id.fab1;
      AppCompatImageButton fab1 = ViewBindings.findChildViewById(rootView, id);
      if (fab1 == null) {
        break missingId;
      }

      return new ActivityProtocolMapBinding((CoordinatorLayout) rootView,
          binding_containerMapLayout, fab1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
