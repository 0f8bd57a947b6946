/*
 * Binds an info-state indicator laid out like the error state: a LinearLayout with an info button,
 * an icon, a progress bar and message text. inflate creates it and attaches it to a parent on
 * request, and bind resolves the four children in order, storing the cast root in
 * linearLayoutErrorRoot as well as returning it from getRoot.
 */
package at.torvaria.baselibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.baselibrary.R;

public final class ViewIndicatorActivityindicatorInfoStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonInfo;

  @NonNull
  public final ImageView imageViewInfoIcon;

  /**
   * Holds the root LinearLayout itself, the same object getRoot returns, not a separately
   * looked-up child.
   */
  @NonNull
  public final LinearLayout linearLayoutErrorRoot;

  @NonNull
  public final ProgressBar progressBarInfo;

  @NonNull
  public final TextView textViewInfo;

  private ViewIndicatorActivityindicatorInfoStateBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonInfo, @NonNull ImageView imageViewInfoIcon,
      @NonNull LinearLayout linearLayoutErrorRoot, @NonNull ProgressBar progressBarInfo,
      @NonNull TextView textViewInfo) {
    this.rootView = rootView;
    this.buttonInfo = buttonInfo;
    this.imageViewInfoIcon = imageViewInfoIcon;
    this.linearLayoutErrorRoot = linearLayoutErrorRoot;
    this.progressBarInfo = progressBarInfo;
    this.textViewInfo = textViewInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIndicatorActivityindicatorInfoStateBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewIndicatorActivityindicatorInfoStateBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so root is the layout's top view whether or not a parent
    // is given; attaching is left to addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_indicator_activityindicator_info_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewIndicatorActivityindicatorInfoStateBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID in id before searching, so the break path reports exactly the
    // first missing view; with only textView_info absent, the message ends in that resource's
    // name.
    missingId: {
      id = R.id.button_info;
      Button buttonInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.imageView_infoIcon;
      ImageView imageViewInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewInfoIcon == null) {
        break missingId;
      }

      // Reached only after the button and icon are found, so those missing-ID errors take
      // precedence over a ClassCastException from a non-LinearLayout root.
      LinearLayout linearLayoutErrorRoot = (LinearLayout) rootView;

      id = R.id.progressBar_info;
      ProgressBar progressBarInfo = ViewBindings.findChildViewById(rootView, id);
      if (progressBarInfo == null) {
        break missingId;
      }

      id = R.id.textView_info;
      TextView textViewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo == null) {
        break missingId;
      }

      return new ViewIndicatorActivityindicatorInfoStateBinding((LinearLayout) rootView, buttonInfo,
          imageViewInfoIcon, linearLayoutErrorRoot, progressBarInfo, textViewInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
