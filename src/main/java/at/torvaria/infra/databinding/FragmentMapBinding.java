/*
 * Collects the views of the fragment_map layout: the map view, a group of image buttons, a top
 * padding view, a linear progress indicator and the protocolCollectionInfo bar with its text and
 * stop button. inflate inflates the layout and passes its root to bind; bind may also be used on a
 * root inflated elsewhere. Each of the ten children is looked up by id in the order of the fields,
 * and the first one missing stops the lookup and raises an error naming its id, so a returned
 * binding always has all ten set.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.map.ServiceObjectMapView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentMapBinding implements ViewBinding {
  /**
   * Root typed as ConstraintLayout; bind casts the passed view to it without checking, so another
   * root type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat groupbutton;

  @NonNull
  public final AppCompatImageButton imageButtomMapLayer;

  @NonNull
  public final AppCompatImageButton imageButtomPlus;

  @NonNull
  public final AppCompatImageButton imageButtomSearch;

  /**
   * ServiceObjectMapView is the project's own view type; the lookup by R.id.mapView casts to it,
   * so a view of another class under that id fails with ClassCastException.
   */
  @NonNull
  public final ServiceObjectMapView mapView;

  /**
   * Typed as plain View, so bind accepts any view class under padding_top_pan.
   */
  @NonNull
  public final View paddingTopPan;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final LinearLayoutCompat protocolCollectionInfo;

  /**
   * A separate field from protocolCollectionInfo; bind finds it by its own id anywhere below the
   * root, not specifically inside protocolCollectionInfo.
   */
  @NonNull
  public final AppCompatTextView protocolCollectionInfoText;

  @NonNull
  public final AppCompatImageButton stopProtocolCollectionButton;

  private FragmentMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat groupbutton, @NonNull AppCompatImageButton imageButtomMapLayer,
      @NonNull AppCompatImageButton imageButtomPlus,
      @NonNull AppCompatImageButton imageButtomSearch, @NonNull ServiceObjectMapView mapView,
      @NonNull View paddingTopPan, @NonNull LinearProgressIndicator progressBar,
      @NonNull LinearLayoutCompat protocolCollectionInfo,
      @NonNull AppCompatTextView protocolCollectionInfoText,
      @NonNull AppCompatImageButton stopProtocolCollectionButton) {
    this.rootView = rootView;
    this.groupbutton = groupbutton;
    this.imageButtomMapLayer = imageButtomMapLayer;
    this.imageButtomPlus = imageButtomPlus;
    this.imageButtomSearch = imageButtomSearch;
    this.mapView = mapView;
    this.paddingTopPan = paddingTopPan;
    this.progressBar = progressBar;
    this.protocolCollectionInfo = protocolCollectionInfo;
    this.protocolCollectionInfoText = protocolCollectionInfoText;
    this.stopProtocolCollectionButton = stopProtocolCollectionButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the root then gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root for bind while a non-null parent still provides layout
    // params; attachToParent true requires that parent to be non-null, since addView is called on
    // it.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing the error names the
      // earliest, e.g. groupbutton before mapView.
      id = R.id.groupbutton;
      LinearLayoutCompat groupbutton = ViewBindings.findChildViewById(rootView, id);
      if (groupbutton == null) {
        break missingId;
      }

      id = R.id.imageButtom_mapLayer;
      AppCompatImageButton imageButtomMapLayer = ViewBindings.findChildViewById(rootView, id);
      if (imageButtomMapLayer == null) {
        break missingId;
      }

      id = R.id.imageButtom_plus;
      AppCompatImageButton imageButtomPlus = ViewBindings.findChildViewById(rootView, id);
      if (imageButtomPlus == null) {
        break missingId;
      }

      id = R.id.imageButtom_search;
      AppCompatImageButton imageButtomSearch = ViewBindings.findChildViewById(rootView, id);
      if (imageButtomSearch == null) {
        break missingId;
      }

      id = R.id.mapView;
      ServiceObjectMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.padding_top_pan;
      View paddingTopPan = ViewBindings.findChildViewById(rootView, id);
      if (paddingTopPan == null) {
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

      id = R.id.protocolCollectionInfo_text;
      AppCompatTextView protocolCollectionInfoText = ViewBindings.findChildViewById(rootView, id);
      if (protocolCollectionInfoText == null) {
        break missingId;
      }

      id = R.id.stopProtocolCollectionButton;
      AppCompatImageButton stopProtocolCollectionButton = ViewBindings.findChildViewById(rootView, id);
      if (stopProtocolCollectionButton == null) {
        break missingId;
      }

      return new FragmentMapBinding((ConstraintLayout) rootView, groupbutton, imageButtomMapLayer,
          imageButtomPlus, imageButtomSearch, mapView, paddingTopPan, progressBar,
          protocolCollectionInfo, protocolCollectionInfoText, stopProtocolCollectionButton);
    }
    // getResourceName gives the package-qualified name, so a missing progressBar yields a message
    // ending in id/progressBar after the package prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
