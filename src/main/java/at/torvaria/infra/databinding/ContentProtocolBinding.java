/*
 * Wraps one inflated copy of the content_protocol layout and keeps direct, typed references to its
 * views, so callers need not search the tree by id. Both inflate overloads build the view tree and
 * hand it to bind. bind looks up every child in a fixed order and creates the binding only when
 * all of them are present. Otherwise it throws a NullPointerException naming the first id it could
 * not find. References are set once in the private constructor and never change, so a binding
 * stays tied to the tree it was built from.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.MultiImagePicker;
import at.torvaria.infra.view.component.CollapsedHintTextInputLayout;
import at.torvaria.infra.view.form.TextAreaForm;
import at.torvaria.infra.view.form.TextFieldForm;
import at.torvaria.infra.view.serviceobject.ServiceObjectTheaserView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

/**
 * Instances come only from inflate or bind, since the constructor is private. Every field is final
 * and is non-null once construction succeeds.
 */
public final class ContentProtocolBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot. It holds the same object as protocolLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardCommentTextLayout;

  @NonNull
  public final CardView cardImage;

  @NonNull
  public final CardView cardProtocolToTask;

  @NonNull
  public final CardView cardTask;

  @NonNull
  public final CardView cardTitleText;

  @NonNull
  public final SwitchMaterial commentTemplateCheckbox;

  @NonNull
  public final AppCompatButton commentTemplatesBtn;

  @NonNull
  public final TextView createTaskWithProtocolInfo;

  @NonNull
  public final MaterialAutoCompleteTextView filledDropdownStatusSelection;

  @NonNull
  public final TextFieldForm formTitleText;

  @NonNull
  public final AppCompatImageButton imageButtomAddnewimage;

  @NonNull
  public final MultiImagePicker imageContainerLayout;

  @NonNull
  public final CollapsedHintTextInputLayout inputLayoutStatusSelection;

  /**
   * Not looked up by id: bind stores the root view itself here, so this equals getRoot(), and
   * adding it to a parent adds the whole layout.
   */
  @NonNull
  public final ConstraintLayout protocolLayout;

  @NonNull
  public final SwitchMaterial protocolToTaskCheckbox;

  @NonNull
  public final TextAreaForm rtEditText;

  @NonNull
  public final RecyclerView rvTasks;

  @NonNull
  public final ServiceObjectTheaserView serviceObjectTheaserView;

  private ContentProtocolBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardCommentTextLayout, @NonNull CardView cardImage,
      @NonNull CardView cardProtocolToTask, @NonNull CardView cardTask,
      @NonNull CardView cardTitleText, @NonNull SwitchMaterial commentTemplateCheckbox,
      @NonNull AppCompatButton commentTemplatesBtn, @NonNull TextView createTaskWithProtocolInfo,
      @NonNull MaterialAutoCompleteTextView filledDropdownStatusSelection,
      @NonNull TextFieldForm formTitleText, @NonNull AppCompatImageButton imageButtomAddnewimage,
      @NonNull MultiImagePicker imageContainerLayout,
      @NonNull CollapsedHintTextInputLayout inputLayoutStatusSelection,
      @NonNull ConstraintLayout protocolLayout, @NonNull SwitchMaterial protocolToTaskCheckbox,
      @NonNull TextAreaForm rtEditText, @NonNull RecyclerView rvTasks,
      @NonNull ServiceObjectTheaserView serviceObjectTheaserView) {
    this.rootView = rootView;
    this.cardCommentTextLayout = cardCommentTextLayout;
    this.cardImage = cardImage;
    this.cardProtocolToTask = cardProtocolToTask;
    this.cardTask = cardTask;
    this.cardTitleText = cardTitleText;
    this.commentTemplateCheckbox = commentTemplateCheckbox;
    this.commentTemplatesBtn = commentTemplatesBtn;
    this.createTaskWithProtocolInfo = createTaskWithProtocolInfo;
    this.filledDropdownStatusSelection = filledDropdownStatusSelection;
    this.formTitleText = formTitleText;
    this.imageButtomAddnewimage = imageButtomAddnewimage;
    this.imageContainerLayout = imageContainerLayout;
    this.inputLayoutStatusSelection = inputLayoutStatusSelection;
    this.protocolLayout = protocolLayout;
    this.protocolToTaskCheckbox = protocolToTaskCheckbox;
    this.rtEditText = rtEditText;
    this.rvTasks = rvTasks;
    this.serviceObjectTheaserView = serviceObjectTheaserView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree: with no parent, the root gets no parent-derived layout params and
    // stays unattached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // without adding the view yet. The inflater then returns the layout root rather than the
    // parent, which is what bind needs.
    View root = inflater.inflate(R.layout.content_protocol, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentProtocolBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Labeled block: a failed lookup breaks past the return, so the throw below is reached only
    // with id holding the absent view. Lookups run in the listed order, so when several views are
    // missing only the first in this sequence is reported.
    missingId: {
      id = R.id.card_commentTextLayout;
      CardView cardCommentTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardCommentTextLayout == null) {
        break missingId;
      }

      id = R.id.card_image;
      CardView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.card_protocolToTask;
      CardView cardProtocolToTask = ViewBindings.findChildViewById(rootView, id);
      if (cardProtocolToTask == null) {
        break missingId;
      }

      id = R.id.card_task;
      CardView cardTask = ViewBindings.findChildViewById(rootView, id);
      if (cardTask == null) {
        break missingId;
      }

      id = R.id.card_titleText;
      CardView cardTitleText = ViewBindings.findChildViewById(rootView, id);
      if (cardTitleText == null) {
        break missingId;
      }

      id = R.id.commentTemplateCheckbox;
      SwitchMaterial commentTemplateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (commentTemplateCheckbox == null) {
        break missingId;
      }

      id = R.id.commentTemplatesBtn;
      AppCompatButton commentTemplatesBtn = ViewBindings.findChildViewById(rootView, id);
      if (commentTemplatesBtn == null) {
        break missingId;
      }

      id = R.id.createTaskWithProtocolInfo;
      TextView createTaskWithProtocolInfo = ViewBindings.findChildViewById(rootView, id);
      if (createTaskWithProtocolInfo == null) {
        break missingId;
      }

      id = R.id.filled_dropdown_statusSelection;
      MaterialAutoCompleteTextView filledDropdownStatusSelection = ViewBindings.findChildViewById(rootView, id);
      if (filledDropdownStatusSelection == null) {
        break missingId;
      }

      id = R.id.form_titleText;
      TextFieldForm formTitleText = ViewBindings.findChildViewById(rootView, id);
      if (formTitleText == null) {
        break missingId;
      }

      id = R.id.imageButtom_addnewimage;
      AppCompatImageButton imageButtomAddnewimage = ViewBindings.findChildViewById(rootView, id);
      if (imageButtomAddnewimage == null) {
        break missingId;
      }

      id = R.id.imageContainerLayout;
      MultiImagePicker imageContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageContainerLayout == null) {
        break missingId;
      }

      id = R.id.inputLayout_statusSelection;
      CollapsedHintTextInputLayout inputLayoutStatusSelection = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutStatusSelection == null) {
        break missingId;
      }

      // Uses the root itself instead of a lookup, so there is no null check and id stays as it
      // was. If the root is not a ConstraintLayout, this cast throws ClassCastException rather
      // than the named NullPointerException.
      ConstraintLayout protocolLayout = (ConstraintLayout) rootView;

      id = R.id.protocolToTaskCheckbox;
      SwitchMaterial protocolToTaskCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (protocolToTaskCheckbox == null) {
        break missingId;
      }

      id = R.id.rtEditText;
      TextAreaForm rtEditText = ViewBindings.findChildViewById(rootView, id);
      if (rtEditText == null) {
        break missingId;
      }

      id = R.id.rvTasks;
      RecyclerView rvTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvTasks == null) {
        break missingId;
      }

      id = R.id.serviceObjectTheaserView;
      ServiceObjectTheaserView serviceObjectTheaserView = ViewBindings.findChildViewById(rootView, id);
      if (serviceObjectTheaserView == null) {
        break missingId;
      }

      // Reached only after all seventeen child lookups succeed. The second root cast yields the
      // same object already stored in protocolLayout, so rootView and protocolLayout are one view.
      return new ContentProtocolBinding((ConstraintLayout) rootView, cardCommentTextLayout,
          cardImage, cardProtocolToTask, cardTask, cardTitleText, commentTemplateCheckbox,
          commentTemplatesBtn, createTaskWithProtocolInfo, filledDropdownStatusSelection,
          formTitleText, imageButtomAddnewimage, imageContainerLayout, inputLayoutStatusSelection,
          protocolLayout, protocolToTaskCheckbox, rtEditText, rvTasks, serviceObjectTheaserView);
    }
    // Turns the numeric id into its resource name, of the form package:id/entry. For example, if
    // card_commentTextLayout was found but card_image was not, id still equals R.id.card_image and
    // the name ends in id/card_image.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, at bind time, puts the missing id in the message instead of leaving a null
    // field to fail later at its first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
