/*
 * Binds the protocol_comment_list screen. Its CoordinatorLayout root holds an empty-state card
 * with an image and a text, a RecyclerView, and an included toolbar whose own views are bound by
 * ToolbarActionbarThirdBinding. inflate builds the tree and calls bind. bind resolves each view by
 * id in order and throws, naming the first one that is missing.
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

public final class ProtocolCommentListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView cardEmptyview;

  @NonNull
  public final AppCompatImageView emptyviewImage;

  @NonNull
  public final AppCompatTextView emptyviewText;

  /**
   * A nested binding rather than a raw view, so callers reach the toolbar's children through it.
   */
  @NonNull
  public final ToolbarActionbarThirdBinding includeToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  private ProtocolCommentListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView cardEmptyview, @NonNull AppCompatImageView emptyviewImage,
      @NonNull AppCompatTextView emptyviewText,
      @NonNull ToolbarActionbarThirdBinding includeToolbar,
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
  public static ProtocolCommentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only to turn the root's layout attributes into params; attaching happens
   * through addView afterwards. A true attachToParent therefore requires a non-null parent.
   */
  @NonNull
  public static ProtocolCommentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.protocol_comment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProtocolCommentListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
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

      // The include is found as a plain View and only then handed to the nested binding.
      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // Nothing here catches an exception from the nested bind, so any failure in it leaves this
      // method directly and does not reach the message below. The recyclerView lookup runs only
      // after this succeeds.
      ToolbarActionbarThirdBinding binding_includeToolbar = ToolbarActionbarThirdBinding.bind(includeToolbar);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when the four lookups and the nested bind succeed. The root must be a
      // CoordinatorLayout for this cast.
      return new ProtocolCommentListBinding((CoordinatorLayout) rootView, cardEmptyview,
          emptyviewImage, emptyviewText, binding_includeToolbar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
