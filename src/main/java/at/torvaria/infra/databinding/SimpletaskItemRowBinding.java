/*
 * Wraps the views of the simpletask_item_row layout in one object, so callers reach each required
 * child through a typed public field. Both inflate overloads inflate the layout and pass its root
 * to bind. bind looks up fourteen children by id in a fixed order and hands them, with the cast
 * root, to the private constructor. The first child that cannot be found stops the lookup and
 * becomes a NullPointerException naming that id, so a returned binding never holds a null field.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class SimpletaskItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView creaatedTxt;

  @NonNull
  public final AppCompatTextView creaatorTxt;

  @NonNull
  public final AppCompatTextView descriptionTxt;

  @NonNull
  public final AppCompatImageView imageViewPoi;

  @NonNull
  public final AppCompatImageButton infoBtn;

  @NonNull
  public final LinearLayoutCompat mainLayout;

  @NonNull
  public final AppCompatTextView progressTxt;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final AppCompatTextView statusTxt;

  @NonNull
  public final AppCompatCheckBox taskSelectedChkBox;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView toDoUntilLabel;

  @NonNull
  public final AppCompatTextView toDoUntilTxt;

  @NonNull
  public final LinearLayoutCompat todoUntilLayout;

  /**
   * Private so that instances come only from bind, which has already found every argument; the
   * constructor stores the references and checks nothing itself.
   */
  private SimpletaskItemRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView creaatedTxt, @NonNull AppCompatTextView creaatorTxt,
      @NonNull AppCompatTextView descriptionTxt, @NonNull AppCompatImageView imageViewPoi,
      @NonNull AppCompatImageButton infoBtn, @NonNull LinearLayoutCompat mainLayout,
      @NonNull AppCompatTextView progressTxt, @NonNull ConstraintLayout rootContainer,
      @NonNull AppCompatTextView statusTxt, @NonNull AppCompatCheckBox taskSelectedChkBox,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView toDoUntilLabel,
      @NonNull AppCompatTextView toDoUntilTxt, @NonNull LinearLayoutCompat todoUntilLayout) {
    this.rootView = rootView;
    this.creaatedTxt = creaatedTxt;
    this.creaatorTxt = creaatorTxt;
    this.descriptionTxt = descriptionTxt;
    this.imageViewPoi = imageViewPoi;
    this.infoBtn = infoBtn;
    this.mainLayout = mainLayout;
    this.progressTxt = progressTxt;
    this.rootContainer = rootContainer;
    this.statusTxt = statusTxt;
    this.taskSelectedChkBox = taskSelectedChkBox;
    this.titleText = titleText;
    this.toDoUntilLabel = toDoUntilLabel;
    this.toDoUntilTxt = toDoUntilTxt;
    this.todoUntilLayout = todoUntilLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpletaskItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters for the root, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpletaskItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching LayoutParams for the root.
    // Attaching is always false here and done below by addView, so inflate returns the row root
    // itself and not the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.simpletask_item_row, parent, false);
    // attachToParent true needs a non-null parent; with a null parent, addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpletaskItemRowBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name can be reported.
    int id;
    // id is declared outside the labeled block so that after a break it still holds the last id
    // looked up, the one that failed. For example, if statusTxt is absent, the eight earlier
    // lookups succeed, id equals R.id.statusTxt, and the message below names that entry.
    missingId: {
      id = R.id.creaatedTxt;
      // findChildViewById searches the children of rootView and their subtrees, not rootView
      // itself. The result is cast to the declared type, so a view of another class with this id
      // fails with ClassCastException and does not take the missing-id path.
      AppCompatTextView creaatedTxt = ViewBindings.findChildViewById(rootView, id);
      if (creaatedTxt == null) {
        break missingId;
      }

      id = R.id.creaatorTxt;
      AppCompatTextView creaatorTxt = ViewBindings.findChildViewById(rootView, id);
      if (creaatorTxt == null) {
        break missingId;
      }

      id = R.id.descriptionTxt;
      AppCompatTextView descriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt == null) {
        break missingId;
      }

      id = R.id.imageView_poi;
      AppCompatImageView imageViewPoi = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPoi == null) {
        break missingId;
      }

      id = R.id.infoBtn;
      AppCompatImageButton infoBtn = ViewBindings.findChildViewById(rootView, id);
      if (infoBtn == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayoutCompat mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.progressTxt;
      AppCompatTextView progressTxt = ViewBindings.findChildViewById(rootView, id);
      if (progressTxt == null) {
        break missingId;
      }

      id = R.id.root_container;
      ConstraintLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.statusTxt;
      AppCompatTextView statusTxt = ViewBindings.findChildViewById(rootView, id);
      if (statusTxt == null) {
        break missingId;
      }

      id = R.id.taskSelectedChkBox;
      AppCompatCheckBox taskSelectedChkBox = ViewBindings.findChildViewById(rootView, id);
      if (taskSelectedChkBox == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toDoUntilLabel;
      AppCompatTextView toDoUntilLabel = ViewBindings.findChildViewById(rootView, id);
      if (toDoUntilLabel == null) {
        break missingId;
      }

      id = R.id.toDoUntilTxt;
      AppCompatTextView toDoUntilTxt = ViewBindings.findChildViewById(rootView, id);
      if (toDoUntilTxt == null) {
        break missingId;
      }

      id = R.id.todoUntilLayout;
      LinearLayoutCompat todoUntilLayout = ViewBindings.findChildViewById(rootView, id);
      if (todoUntilLayout == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayoutCompat; any other root type
      // throws ClassCastException here, after all children were found.
      return new SimpletaskItemRowBinding((LinearLayoutCompat) rootView, creaatedTxt, creaatorTxt,
          descriptionTxt, imageViewPoi, infoBtn, mainLayout, progressTxt, rootContainer, statusTxt,
          taskSelectedChkBox, titleText, toDoUntilLabel, toDoUntilTxt, todoUntilLayout);
    }
    // Reached only through a break. getResourceName turns the failing int id into its full
    // package:type/entry name for the message, and itself throws Resources.NotFoundException if
    // these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
