/*
 * Binds the protocol_item_row layout: a LinearLayoutCompat root and nine child views, among them a
 * selection checkbox, an edit button, an image view and several text fields. inflate builds the
 * row and hands its root to bind. bind resolves each child by id in a fixed order and either
 * returns a binding holding all of them or throws, naming the first id it could not find. All
 * fields are final, so a binding never changes after it is built.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class ProtocolItemRowBinding implements ViewBinding {
  /**
   * Root of the row, private and exposed through getRoot with its concrete type.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView commentTxt;

  @NonNull
  public final AppCompatImageButton editBtn;

  @NonNull
  public final AppCompatTextView editDateTxt;

  @NonNull
  public final AppCompatImageView imageViewPoi;

  @NonNull
  public final AppCompatTextView linkedServiceObjectTxt;

  @NonNull
  public final LinearLayoutCompat mainLayout;

  @NonNull
  public final AppCompatCheckBox protocolSelectedChkBox;

  @NonNull
  public final AppCompatTextView statusTxt;

  @NonNull
  public final AppCompatTextView workflowStatusTxt;

  private ProtocolItemRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView commentTxt, @NonNull AppCompatImageButton editBtn,
      @NonNull AppCompatTextView editDateTxt, @NonNull AppCompatImageView imageViewPoi,
      @NonNull AppCompatTextView linkedServiceObjectTxt, @NonNull LinearLayoutCompat mainLayout,
      @NonNull AppCompatCheckBox protocolSelectedChkBox, @NonNull AppCompatTextView statusTxt,
      @NonNull AppCompatTextView workflowStatusTxt) {
    this.rootView = rootView;
    this.commentTxt = commentTxt;
    this.editBtn = editBtn;
    this.editDateTxt = editDateTxt;
    this.imageViewPoi = imageViewPoi;
    this.linkedServiceObjectTxt = linkedServiceObjectTxt;
    this.mainLayout = mainLayout;
    this.protocolSelectedChkBox = protocolSelectedChkBox;
    this.statusTxt = statusTxt;
    this.workflowStatusTxt = workflowStatusTxt;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout attributes on the root are not turned into params.
   * Suits callers that attach the row themselves.
   */
  @NonNull
  public static ProtocolItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only lets the root's layout attributes become params for it. Inflation never attaches;
   * addView does that afterwards when attachToParent is true, which then needs a non-null parent.
   * The returned binding wraps the row's root either way.
   */
  @NonNull
  public static ProtocolItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.protocol_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Stops at the first child that is absent. For example, if imageView_poi is missing, the three
   * earlier lookups have already succeeded, id equals R.id.imageView_poi at the break, and the
   * five later lookups are skipped. Reordering the lookups changes which id is reported when
   * several are absent.
   */
  @NonNull
  public static ProtocolItemRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.commentTxt;
      AppCompatTextView commentTxt = ViewBindings.findChildViewById(rootView, id);
      if (commentTxt == null) {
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

      id = R.id.imageView_poi;
      AppCompatImageView imageViewPoi = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPoi == null) {
        break missingId;
      }

      id = R.id.linkedServiceObjectTxt;
      AppCompatTextView linkedServiceObjectTxt = ViewBindings.findChildViewById(rootView, id);
      if (linkedServiceObjectTxt == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayoutCompat mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.protocolSelectedChkBox;
      AppCompatCheckBox protocolSelectedChkBox = ViewBindings.findChildViewById(rootView, id);
      if (protocolSelectedChkBox == null) {
        break missingId;
      }

      id = R.id.statusTxt;
      AppCompatTextView statusTxt = ViewBindings.findChildViewById(rootView, id);
      if (statusTxt == null) {
        break missingId;
      }

      id = R.id.workflowStatusTxt;
      AppCompatTextView workflowStatusTxt = ViewBindings.findChildViewById(rootView, id);
      if (workflowStatusTxt == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed. The cast throws ClassCastException if the root
      // is not a LinearLayoutCompat.
      return new ProtocolItemRowBinding((LinearLayoutCompat) rootView, commentTxt, editBtn,
          editDateTxt, imageViewPoi, linkedServiceObjectTxt, mainLayout, protocolSelectedChkBox,
          statusTxt, workflowStatusTxt);
    }
    // Converts the failed id to its resource name so the exception names the view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
