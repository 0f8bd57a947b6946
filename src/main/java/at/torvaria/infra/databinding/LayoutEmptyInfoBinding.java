/*
 * Binds layout_empty_info, a ConstraintLayout root with an image view and a title text view. bind
 * runs the two id lookups in order and builds the binding only when both succeed; otherwise it
 * reports the first missing id. inflate feeds it a freshly inflated root.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class LayoutEmptyInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageViewRoot;

  @NonNull
  public final AppCompatTextView textViewTitle;

  private LayoutEmptyInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageViewRoot, @NonNull AppCompatTextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewRoot = imageViewRoot;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and no attachment. The root's layout_
    // attributes are therefore not resolved against any container, and the caller must add the
    // view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmptyInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_empty_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmptyInfoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.imageView_root;
      // A null here means no view under the root carries this id. The break keeps id set to
      // R.id.imageView_root, so the title lookup is skipped and the error names the image view.
      AppCompatImageView imageViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRoot == null) {
        break missingId;
      }

      id = R.id.textView_title;
      AppCompatTextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast makes a root that is not a ConstraintLayout fail with ClassCastException, even
      // after both children were found.
      return new LayoutEmptyInfoBinding((ConstraintLayout) rootView, imageViewRoot, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
