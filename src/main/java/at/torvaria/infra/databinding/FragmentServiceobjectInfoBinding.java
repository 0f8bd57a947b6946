/*
 * Binds the fragment_serviceobject_info layout to typed fields: a scrolling root that holds a map
 * view, zoom-out and zoom-in image buttons, a description text and two cards. A caller either lets
 * inflate build the view tree from the layout and bind it, or passes an already inflated root
 * straight to bind. bind looks up the six children by id in a fixed order and builds the holder
 * only when every one is found. getRoot returns the scroll view, so the caller can attach it or
 * return it.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.map.ServiceObjectMapView;

public final class FragmentServiceobjectInfoBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its type is NestedScrollView because bind casts
   * the layout root to that class.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatImageButton imageViewZoomMinus;

  @NonNull
  public final AppCompatImageButton imageViewZoomPlus;

  @NonNull
  public final ServiceObjectMapView mapView;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final CardView vcDescription;

  @NonNull
  public final CardView vcPosition;

  private FragmentServiceobjectInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatImageButton imageViewZoomMinus,
      @NonNull AppCompatImageButton imageViewZoomPlus, @NonNull ServiceObjectMapView mapView,
      @NonNull AppCompatTextView tvDescription, @NonNull CardView vcDescription,
      @NonNull CardView vcPosition) {
    this.rootView = rootView;
    this.imageViewZoomMinus = imageViewZoomMinus;
    this.imageViewZoomPlus = imageViewZoomPlus;
    this.mapView = mapView;
    this.tvDescription = tvDescription;
    this.vcDescription = vcDescription;
    this.vcPosition = vcPosition;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceobjectInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's own layout attributes get no container to build params
    // from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceobjectInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed while attachToRoot is forced to false, so the inflater builds layout
    // params suited to that parent without adding the view; attaching is done by hand below. If
    // attachToParent is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_serviceobject_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceobjectInfoBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // Each id is stored before its lookup, so after a break id names exactly the view that was
      // not found. For example, if only tv_description is absent, the first three lookups succeed,
      // id holds R.id.tv_description, and the message ends with a resource name of the form
      // package:id/tv_description.
      id = R.id.imageView_zoom_minus;
      AppCompatImageButton imageViewZoomMinus = ViewBindings.findChildViewById(rootView, id);
      if (imageViewZoomMinus == null) {
        break missingId;
      }

      id = R.id.imageView_zoom_plus;
      AppCompatImageButton imageViewZoomPlus = ViewBindings.findChildViewById(rootView, id);
      if (imageViewZoomPlus == null) {
        break missingId;
      }

      id = R.id.mapView;
      ServiceObjectMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tv_description;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.vc_description;
      CardView vcDescription = ViewBindings.findChildViewById(rootView, id);
      if (vcDescription == null) {
        break missingId;
      }

      id = R.id.vc_position;
      CardView vcPosition = ViewBindings.findChildViewById(rootView, id);
      if (vcPosition == null) {
        break missingId;
      }

      // The cast needs the layout root to be a NestedScrollView; any other root class throws
      // ClassCastException here, and only after all six lookups have passed.
      return new FragmentServiceobjectInfoBinding((NestedScrollView) rootView, imageViewZoomMinus,
          imageViewZoomPlus, mapView, tvDescription, vcDescription, vcPosition);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
