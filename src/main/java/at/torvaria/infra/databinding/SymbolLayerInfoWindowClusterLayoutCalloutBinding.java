/*
 * Binds the symbol_layer_info_window_cluster_layout_callout layout, which exposes no child views,
 * so the binding holds only its root. Both inflate overloads inflate the layout and hand the root
 * to bind, which rejects null and wraps the view; the root is typed as plain View, so any root
 * element is accepted without a cast.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.torvaria.infra.R;

public final class SymbolLayerInfoWindowClusterLayoutCalloutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SymbolLayerInfoWindowClusterLayoutCalloutBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SymbolLayerInfoWindowClusterLayoutCalloutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SymbolLayerInfoWindowClusterLayoutCalloutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.symbol_layer_info_window_cluster_layout_callout, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SymbolLayerInfoWindowClusterLayoutCalloutBinding bind(@NonNull View rootView) {
    // No child lookup touches rootView here, so this explicit check is what turns a null argument
    // into a NullPointerException, with the parameter name as its message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SymbolLayerInfoWindowClusterLayoutCalloutBinding(rootView);
  }
}
