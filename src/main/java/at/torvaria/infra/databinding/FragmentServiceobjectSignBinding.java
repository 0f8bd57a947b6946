/*
 * Binds the fragment_serviceobject_sign layout, a NestedScrollView root holding a card and a
 * BaseWebView, to two typed fields. inflate builds the tree and passes it to bind, and bind can
 * also be called directly on an existing root. The holder is built only when both children are
 * found.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.BaseWebView;

public final class FragmentServiceobjectSignBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardView vcPosition;

  @NonNull
  public final BaseWebView webView;

  private FragmentServiceobjectSignBinding(@NonNull NestedScrollView rootView,
      @NonNull CardView vcPosition, @NonNull BaseWebView webView) {
    this.rootView = rootView;
    this.vcPosition = vcPosition;
    this.webView = webView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceobjectSignBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree; the caller attaches getRoot where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceobjectSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root matching layout params; a true
    // attachToParent then needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_serviceobject_sign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceobjectSignBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // The card is looked up first, so when both views are absent the message names vc_position;
      // when only webView is absent, id has moved on to R.id.webView and that name is reported.
      id = R.id.vc_position;
      CardView vcPosition = ViewBindings.findChildViewById(rootView, id);
      if (vcPosition == null) {
        break missingId;
      }

      id = R.id.webView;
      BaseWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root must be a NestedScrollView or this cast throws ClassCastException after both
      // lookups succeed.
      return new FragmentServiceobjectSignBinding((NestedScrollView) rootView, vcPosition, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
