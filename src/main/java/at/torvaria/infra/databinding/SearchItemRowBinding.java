/*
 * Binds the search_item_row layout to typed fields, so callers reach each child view without
 * repeated lookups. Both inflate overloads build the view tree and hand its root to bind. bind
 * resolves every required child by id and stops at the first one that is absent, throwing with
 * that id's resource name. The result holds the root plus eight view references, all set once in
 * the private constructor.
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

public final class SearchItemRowBinding implements ViewBinding {
  /**
   * Exposed through getRoot. It is the same view object as serviceObjectLayout, because bind
   * passes the root for both.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final AppCompatTextView distance;

  @NonNull
  public final AppCompatImageButton imageButtomInfo;

  @NonNull
  public final AppCompatImageButton imageButtonImageButtomAdd;

  @NonNull
  public final AppCompatImageView imageViewPoi;

  @NonNull
  public final LinearLayoutCompat linearLayoutToolbar;

  @NonNull
  public final LinearLayoutCompat serviceObjectLayout;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Private, so instances come only from bind, which has already found every argument in the
   * layout.
   */
  private SearchItemRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView description, @NonNull AppCompatTextView distance,
      @NonNull AppCompatImageButton imageButtomInfo,
      @NonNull AppCompatImageButton imageButtonImageButtomAdd,
      @NonNull AppCompatImageView imageViewPoi, @NonNull LinearLayoutCompat linearLayoutToolbar,
      @NonNull LinearLayoutCompat serviceObjectLayout, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.distance = distance;
    this.imageButtomInfo = imageButtomInfo;
    this.imageButtonImageButtomAdd = imageButtonImageButtomAdd;
    this.imageViewPoi = imageViewPoi;
    this.linearLayoutToolbar = linearLayoutToolbar;
    this.serviceObjectLayout = serviceObjectLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container to build layout params from, so the root's
    // layout_* attributes in XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested, so inflate returns the layout root
    // and not the parent, while a given parent still supplies layout params. Attaching is then
    // done by hand, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.search_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchItemRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.distance;
      AppCompatTextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.imageButtom_info;
      AppCompatImageButton imageButtomInfo = ViewBindings.findChildViewById(rootView, id);
      if (imageButtomInfo == null) {
        break missingId;
      }

      id = R.id.imageButton_imageButtom_add;
      AppCompatImageButton imageButtonImageButtomAdd = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonImageButtomAdd == null) {
        break missingId;
      }

      id = R.id.imageView_poi;
      AppCompatImageView imageViewPoi = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPoi == null) {
        break missingId;
      }

      id = R.id.linearLayout_toolbar;
      LinearLayoutCompat linearLayoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutToolbar == null) {
        break missingId;
      }

      // The root is this layout, so it is cast instead of looked up, since findChildViewById
      // searches only below the root. A root that is not a LinearLayoutCompat throws
      // ClassCastException.
      LinearLayoutCompat serviceObjectLayout = (LinearLayoutCompat) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SearchItemRowBinding((LinearLayoutCompat) rootView, description, distance,
          imageButtomInfo, imageButtonImageButtomAdd, imageViewPoi, linearLayoutToolbar,
          serviceObjectLayout, title);
    }
    // id still holds the lookup that failed. For example, if distance is absent, the block breaks
    // right after id = R.id.distance, and that resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
