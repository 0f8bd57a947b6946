/*
 * Exposes the fragment_dashboard_home layout's container LinearLayoutCompat and its six
 * DashboardTileView tiles as final fields. Callers obtain it through inflate, which inflates the
 * layout and delegates to bind, or through bind on an existing root. bind resolves the seven
 * children one after another and returns a binding only when every one is found, so code using the
 * fields never has to check them for null.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.dashboard.DashboardTileView;

public final class FragmentDashboardHomeBinding implements ViewBinding {
  /**
   * Root of the layout, typed as ConstraintLayout because bind casts the given view to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat linearLayoutContain;

  /**
   * Tile fields are looked up by their tile_* ids; findChildViewById is generic, so the assignment
   * casts to DashboardTileView and a view of another type under that id fails with
   * ClassCastException.
   */
  @NonNull
  public final DashboardTileView tileInfo;

  @NonNull
  public final DashboardTileView tileLogin;

  @NonNull
  public final DashboardTileView tileMap;

  @NonNull
  public final DashboardTileView tilePartnercompany;

  @NonNull
  public final DashboardTileView tileProfile;

  @NonNull
  public final DashboardTileView tileRegistrationPartnercompany;

  private FragmentDashboardHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat linearLayoutContain, @NonNull DashboardTileView tileInfo,
      @NonNull DashboardTileView tileLogin, @NonNull DashboardTileView tileMap,
      @NonNull DashboardTileView tilePartnercompany, @NonNull DashboardTileView tileProfile,
      @NonNull DashboardTileView tileRegistrationPartnercompany) {
    this.rootView = rootView;
    this.linearLayoutContain = linearLayoutContain;
    this.tileInfo = tileInfo;
    this.tileLogin = tileLogin;
    this.tileMap = tileMap;
    this.tilePartnercompany = tilePartnercompany;
    this.tileProfile = tileProfile;
    this.tileRegistrationPartnercompany = tileRegistrationPartnercompany;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root's layout_* attributes get no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the layout root, which is what bind expects; the parent
    // only lends layout params here, and attaching happens on the next lines, which require a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_dashboard_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardHomeBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.linearLayout_contain;
      LinearLayoutCompat linearLayoutContain = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContain == null) {
        break missingId;
      }

      id = R.id.tile_info;
      DashboardTileView tileInfo = ViewBindings.findChildViewById(rootView, id);
      if (tileInfo == null) {
        break missingId;
      }

      id = R.id.tile_login;
      DashboardTileView tileLogin = ViewBindings.findChildViewById(rootView, id);
      if (tileLogin == null) {
        break missingId;
      }

      id = R.id.tile_map;
      DashboardTileView tileMap = ViewBindings.findChildViewById(rootView, id);
      if (tileMap == null) {
        break missingId;
      }

      id = R.id.tile_partnercompany;
      DashboardTileView tilePartnercompany = ViewBindings.findChildViewById(rootView, id);
      if (tilePartnercompany == null) {
        break missingId;
      }

      id = R.id.tile_profile;
      DashboardTileView tileProfile = ViewBindings.findChildViewById(rootView, id);
      if (tileProfile == null) {
        break missingId;
      }

      // Last lookup; reaching it means the six earlier children were all found.
      id = R.id.tile_registration_partnercompany;
      DashboardTileView tileRegistrationPartnercompany = ViewBindings.findChildViewById(rootView, id);
      if (tileRegistrationPartnercompany == null) {
        break missingId;
      }

      return new FragmentDashboardHomeBinding((ConstraintLayout) rootView, linearLayoutContain,
          tileInfo, tileLogin, tileMap, tilePartnercompany, tileProfile,
          tileRegistrationPartnercompany);
    }
    // id holds whichever lookup broke out, e.g. R.id.tile_map when only the map tile is absent, so
    // the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
