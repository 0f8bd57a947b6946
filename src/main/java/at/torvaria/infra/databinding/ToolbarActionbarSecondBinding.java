/*
 * Binds toolbar_actionbar_second, an AppBarLayout root holding an image view and a
 * MaterialToolbar. inflate builds the layout and calls bind, which looks up the image first and
 * the toolbar second, and returns a binding only when both exist. The first missing child ends the
 * lookup with a NullPointerException that carries its resource name.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public final class ToolbarActionbarSecondBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final AppCompatImageView imageViewRoot;

  @NonNull
  public final MaterialToolbar toolbar;

  private ToolbarActionbarSecondBinding(@NonNull AppBarLayout rootView,
      @NonNull AppCompatImageView imageViewRoot, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.imageViewRoot = imageViewRoot;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarActionbarSecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarActionbarSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the returned view is the AppBarLayout root that bind casts; attaching is
    // left to the addView below.
    View root = inflater.inflate(R.layout.toolbar_actionbar_second, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarActionbarSecondBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name can be reported.
    int id;
    missingId: {
      // imageView_root is checked first, so when both children are missing the message names
      // imageView_root and not toolbar.
      id = R.id.imageView_root;
      AppCompatImageView imageViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRoot == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Both children were found; the cast requires the layout root to be an AppBarLayout, or
      // ClassCastException is thrown.
      return new ToolbarActionbarSecondBinding((AppBarLayout) rootView, imageViewRoot, toolbar);
    }
    // id holds whichever of the two lookups failed; getResourceName turns it into the full
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
