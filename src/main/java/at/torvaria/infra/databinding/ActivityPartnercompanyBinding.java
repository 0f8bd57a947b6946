/*
 * Binds the partner-company activity layout, a CoordinatorLayout root holding a ConstraintLayout,
 * the included toolbar and a BaseWebView. The toolbar is wrapped as its own
 * ToolbarActionbarThirdBinding. inflate creates the tree, and bind resolves the three ids in order
 * and throws a NullPointerException naming the first one not found.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.BaseWebView;

public final class ActivityPartnercompanyBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout1;

  /**
   * Nested binding for the included toolbar, not the include's View itself.
   */
  @NonNull
  public final ToolbarActionbarThirdBinding includeToolbar;

  @NonNull
  public final BaseWebView webView;

  private ActivityPartnercompanyBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout constraintLayout1,
      @NonNull ToolbarActionbarThirdBinding includeToolbar, @NonNull BaseWebView webView) {
    this.rootView = rootView;
    this.constraintLayout1 = constraintLayout1;
    this.includeToolbar = includeToolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPartnercompanyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPartnercompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only provides layout parameters; addView attaches the
    // root when asked.
    View root = inflater.inflate(R.layout.activity_partnercompany, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPartnercompanyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.constraintLayout_1;
      ConstraintLayout constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      // Found as a plain View, then passed to the toolbar's own bind, which maps its inner views
      // before the webView lookup runs.
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarActionbarThirdBinding binding_includeToolbar = ToolbarActionbarThirdBinding.bind(includeToolbar);

      id = R.id.webView;
      BaseWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires rootView to be the layout's CoordinatorLayout root; any other view type
      // throws ClassCastException.
      return new ActivityPartnercompanyBinding((CoordinatorLayout) rootView, constraintLayout1,
          binding_includeToolbar, webView);
    }
    // Reached only through a break, with id left at the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
