/*
 * Binds an error-state indicator: a LinearLayout holding an error button, an icon, a progress bar
 * and message text. inflate builds the layout, attaches it to a parent only when asked and passes
 * it to bind, which finds the four children in order and reuses the root as linearLayoutErrorRoot.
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

public final class ViewIndicatorActivityindicatorErrorStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonError;

  @NonNull
  public final ImageView imageViewErrorIcon;

  /**
   * Same object as the root returned by getRoot; bind takes it from the cast root rather than by
   * an ID lookup.
   */
  @NonNull
  public final LinearLayout linearLayoutErrorRoot;

  @NonNull
  public final ProgressBar progressBarError;

  @NonNull
  public final TextView textViewError;

  private ViewIndicatorActivityindicatorErrorStateBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonError, @NonNull ImageView imageViewErrorIcon,
      @NonNull LinearLayout linearLayoutErrorRoot, @NonNull ProgressBar progressBarError,
      @NonNull TextView textViewError) {
    this.rootView = rootView;
    this.buttonError = buttonError;
    this.imageViewErrorIcon = imageViewErrorIcon;
    this.linearLayoutErrorRoot = linearLayoutErrorRoot;
    this.progressBarError = progressBarError;
    this.textViewError = textViewError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIndicatorActivityindicatorErrorStateBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewIndicatorActivityindicatorErrorStateBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the layout's own root, which
    // bind needs; a true flag then adds it to parent, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.view_indicator_activityindicator_error_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewIndicatorActivityindicatorErrorStateBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so on a break it names the view that failed; if the
    // button and icon exist but the progress bar does not, the exception names the progress bar's
    // ID.
    missingId: {
      id = R.id.button_error;
      Button buttonError = ViewBindings.findChildViewById(rootView, id);
      if (buttonError == null) {
        break missingId;
      }

      id = R.id.imageView_errorIcon;
      ImageView imageViewErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewErrorIcon == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a LinearLayout throws
      // ClassCastException only after the button and icon are found.
      LinearLayout linearLayoutErrorRoot = (LinearLayout) rootView;

      id = R.id.progressBar_error;
      ProgressBar progressBarError = ViewBindings.findChildViewById(rootView, id);
      if (progressBarError == null) {
        break missingId;
      }

      id = R.id.textView_error;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      return new ViewIndicatorActivityindicatorErrorStateBinding((LinearLayout) rootView, buttonError,
          imageViewErrorIcon, linearLayoutErrorRoot, progressBarError, textViewError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
