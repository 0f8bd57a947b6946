/*
 * Binds the footer_task_sectionrow layout, whose root LinearLayout is the only view exposed; bind
 * does no lookups, it just casts the view it gets.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.torvaria.infra.R;

public final class FooterTaskSectionrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final LinearLayout headerCover;

  private FooterTaskSectionrowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerCover) {
    this.rootView = rootView;
    this.headerCover = headerCover;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterTaskSectionrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterTaskSectionrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the layout root, not the parent, reaches bind; a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.footer_task_sectionrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterTaskSectionrowBinding bind(@NonNull View rootView) {
    // Without this check a null view would pass both casts and yield a binding holding nulls,
    // since casting null does not throw.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout headerCover = (LinearLayout) rootView;
    return new FooterTaskSectionrowBinding((LinearLayout) rootView, headerCover);
  }
}
