/*
 * Gives typed access to the root LinearLayout and three required children of
 * layout_taskstate_visualise. inflate always inflates without attaching, adds the root to the
 * parent itself only when asked, and then hands the root to bind. bind looks the children up by id
 * in a fixed order and builds the binding only when every one is present. Otherwise it throws and
 * names the first missing view.
 */
package at.torvaria.infra.databinding;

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

import at.torvaria.infra.R;

/**
 * Binds layout_taskstate_visualise: the step title, its row and the step progress bar.
 */
public final class LayoutTaskstateVisualiseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final ProgressBar progress1;

  @NonNull
  public final TextView workProtocolTitle;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private LayoutTaskstateVisualiseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout1, @NonNull ProgressBar progress1,
      @NonNull TextView workProtocolTitle) {
    this.rootView = rootView;
    this.linearLayout1 = linearLayout1;
    this.progress1 = progress1;
    this.workProtocolTitle = workProtocolTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTaskstateVisualiseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTaskstateVisualiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than the parent.
    // Passing true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_taskstate_visualise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTaskstateVisualiseBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of the labelled block jumps straight to the throw. At that point id still holds
    // the id of the view just looked for.
    missingId: {
      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.progress1;
      ProgressBar progress1 = ViewBindings.findChildViewById(rootView, id);
      if (progress1 == null) {
        break missingId;
      }

      id = R.id.workProtocolTitle;
      TextView workProtocolTitle = ViewBindings.findChildViewById(rootView, id);
      if (workProtocolTitle == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a LinearLayout.
      return new LayoutTaskstateVisualiseBinding((LinearLayout) rootView, linearLayout1, progress1,
          workProtocolTitle);
    }
    // For example, if progress1 is missing, id is R.id.progress1 and getResourceName gives
    // "package:id/progress1". The message then ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
