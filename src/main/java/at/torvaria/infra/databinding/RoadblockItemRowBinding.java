/*
 * Binds the views of one roadblock list row to typed fields. The inflate overloads inflate
 * R.layout.roadblock_item_row and pass the root to bind. bind finds each of the seven required
 * children by ID in field order before calling the private constructor, so every field of a
 * returned instance is set. The root itself becomes rootView and must be a LinearLayoutCompat.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class RoadblockItemRowBinding implements ViewBinding {
  /**
   * The row's root, returned by getRoot with its concrete type so callers need no cast.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView descriptionTxt;

  @NonNull
  public final AppCompatImageButton editBtn;

  @NonNull
  public final AppCompatTextView editDateTxt;

  @NonNull
  public final LinearLayoutCompat mainLayout;

  @NonNull
  public final AppCompatTextView nameTxt;

  @NonNull
  public final AppCompatCheckBox roadblockSelectedChkBox;

  @NonNull
  public final AppCompatTextView workflowStatusTxt;

  /**
   * Only bind calls this, after every lookup has returned a non-null view.
   */
  private RoadblockItemRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView descriptionTxt, @NonNull AppCompatImageButton editBtn,
      @NonNull AppCompatTextView editDateTxt, @NonNull LinearLayoutCompat mainLayout,
      @NonNull AppCompatTextView nameTxt, @NonNull AppCompatCheckBox roadblockSelectedChkBox,
      @NonNull AppCompatTextView workflowStatusTxt) {
    this.rootView = rootView;
    this.descriptionTxt = descriptionTxt;
    this.editBtn = editBtn;
    this.editDateTxt = editDateTxt;
    this.mainLayout = mainLayout;
    this.nameTxt = nameTxt;
    this.roadblockSelectedChkBox = roadblockSelectedChkBox;
    this.workflowStatusTxt = workflowStatusTxt;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static RoadblockItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the row's root gets default layout params
    // rather than ones derived from a list container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoadblockItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params even though attach is false here. When attachToParent is
    // true the view is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.roadblock_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoadblockItemRowBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break from this labeled block carries the ID of the first
    // absent view and no later view is checked. For example, if editBtn and nameTxt were both
    // absent, only editBtn would be reported, because its lookup comes first.
    missingId: {
      id = R.id.descriptionTxt;
      AppCompatTextView descriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt == null) {
        break missingId;
      }

      id = R.id.editBtn;
      AppCompatImageButton editBtn = ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      id = R.id.editDateTxt;
      AppCompatTextView editDateTxt = ViewBindings.findChildViewById(rootView, id);
      if (editDateTxt == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayoutCompat mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.nameTxt;
      AppCompatTextView nameTxt = ViewBindings.findChildViewById(rootView, id);
      if (nameTxt == null) {
        break missingId;
      }

      id = R.id.roadblockSelectedChkBox;
      AppCompatCheckBox roadblockSelectedChkBox = ViewBindings.findChildViewById(rootView, id);
      if (roadblockSelectedChkBox == null) {
        break missingId;
      }

      id = R.id.workflowStatusTxt;
      AppCompatTextView workflowStatusTxt = ViewBindings.findChildViewById(rootView, id);
      if (workflowStatusTxt == null) {
        break missingId;
      }

      // Reached only when all seven views were found. A root that is not a LinearLayoutCompat
      // makes this cast throw ClassCastException.
      return new RoadblockItemRowBinding((LinearLayoutCompat) rootView, descriptionTxt, editBtn,
          editDateTxt, mainLayout, nameTxt, roadblockSelectedChkBox, workflowStatusTxt);
    }
    // The ID is turned into its resource name so the message names the view, for example one
    // ending in id/editBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
