/*
 * Binds protocol_activity_layout: the LinearLayout root, the toolbar, the save and discard
 * buttons, and the included protocol form. The form's view is found first and wrapped by
 * ContentProtocolBinding.bind before the other lookups. inflate creates the root unattached, adds
 * it to the parent only on request, and binds it. A missing view at this level throws with its
 * resource name, while checks inside the included form are left to ContentProtocolBinding.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

/**
 * Binds protocol_activity_layout, with a nested ContentProtocolBinding for the included protocol
 * form.
 */
public final class ProtocolActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentProtocolBinding containerContentProtocol;

  @NonNull
  public final AppCompatButton discardBtn;

  @NonNull
  public final AppCompatButton saveBtn;

  @NonNull
  public final Toolbar toolbar;

  private ProtocolActivityLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ContentProtocolBinding containerContentProtocol,
      @NonNull AppCompatButton discardBtn, @NonNull AppCompatButton saveBtn,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.containerContentProtocol = containerContentProtocol;
    this.discardBtn = discardBtn;
    this.saveBtn = saveBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProtocolActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProtocolActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind receives the layout's own root. attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.protocol_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProtocolActivityLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container_content_protocol;
      // The include is looked up as a plain View, because its type comes from the included layout.
      View containerContentProtocol = ViewBindings.findChildViewById(rootView, id);
      if (containerContentProtocol == null) {
        break missingId;
      }
      // Binding the include happens before discardBtn is looked up, so an exception from the
      // nested bind propagates before any later view is checked.
      ContentProtocolBinding binding_containerContentProtocol = ContentProtocolBinding.bind(containerContentProtocol);

      id = R.id.discardBtn;
      AppCompatButton discardBtn = ViewBindings.findChildViewById(rootView, id);
      if (discardBtn == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      AppCompatButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ProtocolActivityLayoutBinding((LinearLayout) rootView,
          binding_containerContentProtocol, discardBtn, saveBtn, toolbar);
    }
    // id holds the last id tried. For example, a missing toolbar reports "package:id/toolbar", and
    // a missing include reports its container_content_protocol id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
