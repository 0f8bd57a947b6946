/*
 * Binds one inflated copy of the content_roadblock layout and exposes its buttons, text areas,
 * switches, cards and date and time fields as final typed references. inflate creates the tree,
 * optionally attaches it to a parent, and then delegates to bind. bind walks a fixed list of ids
 * and builds the object only if every view is present; otherwise it throws with the resource name
 * of the first absent one. The root layout is reachable both through getRoot and through the
 * public protocolLayout field, which refer to the same view.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.form.DateFieldForm;
import at.torvaria.infra.view.form.TextAreaForm;
import at.torvaria.infra.view.form.TextFieldForm;
import at.torvaria.infra.view.form.TimeFieldForm;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Created only through inflate or bind, since the constructor is private. Fields are assigned once
 * and never reassigned, so the binding always reflects the tree passed to bind.
 */
public final class ContentRoadblockBinding implements ViewBinding {
  /**
   * Private, exposed through getRoot. It is identical to protocolLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnOpenMapRoadblock;

  @NonNull
  public final CardView cardCommentTextLayout;

  @NonNull
  public final CardView cardDateLayout;

  @NonNull
  public final CardView cardDiversionTextLayout;

  @NonNull
  public final CardView cardTitleText;

  @NonNull
  public final TextAreaForm descriptionEditText;

  @NonNull
  public final SwitchMaterial descriptionTemplateCheckbox;

  @NonNull
  public final AppCompatButton descriptionTemplatesBtn;

  @NonNull
  public final SwitchMaterial diversionDescriptionTemplateCheckbox;

  @NonNull
  public final TextAreaForm diversionEditText;

  @NonNull
  public final AppCompatButton diversionTemplatesBtn;

  @NonNull
  public final TextFieldForm formTitleText;

  @NonNull
  public final SwitchMaterial openWeekendCheckbox;

  /**
   * Filled with the root view itself rather than a looked-up child, so it cannot be missing
   * independently of the root.
   */
  @NonNull
  public final ConstraintLayout protocolLayout;

  @NonNull
  public final DateFieldForm roadblockEnddateText;

  @NonNull
  public final TimeFieldForm roadblockEndtimeText;

  @NonNull
  public final DateFieldForm roadblockStartdateText;

  @NonNull
  public final TimeFieldForm roadblockStarttimeText;

