/*
 * Holds typed references to the views of the activity_settings layout: switches, cards, SelectForm
 * views, a ListView and an included toolbar. Both inflate overloads pass the inflated root to
 * bind. bind looks up fourteen child IDs one after another and stops at the first one that is
 * absent. The include is wrapped in ToolbarActionbarThirdBinding so its children are typed as
 * well. The instance is built only after every lookup succeeds, and the root must be a
 * CoordinatorLayout.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.form.SelectForm;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field is final and set once by the constructor, so it points at the same view for
   * the binding's whole lifetime.
   */
  @NonNull
  public final SwitchMaterial canRotateMap;

  @NonNull
  public final CardView cardViewGeneral;

  @NonNull
  public final CardView cardViewSelectedLayerList;

  @NonNull
  public final CardView cardViewSelectedMemberGroup;

  @NonNull
  public final CardView cardViewTrackmanagement;

  @NonNull
  public final SelectForm formSelectMaxImageSize;

  @NonNull
  public final SelectForm formSelectMemberGroup;

  @NonNull
  public final SelectForm formSelectSelectDirections;

  /**
   * This is the typed binding of the included toolbar, not the raw include view.
   */
  @NonNull
  public final ToolbarActionbarThirdBinding includeToolbar;

  @NonNull
  public final ListView listViewSelectedLayer;

  @NonNull
  public final SwitchMaterial selectedLayerShowAllLayers;

  @NonNull
  public final SwitchMaterial showBackendWays;

  @NonNull
  public final SwitchMaterial showTasksLayer;

  @NonNull
  public final SwitchMaterial useTestServer;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null.
   */
  private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SwitchMaterial canRotateMap, @NonNull CardView cardViewGeneral,
      @NonNull CardView cardViewSelectedLayerList, @NonNull CardView cardViewSelectedMemberGroup,
      @NonNull CardView cardViewTrackmanagement, @NonNull SelectForm formSelectMaxImageSize,
      @NonNull SelectForm formSelectMemberGroup, @NonNull SelectForm formSelectSelectDirections,
      @NonNull ToolbarActionbarThirdBinding includeToolbar, @NonNull ListView listViewSelectedLayer,
      @NonNull SwitchMaterial selectedLayerShowAllLayers, @NonNull SwitchMaterial showBackendWays,
      @NonNull SwitchMaterial showTasksLayer, @NonNull SwitchMaterial useTestServer) {
    this.rootView = rootView;
    this.canRotateMap = canRotateMap;
    this.cardViewGeneral = cardViewGeneral;
    this.cardViewSelectedLayerList = cardViewSelectedLayerList;
    this.cardViewSelectedMemberGroup = cardViewSelectedMemberGroup;
    this.cardViewTrackmanagement = cardViewTrackmanagement;
    this.formSelectMaxImageSize = formSelectMaxImageSize;
    this.formSelectMemberGroup = formSelectMemberGroup;
    this.formSelectSelectDirections = formSelectSelectDirections;
    this.includeToolbar = includeToolbar;
    this.listViewSelectedLayer = listViewSelectedLayer;
    this.selectedLayerShowAllLayers = selectedLayerShowAllLayers;
    this.showBackendWays = showBackendWays;
    this.showTasksLayer = showTasksLayer;
    this.useTestServer = useTestServer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no layout params are derived from a container and the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the manual addView below does. That means parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.canRotateMap;
      // findChildViewById takes its return type from the assignment. A view of another class under
      // this ID therefore throws ClassCastException at this line instead of yielding null.
      SwitchMaterial canRotateMap = ViewBindings.findChildViewById(rootView, id);
      if (canRotateMap == null) {
        break missingId;
      }

      id = R.id.cardView_general;
      CardView cardViewGeneral = ViewBindings.findChildViewById(rootView, id);
      if (cardViewGeneral == null) {
        break missingId;
      }

      id = R.id.cardView_selectedLayerList;
      CardView cardViewSelectedLayerList = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSelectedLayerList == null) {
        break missingId;
      }

      id = R.id.cardView_selectedMemberGroup;
      CardView cardViewSelectedMemberGroup = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSelectedMemberGroup == null) {
        break missingId;
      }

      id = R.id.cardView_trackmanagement;
      CardView cardViewTrackmanagement = ViewBindings.findChildViewById(rootView, id);
      if (cardViewTrackmanagement == null) {
        break missingId;
      }

      id = R.id.form_select_maxImageSize;
      SelectForm formSelectMaxImageSize = ViewBindings.findChildViewById(rootView, id);
      if (formSelectMaxImageSize == null) {
        break missingId;
      }

      id = R.id.form_select_memberGroup;
      SelectForm formSelectMemberGroup = ViewBindings.findChildViewById(rootView, id);
      if (formSelectMemberGroup == null) {
        break missingId;
      }

      id = R.id.form_select_selectDirections;
      SelectForm formSelectSelectDirections = ViewBindings.findChildViewById(rootView, id);
      if (formSelectSelectDirections == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // This call throws on its own if the included toolbar layout lacks a required view.
      ToolbarActionbarThirdBinding binding_includeToolbar = ToolbarActionbarThirdBinding.bind(includeToolbar);

      id = R.id.listView_selectedLayer;
      ListView listViewSelectedLayer = ViewBindings.findChildViewById(rootView, id);
      if (listViewSelectedLayer == null) {
        break missingId;
      }

      id = R.id.selectedLayer_showAllLayers;
      SwitchMaterial selectedLayerShowAllLayers = ViewBindings.findChildViewById(rootView, id);
      if (selectedLayerShowAllLayers == null) {
        break missingId;
      }

      id = R.id.showBackendWays;
      SwitchMaterial showBackendWays = ViewBindings.findChildViewById(rootView, id);
      if (showBackendWays == null) {
        break missingId;
      }

      id = R.id.showTasksLayer;
      SwitchMaterial showTasksLayer = ViewBindings.findChildViewById(rootView, id);
      if (showTasksLayer == null) {
        break missingId;
      }

      id = R.id.useTestServer;
      SwitchMaterial useTestServer = ViewBindings.findChildViewById(rootView, id);
      if (useTestServer == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. Several neighbours share a
      // type (four switches, three SelectForms, four cards), so a swap would still compile but
      // bind the wrong views.
      return new ActivitySettingsBinding((CoordinatorLayout) rootView, canRotateMap,
          cardViewGeneral, cardViewSelectedLayerList, cardViewSelectedMemberGroup,
          cardViewTrackmanagement, formSelectMaxImageSize, formSelectMemberGroup,
          formSelectSelectDirections, binding_includeToolbar, listViewSelectedLayer,
          selectedLayerShowAllLayers, showBackendWays, showTasksLayer, useTestServer);
    }
    // Because the lookups stop at the first gap, if cardView_trackmanagement and useTestServer are
    // both missing, only cardView_trackmanagement is named here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
