/*
 * Holds typed references to the views of the activity_protocol_list_result layout, so callers look
 * each view up only once. Both inflate overloads inflate the layout and pass its root to bind.
 * bind looks up each required child in a fixed order and binds the included toolbar through its
 * own binding class. It builds the instance only when every view is found. A missing view ends
 * binding with a NullPointerException that names the first absent ID, and a root that is not a
 * CoordinatorLayout fails the cast.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class ActivityProtocolListResultBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView cardEmptyview;

  @NonNull
  public final AppCompatImageView emptyviewImage;

  @NonNull
  public final AppCompatTextView emptyviewText;

  /**
   * The included toolbar is held as its own binding rather than a plain View, so its children are
   * reachable as typed fields too.
   */
  @NonNull
  public final ToolbarActionbarMainBinding includeToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityProtocolListResultBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView cardEmptyview, @NonNull AppCompatImageView emptyviewImage,
      @NonNull AppCompatTextView emptyviewText, @NonNull ToolbarActionbarMainBinding includeToolbar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.cardEmptyview = cardEmptyview;
    this.emptyviewImage = emptyviewImage;
    this.emptyviewText = emptyviewText;
    this.includeToolbar = includeToolbar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProtocolListResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-based layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProtocolListResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here so the parent can still supply layout params, and
    // attaching is done by hand below. When attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.activity_protocol_list_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProtocolListResultBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.card_emptyview;
      CardView cardEmptyview = ViewBindings.findChildViewById(rootView, id);
      if (cardEmptyview == null) {
        break missingId;
      }

      id = R.id.emptyview_image;
      AppCompatImageView emptyviewImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyviewImage == null) {
        break missingId;
      }

      id = R.id.emptyview_text;
      AppCompatTextView emptyviewText = ViewBindings.findChildViewById(rootView, id);
      if (emptyviewText == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // This call can throw on its own if the included layout lacks one of its required views.
      ToolbarActionbarMainBinding binding_includeToolbar = ToolbarActionbarMainBinding.bind(includeToolbar);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ActivityProtocolListResultBinding((CoordinatorLayout) rootView, cardEmptyview,
          emptyviewImage, emptyviewText, binding_includeToolbar, recyclerView);
    }
    // getResourceName turns the int ID into its full name, so if emptyview_text is the first view
    // not found, the message ends in id/emptyview_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
