/*
 * Binds the layout_contwisehome_header layout: a LinearLayoutCompat root holding an image view and
 * a title text view, exposed as public final fields. inflate builds the tree and calls bind. bind
 * looks up both children by id below the root and throws if either is absent, so a constructed
 * binding holds all three views.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class LayoutContwisehomeHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView imageViewRoot;

  @NonNull
  public final AppCompatTextView textViewTitle;

  private LayoutContwisehomeHeaderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView imageViewRoot, @NonNull AppCompatTextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewRoot = imageViewRoot;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContwisehomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContwisehomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, with parent used for layout params only, then added by hand.
    // As a result, attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_contwisehome_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContwisehomeHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.imageView_root;
      // findChildViewById returns null rather than throwing when no view under the root carries
      // the id, which is what lets the break path report it.
      AppCompatImageView imageViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRoot == null) {
        break missingId;
      }

      id = R.id.textView_title;
      AppCompatTextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new LayoutContwisehomeHeaderBinding((LinearLayoutCompat) rootView, imageViewRoot,
          textViewTitle);
    }
    // The lookups run in order, so only the first missing view is named. If the image view is
    // there but the title is not, id still holds R.id.textView_title and the message gives its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