  /**
   * Receives only references that bind has already checked for null, so no field can start out
   * null.
   */
  private ContentRoadblockBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnOpenMapRoadblock, @NonNull CardView cardCommentTextLayout,
      @NonNull CardView cardDateLayout, @NonNull CardView cardDiversionTextLayout,
      @NonNull CardView cardTitleText, @NonNull TextAreaForm descriptionEditText,
      @NonNull SwitchMaterial descriptionTemplateCheckbox,
      @NonNull AppCompatButton descriptionTemplatesBtn,
      @NonNull SwitchMaterial diversionDescriptionTemplateCheckbox,
      @NonNull TextAreaForm diversionEditText, @NonNull AppCompatButton diversionTemplatesBtn,
      @NonNull TextFieldForm formTitleText, @NonNull SwitchMaterial openWeekendCheckbox,
      @NonNull ConstraintLayout protocolLayout, @NonNull DateFieldForm roadblockEnddateText,
      @NonNull TimeFieldForm roadblockEndtimeText,
      @NonNull DateFieldForm roadblockStartdateText,
      @NonNull TimeFieldForm roadblockStarttimeText) {
    this.rootView = rootView;
    this.btnOpenMapRoadblock = btnOpenMapRoadblock;
    this.cardCommentTextLayout = cardCommentTextLayout;
    this.cardDateLayout = cardDateLayout;
    this.cardDiversionTextLayout = cardDiversionTextLayout;
    this.cardTitleText = cardTitleText;
    this.descriptionEditText = descriptionEditText;
    this.descriptionTemplateCheckbox = descriptionTemplateCheckbox;
    this.descriptionTemplatesBtn = descriptionTemplatesBtn;
    this.diversionDescriptionTemplateCheckbox = diversionDescriptionTemplateCheckbox;
    this.diversionEditText = diversionEditText;
    this.diversionTemplatesBtn = diversionTemplatesBtn;
    this.formTitleText = formTitleText;
    this.openWeekendCheckbox = openWeekendCheckbox;
    this.protocolLayout = protocolLayout;
    this.roadblockEnddateText = roadblockEnddateText;
    this.roadblockEndtimeText = roadblockEndtimeText;
    this.roadblockStartdateText = roadblockStartdateText;
    this.roadblockStarttimeText = roadblockStarttimeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRoadblockBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left without parent layout params and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRoadblockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root that bind
    // expects. When parent is given, it still shapes the layout params.
    View root = inflater.inflate(R.layout.content_roadblock, parent, false);
    // Attaching is a separate step after inflation. When attachToParent is true, parent must not
    // be null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRoadblockBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Any null lookup breaks straight to the throw below, skipping the constructor. Checks follow
    // the listed order, so the first missing view in this order is the one reported even if others
    // are also absent.
    missingId: {
      id = R.id.btn_openMap_roadblock;
      AppCompatButton btnOpenMapRoadblock = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMapRoadblock == null) {
        break missingId;
      }

      id = R.id.card_commentTextLayout;
      CardView cardCommentTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardCommentTextLayout == null) {
        break missingId;
      }

      id = R.id.card_dateLayout;
      CardView cardDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardDateLayout == null) {
        break missingId;
      }

      id = R.id.card_diversionTextLayout;
      CardView cardDiversionTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardDiversionTextLayout == null) {
        break missingId;
      }

      id = R.id.card_titleText;
      CardView cardTitleText = ViewBindings.findChildViewById(rootView, id);
      if (cardTitleText == null) {
        break missingId;
      }

      id = R.id.descriptionEditText;
      TextAreaForm descriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEditText == null) {
        break missingId;
      }

      id = R.id.descriptionTemplateCheckbox;
      SwitchMaterial descriptionTemplateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTemplateCheckbox == null) {
        break missingId;
      }

      id = R.id.descriptionTemplatesBtn;
      AppCompatButton descriptionTemplatesBtn = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTemplatesBtn == null) {
        break missingId;
      }

      id = R.id.diversionDescriptionTemplateCheckbox;
      SwitchMaterial diversionDescriptionTemplateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (diversionDescriptionTemplateCheckbox == null) {
        break missingId;
      }

      id = R.id.diversionEditText;
      TextAreaForm diversionEditText = ViewBindings.findChildViewById(rootView, id);
      if (diversionEditText == null) {
        break missingId;
      }

      id = R.id.diversionTemplatesBtn;
      AppCompatButton diversionTemplatesBtn = ViewBindings.findChildViewById(rootView, id);
      if (diversionTemplatesBtn == null) {
        break missingId;
      }

      id = R.id.form_titleText;
      TextFieldForm formTitleText = ViewBindings.findChildViewById(rootView, id);
      if (formTitleText == null) {
        break missingId;
      }

      id = R.id.openWeekendCheckbox;
      SwitchMaterial openWeekendCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (openWeekendCheckbox == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so id is not updated and no null check applies. A
      // root of another type fails here with ClassCastException.
      ConstraintLayout protocolLayout = (ConstraintLayout) rootView;

      id = R.id.roadblock_enddate_text;
      DateFieldForm roadblockEnddateText = ViewBindings.findChildViewById(rootView, id);
      if (roadblockEnddateText == null) {
        break missingId;
      }

      id = R.id.roadblock_endtime_text;
      TimeFieldForm roadblockEndtimeText = ViewBindings.findChildViewById(rootView, id);
      if (roadblockEndtimeText == null) {
        break missingId;
      }

      id = R.id.roadblock_startdate_text;
      DateFieldForm roadblockStartdateText = ViewBindings.findChildViewById(rootView, id);
      if (roadblockStartdateText == null) {
        break missingId;
      }

      id = R.id.roadblock_starttime_text;
      TimeFieldForm roadblockStarttimeText = ViewBindings.findChildViewById(rootView, id);
      if (roadblockStarttimeText == null) {
        break missingId;
      }

      // Runs only once all seventeen child lookups have returned views. rootView and
      // protocolLayout receive the same root object.
      return new ContentRoadblockBinding((ConstraintLayout) rootView, btnOpenMapRoadblock,
          cardCommentTextLayout, cardDateLayout, cardDiversionTextLayout, cardTitleText,
          descriptionEditText, descriptionTemplateCheckbox, descriptionTemplatesBtn,
          diversionDescriptionTemplateCheckbox, diversionEditText, diversionTemplatesBtn,
          formTitleText, openWeekendCheckbox, protocolLayout, roadblockEnddateText,
          roadblockEndtimeText, roadblockStartdateText, roadblockStarttimeText);
    }
    // id still holds the failed lookup. For example, if every view up to openWeekendCheckbox
    // exists but roadblock_enddate_text does not, id is R.id.roadblock_enddate_text and the
    // resource name ends in id/roadblock_enddate_text.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks any required view stops here with the id in the message, instead of
    // producing a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
