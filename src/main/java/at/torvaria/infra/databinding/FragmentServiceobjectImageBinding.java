/*
 * Binds the fragment_serviceobject_image layout, a NestedScrollView holding a RecyclerView and the
 * vc_description card. inflate produces the root and delegates to bind; bind looks up both
 * children and only then builds the binding, throwing with the missing id's name otherwise.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class FragmentServiceobjectImageBinding implements ViewBinding {
  /**
   * NestedScrollView root; bind casts the given view to it, so the layout root must be of that
   * class.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView recyclerViewImagelisting;

  @NonNull
  public final CardView vcDescription;

  private FragmentServiceobjectImageBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView recyclerViewImagelisting, @NonNull CardView vcDescription) {
    this.rootView = rootView;
    this.recyclerViewImagelisting = recyclerViewImagelisting;
    this.vcDescription = vcDescription;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceobjectImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceobjectImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes inflate return this layout's root for bind; a given parent still supplies layout
    // params, and attachToParent true needs that parent non-null.
    View root = inflater.inflate(R.layout.fragment_serviceobject_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceobjectImageBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.recyclerViewImagelisting;
      RecyclerView recyclerViewImagelisting = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewImagelisting == null) {
        break missingId;
      }

      // Reached only after recyclerViewImagelisting was found, so the error for a layout lacking
      // both names recyclerViewImagelisting.
      id = R.id.vc_description;
      CardView vcDescription = ViewBindings.findChildViewById(rootView, id);
      if (vcDescription == null) {
        break missingId;
      }

      return new FragmentServiceobjectImageBinding((NestedScrollView) rootView,
          recyclerViewImagelisting, vcDescription);
    }
    // id still holds the id of the failed lookup, turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
