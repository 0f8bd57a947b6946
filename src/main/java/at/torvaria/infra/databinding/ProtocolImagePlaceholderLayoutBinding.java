/*
 * Binds the protocol_image_placeholder_layout. Its ConstraintLayout root holds an add-image frame,
 * a placeholder image, a selected image and a remove button. inflate builds the tree and calls
 * bind. bind resolves these four children by id and throws, naming the first one that is missing;
 * the remaining field is the root itself.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class ProtocolImagePlaceholderLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout addImageFrame;

  @NonNull
  public final AppCompatImageView imagePlaceholderView;

  /**
   * Same object as rootView. bind takes it from the root instead of looking it up, so getRoot()
   * and this field refer to one view.
   */
  @NonNull
  public final ConstraintLayout linearLayoutContain;

  @NonNull
  public final AppCompatImageButton removeBtn;

  @NonNull
  public final AppCompatImageView selectedImageView;

  private ProtocolImagePlaceholderLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout addImageFrame, @NonNull AppCompatImageView imagePlaceholderView,
      @NonNull ConstraintLayout linearLayoutContain, @NonNull AppCompatImageButton removeBtn,
      @NonNull AppCompatImageView selectedImageView) {
    this.rootView = rootView;
    this.addImageFrame = addImageFrame;
    this.imagePlaceholderView = imagePlaceholderView;
    this.linearLayoutContain = linearLayoutContain;
    this.removeBtn = removeBtn;
    this.selectedImageView = selectedImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProtocolImagePlaceholderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only shapes the root's layout params; addView does any attaching afterwards. A true
   * attachToParent therefore needs a non-null parent.
   */
  @NonNull
  public static ProtocolImagePlaceholderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.protocol_image_placeholder_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProtocolImagePlaceholderLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.addImageFrame;
      FrameLayout addImageFrame = ViewBindings.findChildViewById(rootView, id);
      if (addImageFrame == null) {
        break missingId;
      }

      id = R.id.imagePlaceholderView;
      AppCompatImageView imagePlaceholderView = ViewBindings.findChildViewById(rootView, id);
      if (imagePlaceholderView == null) {
        break missingId;
      }

      // Taken from the root by a cast rather than by a lookup, so id is left unchanged. If the
      // root is not a ConstraintLayout, a ClassCastException is thrown here, before removeBtn is
      // looked up.
      ConstraintLayout linearLayoutContain = (ConstraintLayout) rootView;

      id = R.id.removeBtn;
      AppCompatImageButton removeBtn = ViewBindings.findChildViewById(rootView, id);
      if (removeBtn == null) {
        break missingId;
      }

      id = R.id.selectedImageView;
      AppCompatImageView selectedImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectedImageView == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. linearLayoutContain and the first argument
      // are the same root.
      return new ProtocolImagePlaceholderLayoutBinding((ConstraintLayout) rootView, addImageFrame,
          imagePlaceholderView, linearLayoutContain, removeBtn, selectedImageView);
    }
    // id holds the lookup that failed. The cast step never sets it, so the name is always one of
    // the four looked-up views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
