/*
 * Wraps one formatted-text-box row. inflate creates the LinearLayout row, optionally adds it to a
 * parent and hands it to bind, which casts the root and looks up the content TextView beneath it.
 * The row field and getRoot return the same LinearLayout.
 */
package at.torvaria.baselibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.baselibrary.R;

public final class FormattedTextBoxRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout formattedTextBoxRow;

  @NonNull
  public final TextView tvFormattedTextBoxContent;

  private FormattedTextBoxRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout formattedTextBoxRow, @NonNull TextView tvFormattedTextBoxContent) {
    this.rootView = rootView;
    this.formattedTextBoxRow = formattedTextBoxRow;
    this.tvFormattedTextBoxContent = tvFormattedTextBoxContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormattedTextBoxRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormattedTextBoxRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets a non-null parent supply layout params without attaching; attaching
    // is done separately below, so bind always receives the row itself. When attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.formatted_text_box_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormattedTextBoxRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before the lookup, so a root that is not a LinearLayout throws
      // ClassCastException rather than the missing-view error.
      LinearLayout formattedTextBoxRow = (LinearLayout) rootView;

      id = R.id.tv_formatted_text_box_content;
      TextView tvFormattedTextBoxContent = ViewBindings.findChildViewById(rootView, id);
      if (tvFormattedTextBoxContent == null) {
        break missingId;
      }

      return new FormattedTextBoxRowBinding((LinearLayout) rootView, formattedTextBoxRow,
          tvFormattedTextBoxContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
