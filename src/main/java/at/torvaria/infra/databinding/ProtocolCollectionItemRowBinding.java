/*
 * Binds the protocol_collection_item_row layout to typed fields. The inflate overloads build the
 * view tree and hand its root to bind. bind looks up eleven child views by id and either returns a
 * binding that holds all of them or throws, naming the first id it could not find. The root must
 * be a LinearLayoutCompat, because bind casts it. Fields are set once in the private constructor,
 * so a binding always refers to the views of a single inflated row.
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

public final class ProtocolCollectionItemRowBinding implements ViewBinding {
  /**
   * Root of the row. It is private and reached only through getRoot, which returns it with its
   * concrete LinearLayoutCompat type.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageButton buttonInfo;

  @NonNull
  public final AppCompatImageButton buttonProtocolList;

  @NonNull
  public final AppCompatTextView commentTxt;

  @NonNull
  public final AppCompatTextView finishedAtTxt;

  @NonNull
  public final AppCompatTextView lengthOfTrackTxt;

  /**
   * linearLayoutToolbar and mainLayout are nested layouts found by id below the root; neither of
   * them is the root itself.
   */
  @NonNull
  public final LinearLayoutCompat linearLayoutToolbar;

  @NonNull
  public final LinearLayoutCompat mainLayout;

  @NonNull
  public final AppCompatTextView noOfProtocolsTxt;

  @NonNull
  public final AppCompatCheckBox protocolSelectedChkBox;

  @NonNull
  public final AppCompatTextView startedAtTxt;

  @NonNull
  public final AppCompatTextView workflowStatusTxt;

  private ProtocolCollectionItemRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageButton buttonInfo, @NonNull AppCompatImageButton buttonProtocolList,
      @NonNull AppCompatTextView commentTxt, @NonNull AppCompatTextView finishedAtTxt,
      @NonNull AppCompatTextView lengthOfTrackTxt, @NonNull LinearLayoutCompat linearLayoutToolbar,
      @NonNull LinearLayoutCompat mainLayout, @NonNull AppCompatTextView noOfProtocolsTxt,
      @NonNull AppCompatCheckBox protocolSelectedChkBox, @NonNull AppCompatTextView startedAtTxt,
      @NonNull AppCompatTextView workflowStatusTxt) {
    this.rootView = rootView;
    this.buttonInfo = buttonInfo;
    this.buttonProtocolList = buttonProtocolList;
    this.commentTxt = commentTxt;
    this.finishedAtTxt = finishedAtTxt;
    this.lengthOfTrackTxt = lengthOfTrackTxt;
    this.linearLayoutToolbar = linearLayoutToolbar;
    this.mainLayout = mainLayout;
    this.noOfProtocolsTxt = noOfProtocolsTxt;
    this.protocolSelectedChkBox = protocolSelectedChkBox;
    this.startedAtTxt = startedAtTxt;
    this.workflowStatusTxt = workflowStatusTxt;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout attributes on the row's root are not resolved against
   * any container. Suits callers that add the view somewhere themselves.
   */
  @NonNull
  public static ProtocolCollectionItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater only so the root's layout attributes become params for that
   * parent; attach is always false. If attaching is requested, addView does it afterwards, so the
   * returned binding still wraps the row's own root and not parent. A true attachToParent needs a
   * non-null parent, because addView is called on it.
   */
  @NonNull
  public static ProtocolCollectionItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.protocol_collection_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order, and the first null ends the labeled block. For example, if
   * commentTxt is absent but both buttons exist, id holds R.id.commentTxt at the break, that
   * resource is named in the message, and the later eight lookups never run.
   */
  @NonNull
  public static ProtocolCollectionItemRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.button_info;
      AppCompatImageButton buttonInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.button_protocol_list;
      AppCompatImageButton buttonProtocolList = ViewBindings.findChildViewById(rootView, id);
      if (buttonProtocolList == null) {
        break missingId;
      }

      id = R.id.commentTxt;
      AppCompatTextView commentTxt = ViewBindings.findChildViewById(rootView, id);
      if (commentTxt == null) {
        break missingId;
      }

      id = R.id.finishedAtTxt;
      AppCompatTextView finishedAtTxt = ViewBindings.findChildViewById(rootView, id);
      if (finishedAtTxt == null) {
        break missingId;
      }

      id = R.id.lengthOfTrackTxt;
      AppCompatTextView lengthOfTrackTxt = ViewBindings.findChildViewById(rootView, id);
      if (lengthOfTrackTxt == null) {
        break missingId;
      }

      id = R.id.linearLayout_toolbar;
      LinearLayoutCompat linearLayoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutToolbar == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayoutCompat mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.noOfProtocolsTxt;
      AppCompatTextView noOfProtocolsTxt = ViewBindings.findChildViewById(rootView, id);
      if (noOfProtocolsTxt == null) {
        break missingId;
      }

      id = R.id.protocolSelectedChkBox;
      AppCompatCheckBox protocolSelectedChkBox = ViewBindings.findChildViewById(rootView, id);
      if (protocolSelectedChkBox == null) {
        break missingId;
      }

      id = R.id.startedAtTxt;
      AppCompatTextView startedAtTxt = ViewBindings.findChildViewById(rootView, id);
      if (startedAtTxt == null) {
        break missingId;
      }

      id = R.id.workflowStatusTxt;
      AppCompatTextView workflowStatusTxt = ViewBindings.findChildViewById(rootView, id);
      if (workflowStatusTxt == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayoutCompat.
      return new ProtocolCollectionItemRowBinding((LinearLayoutCompat) rootView, buttonInfo,
          buttonProtocolList, commentTxt, finishedAtTxt, lengthOfTrackTxt, linearLayoutToolbar,
          mainLayout, noOfProtocolsTxt, protocolSelectedChkBox, startedAtTxt, workflowStatusTxt);
    }
    // getResourceName turns the numeric id into its full resource name, so the message identifies
    // the view a maintainer must add to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
