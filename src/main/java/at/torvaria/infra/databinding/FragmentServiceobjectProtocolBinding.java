/*
 * Binds the fragment_serviceobject_protocol layout to typed fields: a create button, a delete
 * image button, an empty-state card with its image and text, a divider, a recycler list and two
 * linear button groups, all under a RelativeLayout root. inflate builds the tree from the layout
 * and hands it to bind, and bind can also be called on a root the caller inflated. bind resolves
 * nine children in a fixed order and constructs the holder only when every lookup returns a view,
 * so each public field is non-null once an instance exists.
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

public final class FragmentServiceobjectProtocolBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; typed RelativeLayout because bind casts the root to that
   * class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton buttonCreate;

  @NonNull
  public final AppCompatImageButton buttonDelete;

  @NonNull
  public final CardView cardEmptyview;

  /**
   * Declared as plain View, so any view class the layout uses for divider2 is accepted without a
   * cast failure.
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

  private FragmentServiceobjectProtocolBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton buttonCreate, @NonNull AppCompatImageButton buttonDelete,
      @NonNull CardView cardEmptyview, @NonNull View divider2,
      @NonNull AppCompatImageView emptyviewImage, @NonNull AppCompatTextView emptyviewText,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayoutCompat taskListButtonGroup,
      @NonNull LinearLayoutCompat taskListButtonGroup1) {
    this.rootView = rootView;
    this.buttonCreate = buttonCreate;
    this.buttonDelete = buttonDelete;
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
  public static FragmentServiceobjectProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent to supply layout params; the caller must add getRoot
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceobjectProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent but attachToRoot false yields correctly typed layout params
    // without adding the view; attachment then happens only through the explicit addView. A true
    // flag with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_serviceobject_protocol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceobjectProtocolBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    missingId: {
      // Setting id before every lookup keeps the failure path accurate: if button_create and
      // button_delete exist but card_emptyview does not, the third check breaks with id still
      // equal to R.id.card_emptyview, and that resource name goes into the message.
      id = R.id.button_create;
      AppCompatButton buttonCreate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreate == null) {
        break missingId;
      }

      id = R.id.button_delete;
      // findChildViewById returns whatever view has this id; if the layout declares something
      // other than an AppCompatImageButton here, the assignment throws ClassCastException instead
      // of reaching the null check.
      AppCompatImageButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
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

      // Reached only when all nine lookups found a view; the root must be a RelativeLayout or this
      // cast throws ClassCastException.
      return new FragmentServiceobjectProtocolBinding((RelativeLayout) rootView, buttonCreate,
          buttonDelete, cardEmptyview, divider2, emptyviewImage, emptyviewText, recyclerView,
          taskListButtonGroup, taskListButtonGroup1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
