/*
 * Binds a single TextView, description, inside a container that the caller supplies. inflate adds
 * the protocol_image_overlay views straight into parent and then binds parent itself, so the
 * binding's root is the caller's view rather than a view created here.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import java.util.Objects;

public final class ProtocolImageOverlayBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView description;

  private ProtocolImageOverlayBinding(@NonNull View rootView, @NonNull TextView description) {
    this.rootView = rootView;
    this.description = description;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent is mandatory because the two-argument inflate attaches the views to it. requireNonNull
   * fails at once with the message "parent" instead of inflating without a container.
   */
  @NonNull
  public static ProtocolImageOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.protocol_image_overlay, parent);
    return bind(parent);
  }

  /**
   * No cast is made, so rootView may be any View that has description somewhere below it.
   */
  @NonNull
  public static ProtocolImageOverlayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      return new ProtocolImageOverlayBinding(rootView, description);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
