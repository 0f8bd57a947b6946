/*
 * Binds simple_list_item_1, a LinearLayoutCompat root holding one AppCompatTextView under the
 * platform id text1. inflate builds the tree and calls bind. bind finds that single child and
 * fails with its resource name when it is absent. Both references are fixed at construction.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class SimpleListItem1Binding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView text1;

  private SimpleListItem1Binding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleListItem1Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's XML layout params are not applied. Use the three-argument overload
    // when a container exists.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleListItem1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root is returned, and attaching afterwards requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.simple_list_item_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleListItem1Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // The id is taken from android.R, not the app's R, so the XML must declare it as
      // @android:id/text1. The error below then names it under the android package.
      id = android.R.id.text1;
      AppCompatTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat. Otherwise this cast throws ClassCastException after
      // text1 has already been found.
      return new SimpleListItem1Binding((LinearLayoutCompat) rootView, text1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
