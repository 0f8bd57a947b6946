/*
 * Binds the partner-company profile layout to nine typed widget references plus a nested toolbar
 * binding. Control flows the same way as for the other profile screen: inflate passes the root to
 * bind, and bind resolves every ID in order. bind either returns a complete instance or throws
 * naming the first absent view. The two screens share several IDs, such as button_logout and
 * card_normal, because R.id values are app-wide. Unlike the other profile screen, this one has no
 * data-loading button or profile image, and it requires textView_name.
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

public final class ActivityProfilePartnercompanyBinding implements ViewBinding {
  /**
   * The layout root, returned unchanged by getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatButton buttonLogout;

  @NonNull
  public final CardView cardNormal;

  @NonNull
  public final ConstraintLayout constraintLayout1;

  @NonNull
  public final AppCompatImageView imageViewGsLogo;

  /**
   * A nested binding instead of a view. Its widgets are reached through this object, not by
   * searching the root again.
   */
  @NonNull
  public final ToolbarActionbarThirdBinding includeToolbar;

  @NonNull
  public final NestedScrollView nestedScrollViewContainer;

  @NonNull
  public final AppCompatTextView textViewContwiseInfo;

  @NonNull
  public final AppCompatTextView textViewFullname;

  @NonNull
  public final AppCompatTextView textViewName;

  /**
   * Reached only from bind, after every argument has passed its null check.
   */
  private ActivityProfilePartnercompanyBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatButton buttonLogout, @NonNull CardView cardNormal,
      @NonNull ConstraintLayout constraintLayout1, @NonNull AppCompatImageView imageViewGsLogo,
      @NonNull ToolbarActionbarThirdBinding includeToolbar,
      @NonNull NestedScrollView nestedScrollViewContainer,
      @NonNull AppCompatTextView textViewContwiseInfo, @NonNull AppCompatTextView textViewFullname,
      @NonNull AppCompatTextView textViewName) {
    this.rootView = rootView;
    this.buttonLogout = buttonLogout;
    this.cardNormal = cardNormal;
    this.constraintLayout1 = constraintLayout1;
    this.imageViewGsLogo = imageViewGsLogo;
    this.includeToolbar = includeToolbar;
    this.nestedScrollViewContainer = nestedScrollViewContainer;
    this.textViewContwiseInfo = textViewContwiseInfo;
    this.textViewFullname = textViewFullname;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfilePartnercompanyBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is created without a parent, so it gets no layout params from a container and is
    // not attached; the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfilePartnercompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build fitting layout params while
    // still returning the layout's root for bind.
    View root = inflater.inflate(R.layout.activity_profile_partnercompany, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfilePartnercompanyBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // The labeled block turns each failed lookup into a jump to the throw. For example, if
    // card_normal is absent, id equals R.id.card_normal at the break, and the lookups for the
    // seven views after it never run.
    missingId: {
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
      // Built as soon as the toolbar's container is found, before the later lookups run.
      ToolbarActionbarThirdBinding binding_includeToolbar = ToolbarActionbarThirdBinding.bind(includeToolbar);

      id = R.id.nestedScrollView_container;
      NestedScrollView nestedScrollViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollViewContainer == null) {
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

      id = R.id.textView_name;
      AppCompatTextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      // The cast requires the root to be a CoordinatorLayout; any other root class throws
      // ClassCastException here even when every child was found.
      return new ActivityProfilePartnercompanyBinding((CoordinatorLayout) rootView, buttonLogout,
          cardNormal, constraintLayout1, imageViewGsLogo, binding_includeToolbar,
          nestedScrollViewContainer, textViewContwiseInfo, textViewFullname, textViewName);
    }
    // getResourceName turns the integer ID into a readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
