/*
 * Binds the fragment_task_list layout to typed fields under a RelativeLayout root: a create image
 * button, a finish button, an empty-state card with image and text, a divider, a recycler list and
 * two linear button groups. inflate creates the tree from the layout and passes it to bind, and
 * bind also accepts a root the caller already inflated. bind resolves nine children in a fixed
 * order and constructs the holder only when every one is found, so each public field of an
 * instance is non-null.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class FragmentTaskListBinding implements ViewBinding {
  /**
   * Private and reachable through getRoot; RelativeLayout because bind casts the root to that
   * class.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Unlike the service-object bindings, button_create is an image button here, so this layout must
   * declare that id as an AppCompatImageButton.
   */
  @NonNull
  public final AppCompatImageButton buttonCreate;

  @NonNull
  public final AppCompatButton buttonFinish;

  @NonNull
  public final CardView cardEmptyview;

  /**
   * Typed as plain View, so the divider2 id may sit on any view class.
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

  private FragmentTaskListBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton buttonCreate, @NonNull AppCompatButton buttonFinish,
      @NonNull CardView cardEmptyview, @NonNull View divider2,
      @NonNull AppCompatImageView emptyviewImage, @NonNull AppCompatTextView emptyviewText,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayoutCompat taskListButtonGroup,
      @NonNull LinearLayoutCompat taskListButtonGroup1) {
    this.rootView = rootView;
    this.buttonCreate = buttonCreate;
    this.buttonFinish = buttonFinish;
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
  public static FragmentTaskListBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent-derived layout params; the caller places getRoot
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees the parent only to build matching layout params; attaching is done by the
    // explicit addView, and a true flag with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_task_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // Storing id ahead of each lookup lets the failure path name the first absent view. For
      // example, with button_create present and button_finish absent, the second check breaks
      // while id equals R.id.button_finish, and the remaining seven ids are never searched.
      id = R.id.button_create;
      // If the view found under this id is not an AppCompatImageButton, the assignment throws
      // ClassCastException before the null check runs.
      AppCompatImageButton buttonCreate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreate == null) {
        break missingId;
      }

      id = R.id.button_finish;
      AppCompatButton buttonFinish = ViewBindings.findChildViewById(rootView, id);
      if (buttonFinish == null) {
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

      // Reached only after all nine lookups succeed; the root must be a RelativeLayout or this
      // cast throws ClassCastException.
      return new FragmentTaskListBinding((RelativeLayout) rootView, buttonCreate, buttonFinish,
          cardEmptyview, divider2, emptyviewImage, emptyviewText, recyclerView, taskListButtonGroup,
          taskListButtonGroup1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
