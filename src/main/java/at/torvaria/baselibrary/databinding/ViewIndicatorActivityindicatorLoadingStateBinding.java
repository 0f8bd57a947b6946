/*
 * Binds a loading-state indicator made of a progress bar and a message TextView inside a
 * LinearLayout. inflate builds the layout, adds it to a parent only when asked and hands it to
 * bind, which casts the root, finds the two children and stores the root a second time as
 * linearLayoutLoadingRoot.
 */
package at.torvaria.baselibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.baselibrary.R;

public final class ViewIndicatorActivityindicatorLoadingStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayoutLoadingRoot;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final TextView textViewLoading;

  private ViewIndicatorActivityindicatorLoadingStateBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayoutLoadingRoot, @NonNull ProgressBar progressBarLoading,
      @NonNull TextView textViewLoading) {
    this.rootView = rootView;
    this.linearLayoutLoadingRoot = linearLayoutLoadingRoot;
    this.progressBarLoading = progressBarLoading;
    this.textViewLoading = textViewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIndicatorActivityindicatorLoadingStateBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewIndicatorActivityindicatorLoadingStateBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is withheld from the inflater, so the root returned is always this layout;
    // the addView call attaches it afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_indicator_activityindicator_loading_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewIndicatorActivityindicatorLoadingStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Unlike the error and info bindings, the cast runs before any lookup, so a root of another
      // type fails with ClassCastException even if both children are missing.
      LinearLayout linearLayoutLoadingRoot = (LinearLayout) rootView;

      id = R.id.progressBar_loading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.textView_loading;
      TextView textViewLoading = ViewBindings.findChildViewById(rootView, id);
      if (textViewLoading == null) {
        break missingId;
      }

      return new ViewIndicatorActivityindicatorLoadingStateBinding((LinearLayout) rootView,
          linearLayoutLoadingRoot, progressBarLoading, textViewLoading);
    }
    // id still holds the last ID tried, so a missing progress bar reports progressBar_loading and
    // a missing message text reports textView_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
