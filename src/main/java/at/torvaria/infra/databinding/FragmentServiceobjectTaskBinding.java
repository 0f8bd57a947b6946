/*
 * Binds the fragment_serviceobject_task layout to typed fields under a RelativeLayout root: a
 * create button, an empty-state card with image and text, a divider, a recycler list and two
 * linear button groups. Its ids are those of FragmentServiceobjectProtocolBinding without
 * button_delete. inflate builds the tree and defers to bind, while bind alone serves an already
 * inflated root. bind checks eight children in a fixed order and constructs the holder only if all
 * are present, so no public field of an instance is null.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class FragmentServiceobjectTaskBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; RelativeLayout because bind casts the root to it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton buttonCreate;

  @NonNull
  public final CardView cardEmptyview;

  /**
   * A plain View field, so any view class carrying the divider2 id is accepted.
   */
  @NonNull
  public final View divider2;

  @NonNull
  public final AppCompatImageView emptyviewImage;

  @NonNull
  public final AppCompatTextView emptyviewText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayoutCompat taskListButtonGroup;

  @NonNull
  public final LinearLayoutCompat taskListButtonGroup1;

  private FragmentServiceobjectTaskBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton buttonCreate, @NonNull CardView cardEmptyview,
      @NonNull View divider2, @NonNull AppCompatImageView emptyviewImage,
      @NonNull AppCompatTextView emptyviewText, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayoutCompat taskListButtonGroup,
      @NonNull LinearLayoutCompat taskListButtonGroup1) {
    this.rootView = rootView;
    this.buttonCreate = buttonCreate;
    this.cardEmptyview = cardEmptyview;
    this.divider2 = divider2;
    this.emptyviewImage = emptyviewImage;
    this.emptyviewText = emptyviewText;
    this.recyclerView = recyclerView;
    this.taskListButtonGroup = taskListButtonGroup;
    this.taskListButtonGroup1 = taskListButtonGroup1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceobjectTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree; nothing is added to a container and the root gets no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceobjectTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed over only so matching layout params are made; attachToRoot stays false
    // and attaching is done by the explicit addView below, which throws NullPointerException if
    // the flag is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_serviceobject_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceobjectTaskBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // id is updated before each lookup, so the failure path reports the first view that is
      // absent. For example, if recyclerView is absent but the five views before it exist, id
      // equals R.id.recyclerView when the break happens, and later views are never looked up.
      id = R.id.button_create;
      AppCompatButton buttonCreate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreate == null) {
        break missingId;
      }

      id = R.id.card_emptyview;
      CardView cardEmptyview = ViewBindings.findChildViewById(rootView, id);
      if (cardEmptyview == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.emptyview_image;
      AppCompatImageView emptyviewImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyviewImage == null) {
        break missingId;
      }

      id = R.id.emptyview_text;
      AppCompatTextView emptyviewText = ViewBindings.findChildViewById(rootView, id);
      if (emptyviewText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.taskListButtonGroup;
      LinearLayoutCompat taskListButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (taskListButtonGroup == null) {
        break missingId;
      }

      id = R.id.taskListButtonGroup1;
      LinearLayoutCompat taskListButtonGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (taskListButtonGroup1 == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed; a root that is not a RelativeLayout throws
      // ClassCastException at this cast.
      return new FragmentServiceobjectTaskBinding((RelativeLayout) rootView, buttonCreate, cardEmptyview,
          divider2, emptyviewImage, emptyviewText, recyclerView, taskListButtonGroup,
          taskListButtonGroup1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
