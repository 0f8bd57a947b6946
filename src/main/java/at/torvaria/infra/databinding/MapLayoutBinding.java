/*
 * Binds map_layout to its ConstraintLayout root: the map view, the progress indicator and the
 * protocol collection info container, all required. inflate inflates without attaching, optionally
 * adds the root to the parent, and passes it to bind. bind checks the three ids in order and stops
 * at the first missing one. That order decides which id appears in the error when several views
 * are absent.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.map.ServiceObjectMapView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Binds map_layout: the map, its loading bar and the protocol collection banner.
 */
public final class MapLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ServiceObjectMapView mapView;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final LinearLayoutCompat protocolCollectionInfo;

  private MapLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ServiceObjectMapView mapView, @NonNull LinearProgressIndicator progressBar,
      @NonNull LinearLayoutCompat protocolCollectionInfo) {
    this.rootView = rootView;
    this.mapView = mapView;
    this.progressBar = progressBar;
    this.protocolCollectionInfo = protocolCollectionInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the ConstraintLayout itself, which bind needs as
    // its root. Attaching to a null parent throws at addView.
    View root = inflater.inflate(R.layout.map_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id pointing at the view that was not
    // found. If both mapView and progressBar are missing, only mapView is reported.
    missingId: {
      id = R.id.mapView;
      ServiceObjectMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.protocolCollectionInfo;
      LinearLayoutCompat protocolCollectionInfo = ViewBindings.findChildViewById(rootView, id);
      if (protocolCollectionInfo == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new MapLayoutBinding((ConstraintLayout) rootView, mapView, progressBar,
          protocolCollectionInfo);
    }
    // getResourceName returns "package:type/entry", for example
    // "package:id/protocolCollectionInfo". That name is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
