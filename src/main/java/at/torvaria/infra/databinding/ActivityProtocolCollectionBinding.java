/*
 * Binds the protocol-collection layout to eighteen typed references. These cover a map with zoom
 * buttons, four summary text views, a comment area, save and discard buttons, their button groups,
 * cards and a nested toolbar binding. The inflate methods produce a root view and hand it to bind.
 * bind resolves every ID below that root in a fixed order and builds the instance only when all of
 * them are present. The first missing ID ends the lookups and is named in a NullPointerException.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.form.TextAreaForm;
import at.torvaria.infra.view.map.ServiceObjectMapView;

public final class ActivityProtocolCollectionBinding implements ViewBinding {
  /**
   * The CoordinatorLayout root; getRoot returns it directly.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView cardCommentTextLayout;

  @NonNull
  public final AppCompatButton discardBtn;

  /**
   * Typed as a plain View, so any view class carrying this ID satisfies the lookup and no cast can
   * fail for it.
   */
  @NonNull
  public final View divider2;

  @NonNull
  public final LinearLayoutCompat groupbutton;

  @NonNull
  public final AppCompatImageButton imageViewZoomMinus;

  @NonNull
  public final AppCompatImageButton imageViewZoomPlus;

  /**
   * A nested binding for the included toolbar layout, created from the view found under
   * R.id.includeToolbar.
   */
  @NonNull
  public final ToolbarActionbarThirdBinding includeToolbar;

  /**
   * Cast to ServiceObjectMapView on lookup; a view of another class under R.id.mapView throws
   * ClassCastException inside bind.
   */
  @NonNull
  public final ServiceObjectMapView mapView;

  @NonNull
  public final TextView protocolCollectionFinishedAtTxt;

  @NonNull
  public final TextView protocolCollectionLengthOfTrackTxt;

  @NonNull
  public final TextView protocolCollectionNoOfProtocolsTxt;

  @NonNull
  public final TextView protocolCollectionStartedAtTxt;

  @NonNull
  public final ConstraintLayout protocolLayout;

  /**
   * Cast to TextAreaForm on lookup, so the view with this ID must be that class or a subclass.
   */
  @NonNull
  public final TextAreaForm rtEditText;

  @NonNull
  public final AppCompatButton saveBtn;

  @NonNull
  public final LinearLayoutCompat taskListButtonGroup;

  @NonNull
  public final CardView vcInfo;

  @NonNull
  public final CardView vcPosition;

  /**
   * Private: every instance comes from bind, which passes only the views it has already found.
   */
  private ActivityProtocolCollectionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView cardCommentTextLayout, @NonNull AppCompatButton discardBtn,
      @NonNull View divider2, @NonNull LinearLayoutCompat groupbutton,
      @NonNull AppCompatImageButton imageViewZoomMinus,
      @NonNull AppCompatImageButton imageViewZoomPlus,
      @NonNull ToolbarActionbarThirdBinding includeToolbar, @NonNull ServiceObjectMapView mapView,
      @NonNull TextView protocolCollectionFinishedAtTxt,
      @NonNull TextView protocolCollectionLengthOfTrackTxt,
      @NonNull TextView protocolCollectionNoOfProtocolsTxt,
      @NonNull TextView protocolCollectionStartedAtTxt,
      @NonNull ConstraintLayout protocolLayout, @NonNull TextAreaForm rtEditText,
      @NonNull AppCompatButton saveBtn, @NonNull LinearLayoutCompat taskListButtonGroup,
      @NonNull CardView vcInfo, @NonNull CardView vcPosition) {
    this.rootView = rootView;
    this.cardCommentTextLayout = cardCommentTextLayout;
    this.discardBtn = discardBtn;
    this.divider2 = divider2;
    this.groupbutton = groupbutton;
    this.imageViewZoomMinus = imageViewZoomMinus;
    this.imageViewZoomPlus = imageViewZoomPlus;
    this.includeToolbar = includeToolbar;
    this.mapView = mapView;
    this.protocolCollectionFinishedAtTxt = protocolCollectionFinishedAtTxt;
    this.protocolCollectionLengthOfTrackTxt = protocolCollectionLengthOfTrackTxt;
    this.protocolCollectionNoOfProtocolsTxt = protocolCollectionNoOfProtocolsTxt;
    this.protocolCollectionStartedAtTxt = protocolCollectionStartedAtTxt;
    this.protocolLayout = protocolLayout;
    this.rtEditText = rtEditText;
    this.saveBtn = saveBtn;
    this.taskListButtonGroup = taskListButtonGroup;
    this.vcInfo = vcInfo;
    this.vcPosition = vcPosition;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProtocolCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the root gets no container layout params and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProtocolCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the call returns the layout's own root, never parent. parent
    // is still used to build matching layout params.
    View root = inflater.inflate(R.layout.activity_protocol_collection, parent, false);
    // Manual attach; parent must then be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById looks only below rootView and returns null when nothing matches. Each result
   * is implicitly cast to its declared type, so a view of the wrong class throws
   * ClassCastException instead of being skipped.
   */
  @NonNull
  public static ActivityProtocolCollectionBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // The labeled block is left by break on the first null, skipping the return. All eighteen
    // lookups must succeed to build the binding. For example, with mapView absent, id holds
    // R.id.mapView at the break, the nine lookups after it never run, and the message names that
    // ID.
    missingId: {
      id = R.id.card_commentTextLayout;
      CardView cardCommentTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardCommentTextLayout == null) {
        break missingId;
      }

      id = R.id.discardBtn;
      AppCompatButton discardBtn = ViewBindings.findChildViewById(rootView, id);
      if (discardBtn == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.groupbutton;
      LinearLayoutCompat groupbutton = ViewBindings.findChildViewById(rootView, id);
      if (groupbutton == null) {
        break missingId;
      }

      id = R.id.imageView_zoom_minus;
      AppCompatImageButton imageViewZoomMinus = ViewBindings.findChildViewById(rootView, id);
      if (imageViewZoomMinus == null) {
        break missingId;
      }

      id = R.id.imageView_zoom_plus;
      AppCompatImageButton imageViewZoomPlus = ViewBindings.findChildViewById(rootView, id);
      if (imageViewZoomPlus == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // Runs before the map and later lookups, so it is built even when a later view turns out to
      // be missing and the whole bind throws.
      ToolbarActionbarThirdBinding binding_includeToolbar = ToolbarActionbarThirdBinding.bind(includeToolbar);

      id = R.id.mapView;
      ServiceObjectMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.protocolCollectionFinishedAtTxt;
      TextView protocolCollectionFinishedAtTxt = ViewBindings.findChildViewById(rootView, id);
      if (protocolCollectionFinishedAtTxt == null) {
        break missingId;
      }

      id = R.id.protocolCollectionLengthOfTrackTxt;
      TextView protocolCollectionLengthOfTrackTxt = ViewBindings.findChildViewById(rootView, id);
      if (protocolCollectionLengthOfTrackTxt == null) {
        break missingId;
      }

      id = R.id.protocolCollectionNoOfProtocolsTxt;
      TextView protocolCollectionNoOfProtocolsTxt = ViewBindings.findChildViewById(rootView, id);
      if (protocolCollectionNoOfProtocolsTxt == null) {
        break missingId;
      }

      id = R.id.protocolCollectionStartedAtTxt;
      TextView protocolCollectionStartedAtTxt = ViewBindings.findChildViewById(rootView, id);
      if (protocolCollectionStartedAtTxt == null) {
        break missingId;
      }

      id = R.id.protocolLayout;
      ConstraintLayout protocolLayout = ViewBindings.findChildViewById(rootView, id);
      if (protocolLayout == null) {
        break missingId;
      }

      id = R.id.rtEditText;
      TextAreaForm rtEditText = ViewBindings.findChildViewById(rootView, id);
      if (rtEditText == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      AppCompatButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.taskListButtonGroup;
      LinearLayoutCompat taskListButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (taskListButtonGroup == null) {
        break missingId;
      }

      id = R.id.vc_info;
      CardView vcInfo = ViewBindings.findChildViewById(rootView, id);
      if (vcInfo == null) {
        break missingId;
      }

      id = R.id.vc_position;
      CardView vcPosition = ViewBindings.findChildViewById(rootView, id);
      if (vcPosition == null) {
        break missingId;
      }

      // The root cast requires a CoordinatorLayout; any other root throws ClassCastException even
      // if all children were found.
      return new ActivityProtocolCollectionBinding((CoordinatorLayout) rootView,
          cardCommentTextLayout, discardBtn, divider2, groupbutton, imageViewZoomMinus,
          imageViewZoomPlus, binding_includeToolbar, mapView, protocolCollectionFinishedAtTxt,
          protocolCollectionLengthOfTrackTxt, protocolCollectionNoOfProtocolsTxt,
          protocolCollectionStartedAtTxt, protocolLayout, rtEditText, saveBtn, taskListButtonGroup,
          vcInfo, vcPosition);
    }
    // Converts the ID left in id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as NullPointerException with the fixed prefix followed by that
    // resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
