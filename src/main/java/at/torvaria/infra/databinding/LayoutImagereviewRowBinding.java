/*
 * Binds layout_imagereview_row, whose whole layout is a single SimpleDraweeView. There are no
 * children to look up: bind checks for null and casts the root, and inflate passes its result
 * straight to bind.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.torvaria.infra.R;

import com.facebook.drawee.view.SimpleDraweeView;

public final class LayoutImagereviewRowBinding implements ViewBinding {
  @NonNull
  private final SimpleDraweeView rootView;

  /**
   * sdvImage and the private root field refer to the same view object, so changes made through
   * either field act on one view.
   */
  @NonNull
  public final SimpleDraweeView sdvImage;

  private LayoutImagereviewRowBinding(@NonNull SimpleDraweeView rootView,
      @NonNull SimpleDraweeView sdvImage) {
    this.rootView = rootView;
    this.sdvImage = sdvImage;
  }

  @Override
  @NonNull
  public SimpleDraweeView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutImagereviewRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutImagereviewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_imagereview_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutImagereviewRowBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so this check turns a null argument
    // into a NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    SimpleDraweeView sdvImage = (SimpleDraweeView) rootView;

    return new LayoutImagereviewRowBinding((SimpleDraweeView) rootView, sdvImage);
  }
}
