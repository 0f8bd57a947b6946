/*
 * Binds the header_generic_sectioncardrow layout, whose LinearLayout root holds a title text view,
 * to typed fields. inflate builds the tree and hands it to bind, or a caller binds an existing
 * root directly. Because the root and headerCover refer to the same view, setting properties on
 * either one changes the same header.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class HeaderGenericSectioncardrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerCover;

  @NonNull
  public final AppCompatTextView textVieweTitle;

  private HeaderGenericSectioncardrowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerCover, @NonNull AppCompatTextView textVieweTitle) {
    this.rootView = rootView;
    this.headerCover = headerCover;
    this.textVieweTitle = textVieweTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderGenericSectioncardrowBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached header; the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderGenericSectioncardrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens through addView, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.header_generic_sectioncardrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderGenericSectioncardrowBinding bind(@NonNull View rootView) {
    // The root layout itself serves as the header cover.
    LinearLayout headerCover = (LinearLayout) rootView;

    // The cast above runs before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException even when the title is present.
    int id;
    missingId: {
      // textViewe_title is the only child looked up, so it is the only name the missing-view
      // message can carry.
      id = R.id.textViewe_title;
      AppCompatTextView textVieweTitle = ViewBindings.findChildViewById(rootView, id);
      if (textVieweTitle == null) {
        break missingId;
      }

      return new HeaderGenericSectioncardrowBinding((LinearLayout) rootView, headerCover,
          textVieweTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
