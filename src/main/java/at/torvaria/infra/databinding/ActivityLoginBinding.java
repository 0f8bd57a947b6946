/*
 * Binds the login activity layout to a typed holder with one final field per view reached by id,
 * including the custom form widgets and the included toolbar, which is held as its own nested
 * binding. inflate builds the tree from R.layout.activity_login and passes the root to bind. bind
 * looks up the views one by one in a fixed order and stops at the first one that is absent, then
 * throws a NullPointerException that gives the resource name of that id. Otherwise every field is
 * set and non-null, so callers need no null checks.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.form.PasswordForm;
import at.torvaria.infra.view.form.SelectForm;
import at.torvaria.infra.view.form.TextFieldForm;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root of the inflated layout; kept private and reached only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The three buttons are stored as found; this class attaches no listeners to them.
   */
  @NonNull
  public final AppCompatButton buttonBackToLogin;

  @NonNull
  public final AppCompatButton buttonLogin;

  @NonNull
  public final AppCompatButton buttonResetPassword;

  @NonNull
  public final CardView cardNormal;

  @NonNull
  public final ConstraintLayout constraintLayout1;

  /**
   * formEmail and formUsername share the TextFieldForm type and differ only in the id they were
   * bound from, form_email versus form_username.
   */
  @NonNull
  public final TextFieldForm formEmail;

  @NonNull
  public final PasswordForm formPassword;

  @NonNull
  public final SelectForm formSelectLogin;

  @NonNull
  public final TextFieldForm formUsername;

  /**
   * Four image views, each bound from its own id; imageViewRoot and imageViewRoot2 are distinct
   * views despite their similar names.
   */
  @NonNull
  public final AppCompatImageView imageViewGsLogo;

  @NonNull
  public final AppCompatImageView imageViewLogo;

  @NonNull
  public final AppCompatImageView imageViewRoot;

  @NonNull
  public final AppCompatImageView imageViewRoot2;

  /**
   * Holds the nested binding of the included toolbar, not a View, so the toolbar's child views are
   * reached through includeToolbar's own fields.
   */
  @NonNull
  public final ToolbarActionbarThirdBinding includeToolbar;

  /**
   * Two LinearLayoutCompat containers, bound from ll_forgotPassword and ll_login.
   */
  @NonNull
  public final LinearLayoutCompat llForgotPassword;

  @NonNull
  public final LinearLayoutCompat llLogin;

  @NonNull
  public final NestedScrollView nestedScrollViewContainerLoggedOff;

  @NonNull
  public final AppCompatTextView textViewContwiseInfo;

  @NonNull
  public final AppCompatTextView textViewTitle;

  @NonNull
  public final AppCompatTextView textViewTitle2;

  /**
   * Typed as a plain TextView, unlike the AppCompatTextView fields above; the value found for
   * tv_forgot_password is assigned as that type, so the view's class must be compatible with it.
   */
  @NonNull
  public final TextView tvForgotPassword;

  /**
   * Private, so instances come only from bind, which has already checked that each argument was
   * found.
   */
  private ActivityLoginBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatButton buttonBackToLogin, @NonNull AppCompatButton buttonLogin,
      @NonNull AppCompatButton buttonResetPassword, @NonNull CardView cardNormal,
      @NonNull ConstraintLayout constraintLayout1, @NonNull TextFieldForm formEmail,
      @NonNull PasswordForm formPassword, @NonNull SelectForm formSelectLogin,
      @NonNull TextFieldForm formUsername, @NonNull AppCompatImageView imageViewGsLogo,
      @NonNull AppCompatImageView imageViewLogo, @NonNull AppCompatImageView imageViewRoot,
      @NonNull AppCompatImageView imageViewRoot2, @NonNull ToolbarActionbarThirdBinding includeToolbar,
      @NonNull LinearLayoutCompat llForgotPassword, @NonNull LinearLayoutCompat llLogin,
      @NonNull NestedScrollView nestedScrollViewContainerLoggedOff,
      @NonNull AppCompatTextView textViewContwiseInfo, @NonNull AppCompatTextView textViewTitle,
      @NonNull AppCompatTextView textViewTitle2, @NonNull TextView tvForgotPassword) {
    this.rootView = rootView;
    this.buttonBackToLogin = buttonBackToLogin;
    this.buttonLogin = buttonLogin;
    this.buttonResetPassword = buttonResetPassword;
    this.cardNormal = cardNormal;
    this.constraintLayout1 = constraintLayout1;
    this.formEmail = formEmail;
    this.formPassword = formPassword;
    this.formSelectLogin = formSelectLogin;
    this.formUsername = formUsername;
    this.imageViewGsLogo = imageViewGsLogo;
    this.imageViewLogo = imageViewLogo;
    this.imageViewRoot = imageViewRoot;
    this.imageViewRoot2 = imageViewRoot2;
    this.includeToolbar = includeToolbar;
    this.llForgotPassword = llForgotPassword;
    this.llLogin = llLogin;
    this.nestedScrollViewContainerLoggedOff = nestedScrollViewContainerLoggedOff;
    this.textViewContwiseInfo = textViewContwiseInfo;
    this.textViewTitle = textViewTitle;
    this.textViewTitle2 = textViewTitle2;
    this.tvForgotPassword = tvForgotPassword;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters; the root is attached by addView below when
    // attachToParent is true, which keeps inflating and attaching as separate steps.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it holds the id that failed; for
    // example, if form_password is missing, the lookups stop there and the message names that id,
    // even if later views are missing too.
    int id;
    missingId: {
      id = R.id.button_backToLogin;
      // findChildViewById searches the descendants of rootView for the id and gives null when none
      // matches, and a null result is the only failure checked here.
      AppCompatButton buttonBackToLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackToLogin == null) {
        break missingId;
      }

      id = R.id.button_login;
      AppCompatButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.button_resetPassword;
      AppCompatButton buttonResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetPassword == null) {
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

      id = R.id.form_email;
      TextFieldForm formEmail = ViewBindings.findChildViewById(rootView, id);
      if (formEmail == null) {
        break missingId;
      }

      id = R.id.form_password;
      PasswordForm formPassword = ViewBindings.findChildViewById(rootView, id);
      if (formPassword == null) {
        break missingId;
      }

      id = R.id.form_select_login;
      SelectForm formSelectLogin = ViewBindings.findChildViewById(rootView, id);
      if (formSelectLogin == null) {
        break missingId;
      }

      id = R.id.form_username;
      TextFieldForm formUsername = ViewBindings.findChildViewById(rootView, id);
      if (formUsername == null) {
        break missingId;
      }

      id = R.id.imageView_gs_logo;
      AppCompatImageView imageViewGsLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewGsLogo == null) {
        break missingId;
      }

      id = R.id.imageView_logo;
      AppCompatImageView imageViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLogo == null) {
        break missingId;
      }

      id = R.id.imageView_root;
      AppCompatImageView imageViewRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRoot == null) {
        break missingId;
      }

      id = R.id.imageView_root_2;
      AppCompatImageView imageViewRoot2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRoot2 == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      // The include's root is found as a plain View and wrapped by
      // ToolbarActionbarThirdBinding.bind before the remaining lookups go on.
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarActionbarThirdBinding binding_includeToolbar = ToolbarActionbarThirdBinding.bind(includeToolbar);

      id = R.id.ll_forgotPassword;
      LinearLayoutCompat llForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (llForgotPassword == null) {
        break missingId;
      }

      id = R.id.ll_login;
      LinearLayoutCompat llLogin = ViewBindings.findChildViewById(rootView, id);
      if (llLogin == null) {
        break missingId;
      }

      id = R.id.nestedScrollView_container_loggedOff;
      NestedScrollView nestedScrollViewContainerLoggedOff = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollViewContainerLoggedOff == null) {
        break missingId;
      }

      id = R.id.textView_contwise_info;
      AppCompatTextView textViewContwiseInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewContwiseInfo == null) {
        break missingId;
      }

      id = R.id.textView_title;
      AppCompatTextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textView_title_2;
      AppCompatTextView textViewTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_forgot_password;
      TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout, so bind must receive the layout's own root; any
      // other view type throws ClassCastException.
      return new ActivityLoginBinding((CoordinatorLayout) rootView, buttonBackToLogin, buttonLogin,
          buttonResetPassword, cardNormal, constraintLayout1, formEmail, formPassword,
          formSelectLogin, formUsername, imageViewGsLogo, imageViewLogo, imageViewRoot,
          imageViewRoot2, binding_includeToolbar, llForgotPassword, llLogin,
          nestedScrollViewContainerLoggedOff, textViewContwiseInfo, textViewTitle, textViewTitle2,
          tvForgotPassword);
    }
    // getResourceName turns the numeric id into a readable name of the form package:type/entry for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
