/*
 * Binds the badge layout: a RelativeLayout root and one TextView with ID counter. Both inflate
 * overloads pass the inflated root to bind, which performs a single lookup. A missing counter
 * gives a NullPointerException naming that ID, and a root of another type fails the cast.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class BadgeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the one child view the binding exposes.
   */
  @NonNull
  public final TextView counter;

  private BadgeBinding(@NonNull RelativeLayout rootView, @NonNull TextView counter) {
    this.rootView = rootView;
    this.counter = counter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BadgeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, if given, only provides layout params; attaching happens below and needs a
    // non-null parent when requested.
    View root = inflater.inflate(R.layout.badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BadgeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      return new BadgeBinding((RelativeLayout) rootView, counter);
    }
    // The block is left only when counter is absent, so at this point id always equals
    // R.id.counter.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
