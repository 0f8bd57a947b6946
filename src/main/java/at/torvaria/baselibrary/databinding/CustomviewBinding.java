/*
 * Binds a layout inflated straight into a caller-supplied parent. inflate attaches the layout to
 * that parent, and bind then finds the subtitle and title TextViews beneath it, so the parent
 * itself serves as the binding's root.
 */
package at.torvaria.baselibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.baselibrary.R;

import java.util.Objects;

public final class CustomviewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView customviewTextviewSubtitle;

  @NonNull
  public final TextView customviewTextviewTitle;

  private CustomviewBinding(@NonNull View rootView,
      @NonNull TextView customviewTextviewSubtitle, @NonNull TextView customviewTextviewTitle) {
    this.rootView = rootView;
    this.customviewTextviewSubtitle = customviewTextviewSubtitle;
    this.customviewTextviewTitle = customviewTextviewTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout is attached to it, and then the parent, not a new
    // view, is passed to bind.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.customview, parent);
    return bind(parent);
  }

  @NonNull
  public static CustomviewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the missing view's ID; with the
    // subtitle found but no title, the message names the title's ID.
    missingId: {
      id = R.id.customview_textview_subtitle;
      TextView customviewTextviewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (customviewTextviewSubtitle == null) {
        break missingId;
      }

      id = R.id.customview_textview_title;
      TextView customviewTextviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (customviewTextviewTitle == null) {
        break missingId;
      }

      return new CustomviewBinding(rootView, customviewTextviewSubtitle, customviewTextviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
