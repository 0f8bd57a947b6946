/*
 * Binds the symbol_layer_info_window_layout_callout layout, whose root is a BubbleLayout holding
 * three TextViews. inflate creates the root and calls bind, which finds the description, layer and
 * title views by id in that order. The first one missing ends the lookup with a
 * NullPointerException naming its id, so a returned binding always has all three fields set.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import com.mapbox.mapboxsdk.annotations.BubbleLayout;

public final class SymbolLayerInfoWindowLayoutCalloutBinding implements ViewBinding {
  /**
   * Typed as BubbleLayout so that getRoot hands it back with that type and callers need no cast.
   */
  @NonNull
  private final BubbleLayout rootView;

  @NonNull
  public final TextView infoWindowDescription;

  @NonNull
  public final TextView infoWindowLayer;

  @NonNull
  public final TextView infoWindowTitle;

  private SymbolLayerInfoWindowLayoutCalloutBinding(@NonNull BubbleLayout rootView,
      @NonNull TextView infoWindowDescription, @NonNull TextView infoWindowLayer,
      @NonNull TextView infoWindowTitle) {
    this.rootView = rootView;
    this.infoWindowDescription = infoWindowDescription;
    this.infoWindowLayer = infoWindowLayer;
    this.infoWindowTitle = infoWindowTitle;
  }

  @Override
  @NonNull
  public BubbleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SymbolLayerInfoWindowLayoutCalloutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SymbolLayerInfoWindowLayoutCalloutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the root LayoutParams from the parent while
    // keeping the returned view the layout root that bind needs.
    View root = inflater.inflate(R.layout.symbol_layer_info_window_layout_callout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SymbolLayerInfoWindowLayoutCalloutBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name can be reported.
    int id;
    missingId: {
      // If only info_window_layer is missing, the description lookup succeeds, the break leaves id
      // at R.id.info_window_layer, and the message names that entry.
      id = R.id.info_window_description;
      TextView infoWindowDescription = ViewBindings.findChildViewById(rootView, id);
      if (infoWindowDescription == null) {
        break missingId;
      }

      id = R.id.info_window_layer;
      TextView infoWindowLayer = ViewBindings.findChildViewById(rootView, id);
      if (infoWindowLayer == null) {
        break missingId;
      }

      id = R.id.info_window_title;
      TextView infoWindowTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoWindowTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a BubbleLayout; otherwise ClassCastException is
      // thrown here instead of the missing-id exception.
      return new SymbolLayerInfoWindowLayoutCalloutBinding((BubbleLayout) rootView,
          infoWindowDescription, infoWindowLayer, infoWindowTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
