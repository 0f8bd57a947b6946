/*
 * Binds layout_dashboard_tile: a ConstraintLayout root containing a CardView, an image view and a
 * title text view. inflate creates and optionally attaches the tree, then calls bind. bind finds
 * the three children by id and either returns a binding with every field set or throws a
 * NullPointerException naming the missing id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class LayoutDashboardTileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * cardNormal and the two views below are each found by a separate id search under the root, so
   * bind does not depend on how they are nested in the layout.
   */
  @NonNull
  public final CardView cardNormal;

  @NonNull
  public final AppCompatImageView imageViewRoot;

  @NonNull
  public final AppCompatTextView textViewTitle;

  private LayoutDashboardTileBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardNormal, @NonNull AppCompatImageView imageViewRoot,
      @NonNull AppCompatTextView textViewTitle) {
    this.rootView = rootView;
    this.cardNormal = cardNormal;
    this.imageViewRoot = imageViewRoot;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDashboardTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDashboardTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the tile's own root. Attachment, when asked for,
    // is a separate addView on a parent that must then be non-null.
    View root = inflater.inflate(R.layout.layout_dashboard_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDashboardTileBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.card_normal;
      CardView cardNormal = ViewBindings.findChildViewById(rootView, id);
      if (cardNormal == null) {
        break missingId;
      }

      id = R.id.imageView_root;
      AppCompatImageView imageViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRoot == null) {
        break missingId;
      }

      id = R.id.textView_title;
      AppCompatTextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new LayoutDashboardTileBinding((ConstraintLayout) rootView, cardNormal, imageViewRoot,
          textViewTitle);
    }
    // getResourceName turns the integer id into its package:type/entry form, so the message names,
    // for example, the textView_title entry instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
