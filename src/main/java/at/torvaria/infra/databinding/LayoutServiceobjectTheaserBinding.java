/*
 * Binds layout_serviceobject_theaser: a LinearLayoutCompat root with three image buttons, an image
 * view, two inner LinearLayoutCompat containers and two text views. inflate builds the tree and
 * passes it to bind. bind checks eight ids in a fixed order, treats serviceObjectLayout as the
 * root itself, and returns a binding only when every lookup succeeded. The first missing id ends
 * the search and becomes the message of a NullPointerException, so callers get either all nine
 * view fields set or no binding.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class LayoutServiceobjectTheaserBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageButton imageButtomInfo;

  @NonNull
  public final AppCompatImageButton imageButtomMap;

  @NonNull
  public final AppCompatImageButton imageButtomSearch;

  @NonNull
  public final AppCompatImageView imageViewPoi;

  @NonNull
  public final LinearLayoutCompat linearLayoutSearch;

  @NonNull
  public final LinearLayoutCompat linearLayoutToolbar;

  @NonNull
  public final AppCompatTextView serviceObjectDescription;

  /**
   * serviceObjectLayout holds the same object as rootView, so this field and getRoot return one
   * view.
   */
  @NonNull
  public final LinearLayoutCompat serviceObjectLayout;

  @NonNull
  public final AppCompatTextView serviceObjectText;

  private LayoutServiceobjectTheaserBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageButton imageButtomInfo, @NonNull AppCompatImageButton imageButtomMap,
      @NonNull AppCompatImageButton imageButtomSearch, @NonNull AppCompatImageView imageViewPoi,
      @NonNull LinearLayoutCompat linearLayoutSearch,
      @NonNull LinearLayoutCompat linearLayoutToolbar,
      @NonNull AppCompatTextView serviceObjectDescription,
      @NonNull LinearLayoutCompat serviceObjectLayout,
      @NonNull AppCompatTextView serviceObjectText) {
    this.rootView = rootView;
    this.imageButtomInfo = imageButtomInfo;
    this.imageButtomMap = imageButtomMap;
    this.imageButtomSearch = imageButtomSearch;
    this.imageViewPoi = imageViewPoi;
    this.linearLayoutSearch = linearLayoutSearch;
    this.linearLayoutToolbar = linearLayoutToolbar;
    this.serviceObjectDescription = serviceObjectDescription;
    this.serviceObjectLayout = serviceObjectLayout;
    this.serviceObjectText = serviceObjectText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutServiceobjectTheaserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutServiceobjectTheaserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes attachToRoot false, so the returned view is the layout's own
    // LinearLayoutCompat root, which bind later casts both for serviceObjectLayout and for the
    // root field.
    View root = inflater.inflate(R.layout.layout_serviceobject_theaser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutServiceobjectTheaserBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error below.
    int id;
    missingId: {
      // Seven child lookups come before the root alias and one comes after it. Each failure leaves
      // id at the failing entry: with only serviceObjectText missing, the error names
      // R.id.serviceObjectText after all earlier lookups succeeded.
      id = R.id.imageButtom_info;
      AppCompatImageButton imageButtomInfo = ViewBindings.findChildViewById(rootView, id);
      if (imageButtomInfo == null) {
        break missingId;
      }

      id = R.id.imageButtom_map;
      AppCompatImageButton imageButtomMap = ViewBindings.findChildViewById(rootView, id);
      if (imageButtomMap == null) {
        break missingId;
      }

      id = R.id.imageButtom_search;
      AppCompatImageButton imageButtomSearch = ViewBindings.findChildViewById(rootView, id);
      if (imageButtomSearch == null) {
        break missingId;
      }

      id = R.id.imageView_poi;
      AppCompatImageView imageViewPoi = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPoi == null) {
        break missingId;
      }

      id = R.id.linearLayout_search;
      LinearLayoutCompat linearLayoutSearch = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSearch == null) {
        break missingId;
      }

      id = R.id.linearLayout_toolbar;
      LinearLayoutCompat linearLayoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutToolbar == null) {
        break missingId;
      }

      id = R.id.serviceObjectDescription;
      AppCompatTextView serviceObjectDescription = ViewBindings.findChildViewById(rootView, id);
      if (serviceObjectDescription == null) {
        break missingId;
      }

      // This step takes the root itself instead of searching for an id, so it cannot return null
      // and leaves id unchanged. A root of another type fails here with ClassCastException before
      // serviceObjectText is looked up.
      LinearLayoutCompat serviceObjectLayout = (LinearLayoutCompat) rootView;

      id = R.id.serviceObjectText;
      AppCompatTextView serviceObjectText = ViewBindings.findChildViewById(rootView, id);
      if (serviceObjectText == null) {
        break missingId;
      }

      // Every argument is non-null at this point, matching the @NonNull fields; the constructor
      // only stores them.
      return new LayoutServiceobjectTheaserBinding((LinearLayoutCompat) rootView, imageButtomInfo,
          imageButtomMap, imageButtomSearch, imageViewPoi, linearLayoutSearch, linearLayoutToolbar,
          serviceObjectDescription, serviceObjectLayout, serviceObjectText);
    }
    // id holds the lookup that returned null, since each break follows its own assignment of id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
