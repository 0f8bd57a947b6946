/*
 * Binds the profile screen's layout to typed references, one per required widget, plus a nested
 * binding for the included toolbar. Both inflate methods end in bind, and bind can also take a
 * view that is already inflated. bind looks up each widget under the root in a fixed order. On the
 * first widget it cannot find, it throws with that widget's resource name instead of returning a
 * partly filled object. All fields are final, so the references never change after construction.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.dashboard.DashboardTileView;

import com.facebook.drawee.view.SimpleDraweeView;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Root of the hierarchy. It is private and exposed only through getRoot, which narrows the
   * return type to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatButton buttonLoadData;

  @NonNull
  public final AppCompatButton buttonLogout;

  @NonNull
  public final CardView cardNormal;

  @NonNull
  public final ConstraintLayout constraintLayout1;

  @NonNull
  public final AppCompatImageView imageViewGsLogo;

  /**
   * Holds a binding for the included toolbar layout rather than a plain view. It is built from the
   * view found under R.id.includeToolbar.
   */
  @NonNull
  public final ToolbarActionbarThirdBinding includeToolbar;

  @NonNull
  public final NestedScrollView nestedScrollViewContainer;

  @NonNull
  public final SimpleDraweeView sdvProfileImage;

  @NonNull
  public final AppCompatTextView textViewContwiseInfo;

  @NonNull
  public final AppCompatTextView textViewFullname;

  @NonNull
  public final AppCompatTextView textViewMandant;

  @NonNull
  public final AppCompatTextView textViewRule;

  @NonNull
  public final DashboardTileView tileViewHelp;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor only stores them.
   */
  private ActivityProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatButton buttonLoadData, @NonNull AppCompatButton buttonLogout,
      @NonNull CardView cardNormal, @NonNull ConstraintLayout constraintLayout1,
      @NonNull AppCompatImageView imageViewGsLogo,
      @NonNull ToolbarActionbarThirdBinding includeToolbar,
      @NonNull NestedScrollView nestedScrollViewContainer, @NonNull SimpleDraweeView sdvProfileImage,
      @NonNull AppCompatTextView textViewContwiseInfo, @NonNull AppCompatTextView textViewFullname,
      @NonNull AppCompatTextView textViewMandant, @NonNull AppCompatTextView textViewRule,
      @NonNull DashboardTileView tileViewHelp) {
    this.rootView = rootView;
    this.buttonLoadData = buttonLoadData;
    this.buttonLogout = buttonLogout;
    this.cardNormal = cardNormal;
    this.constraintLayout1 = constraintLayout1;
    this.imageViewGsLogo = imageViewGsLogo;
    this.includeToolbar = includeToolbar;
    this.nestedScrollViewContainer = nestedScrollViewContainer;
    this.sdvProfileImage = sdvProfileImage;
    this.textViewContwiseInfo = textViewContwiseInfo;
    this.textViewFullname = textViewFullname;
    this.textViewMandant = textViewMandant;
    this.textViewRule = textViewRule;
    this.tileViewHelp = tileViewHelp;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is asked for. LayoutInflater still uses
    // parent to build matching layout params, but it returns the layout's own root instead of
    // parent, so bind receives the right view.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // Attaching is done by hand after inflation. A null parent with attachToParent true throws a
    // NullPointerException at addView, so a parent is required whenever attaching is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches the views below rootView, not rootView itself. Each result is cast
   * to the declared widget type on assignment, so an ID that sits on a view of another class
   * throws ClassCastException.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Any break jumps past the return straight to the throw, so reaching the return means all
    // thirteen lookups succeeded. Lookups stop at the first gap. For example, if button_loadData
    // exists but button_logout does not, id still holds R.id.button_logout when the break fires
    // and the message names it; later views are never checked.
    missingId: {
      id = R.id.button_loadData;
      AppCompatButton buttonLoadData = ViewBindings.findChildViewById(rootView, id);
      if (buttonLoadData == null) {
        break missingId;
      }

      id = R.id.button_logout;
      AppCompatButton buttonLogout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.card_normal;
      CardView cardNormal = ViewBindings.findChildViewById(rootView, id);
      if (cardNormal == null) {
        break missingId;
      }

      id = R.id.constraintLayout_1;
      ConstraintLayout constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }

      id = R.id.imageView_gs_logo;
      AppCompatImageView imageViewGsLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewGsLogo == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarActionbarThirdBinding binding_includeToolbar = ToolbarActionbarThirdBinding.bind(includeToolbar);

      id = R.id.nestedScrollView_container;
      NestedScrollView nestedScrollViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollViewContainer == null) {
        break missingId;
      }

      id = R.id.sdv_profileImage;
      SimpleDraweeView sdvProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (sdvProfileImage == null) {
        break missingId;
      }

      id = R.id.textView_contwise_info;
      AppCompatTextView textViewContwiseInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewContwiseInfo == null) {
        break missingId;
      }

      id = R.id.textView_fullname;
      AppCompatTextView textViewFullname = ViewBindings.findChildViewById(rootView, id);
      if (textViewFullname == null) {
        break missingId;
      }

      id = R.id.textView_mandant;
      AppCompatTextView textViewMandant = ViewBindings.findChildViewById(rootView, id);
      if (textViewMandant == null) {
        break missingId;
      }

      id = R.id.textView_rule;
      AppCompatTextView textViewRule = ViewBindings.findChildViewById(rootView, id);
      if (textViewRule == null) {
        break missingId;
      }

      id = R.id.tileView_help;
      DashboardTileView tileViewHelp = ViewBindings.findChildViewById(rootView, id);
      if (tileViewHelp == null) {
        break missingId;
      }

      // The cast assumes the root is a CoordinatorLayout. A view of another class that still holds
      // all the IDs fails here with ClassCastException.
      return new ActivityProfileBinding((CoordinatorLayout) rootView, buttonLoadData, buttonLogout,
          cardNormal, constraintLayout1, imageViewGsLogo, binding_includeToolbar,
          nestedScrollViewContainer, sdvProfileImage, textViewContwiseInfo, textViewFullname,
          textViewMandant, textViewRule, tileViewHelp);
    }
    // Turns the last ID tried into its full resource name, in the form package:type/entry. The
    // local String can share the label's name because Java keeps labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException whose message is the fixed prefix followed
    // by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
