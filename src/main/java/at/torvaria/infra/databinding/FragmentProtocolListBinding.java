/*
 * Gives typed access to the views of the fragment_protocol_list layout: create and delete buttons,
 * the cardEmptyview card with emptyviewImage and emptyviewText, a RecyclerView, a divider and two
 * button groups. inflate inflates the layout under an optional parent and passes the root to bind,
 * which can also bind a root inflated elsewhere. bind looks up all ten children in field order and
 * either returns a binding holding every one of them or throws for the first id that is absent, so
 * callers never see a partially bound instance.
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

public final class FragmentProtocolListBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout; bind casts the given view to it, so a root of another class throws
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton buttonCreate;

  /**
   * buttonDelete and buttonDeleteLarge are different classes, AppCompatImageButton and
   * AppCompatButton, found under separate ids.
   */
  @NonNull
  public final AppCompatImageButton buttonDelete;

  @NonNull
  public final AppCompatButton buttonDeleteLarge;

  @NonNull
  public final CardView cardEmptyview;

  /**
   * Plain View, so any view class is accepted under divider2.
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

  /**
   * Found under its own id taskListButtonGroup1; it is a separate view from taskListButtonGroup,
   * not an alias of it.
   */
  @NonNull
  public final LinearLayoutCompat taskListButtonGroup1;

  private FragmentProtocolListBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton buttonCreate, @NonNull AppCompatImageButton buttonDelete,
      @NonNull AppCompatButton buttonDeleteLarge, @NonNull CardView cardEmptyview,
      @NonNull View divider2, @NonNull AppCompatImageView emptyviewImage,
      @NonNull AppCompatTextView emptyviewText, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayoutCompat taskListButtonGroup,
      @NonNull LinearLayoutCompat taskListButtonGroup1) {
    this.rootView = rootView;
    this.buttonCreate = buttonCreate;
    this.buttonDelete = buttonDelete;
    this.buttonDeleteLarge = buttonDeleteLarge;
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
  public static FragmentProtocolListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProtocolListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the layout root as the return value, which bind casts to RelativeLayout; a
    // non-null parent still lends layout params, and attachToParent true requires one since
    // addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_protocol_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProtocolListBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      // Order of lookups decides which id the error names when several are missing; button_create
      // comes first.
      id = R.id.button_create;
      AppCompatButton buttonCreate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreate == null) {
        break missingId;
      }

      id = R.id.button_delete;
      AppCompatImageButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_delete_large;
      AppCompatButton buttonDeleteLarge = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteLarge == null) {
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

      // findChildViewById searches the views below rootView, so the RecyclerView may sit at any
      // depth, but the root itself is never matched.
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

      return new FragmentProtocolListBinding((RelativeLayout) rootView, buttonCreate, buttonDelete,
          buttonDeleteLarge, cardEmptyview, divider2, emptyviewImage, emptyviewText, recyclerView,
          taskListButtonGroup, taskListButtonGroup1);
    }
    // Example: with only emptyview_text absent, every earlier lookup succeeds, id is
    // R.id.emptyview_text when the block breaks, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
