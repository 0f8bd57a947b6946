/*
 * Binds the views of the search screen layout to typed fields for the code that drives searching
 * and showing results. The inflate overloads inflate R.layout.search_activity and hand the root to
 * bind. bind looks up fourteen required children by ID in a fixed order and wraps the included
 * toolbar in a ToolbarActionbarMainBinding. It then calls the private constructor, so a returned
 * instance always has every field set. The first view not found ends binding with a
 * NullPointerException naming its resource ID, and a root that is not a CoordinatorLayout fails
 * the final cast.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.component.EmptyInfoView;

import com.google.android.material.chip.ChipGroup;

public final class SearchActivityBinding implements ViewBinding {
  /**
   * Root of the screen, returned by getRoot as a CoordinatorLayout so callers need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout1;

  @NonNull
  public final ConstraintLayout constraintLayoutSearchcontainer;

  @NonNull
  public final View divider2;

  /**
   * Typed as the app's own EmptyInfoView. The lookup result is assigned to this type, so a
   * different view class under that ID fails with ClassCastException.
   */
  @NonNull
  public final EmptyInfoView emptyInfoView;

  @NonNull
  public final LinearLayoutCompat groupbutton;

  /**
   * Nested binding of the included toolbar layout; the toolbar's own views are reached through it.
   */
  @NonNull
  public final ToolbarActionbarMainBinding includeToolbar;

  @NonNull
  public final AppCompatButton newProtocolBtn;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * This is the androidx.appcompat SearchView, not the platform one, so the view under this ID
   * must be that class.
   */
  @NonNull
  public final SearchView searchView;

  /**
   * Material ChipGroup found under searchView_chipGroup inside the search area.
   */
  @NonNull
  public final ChipGroup searchViewChipGroup;

  @NonNull
  public final AppCompatImageButton searchViewImageButtonClear;

  @NonNull
  public final AppCompatImageButton searchViewImageButtonGear;

  @NonNull
  public final AppCompatImageButton searchViewImageButtonSearch;

  @NonNull
  public final AppCompatTextView searchViewTextViewCountHint;

  /**
   * Private, so only bind constructs this, passing views it has already checked for null.
   */
  private SearchActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout constraintLayout1,
      @NonNull ConstraintLayout constraintLayoutSearchcontainer, @NonNull View divider2,
      @NonNull EmptyInfoView emptyInfoView, @NonNull LinearLayoutCompat groupbutton,
      @NonNull ToolbarActionbarMainBinding includeToolbar, @NonNull AppCompatButton newProtocolBtn,
      @NonNull RecyclerView recyclerView, @NonNull SearchView searchView,
      @NonNull ChipGroup searchViewChipGroup,
      @NonNull AppCompatImageButton searchViewImageButtonClear,
      @NonNull AppCompatImageButton searchViewImageButtonGear,
      @NonNull AppCompatImageButton searchViewImageButtonSearch,
      @NonNull AppCompatTextView searchViewTextViewCountHint) {
    this.rootView = rootView;
    this.constraintLayout1 = constraintLayout1;
    this.constraintLayoutSearchcontainer = constraintLayoutSearchcontainer;
    this.divider2 = divider2;
    this.emptyInfoView = emptyInfoView;
    this.groupbutton = groupbutton;
    this.includeToolbar = includeToolbar;
    this.newProtocolBtn = newProtocolBtn;
    this.recyclerView = recyclerView;
    this.searchView = searchView;
    this.searchViewChipGroup = searchViewChipGroup;
    this.searchViewImageButtonClear = searchViewImageButtonClear;
    this.searchViewImageButtonGear = searchViewImageButtonGear;
    this.searchViewImageButtonSearch = searchViewImageButtonSearch;
    this.searchViewTextViewCountHint = searchViewTextViewCountHint;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets default layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attach false so the inflater can still derive layout params for the
    // root. When attachToParent is true the root is added by addView below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.search_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchActivityBinding bind(@NonNull View rootView) {
    int id;
    // Every step assigns id before its lookup, so breaking out of this labeled block leaves id on
    // the first view not found, and later lookups are skipped. For example, if
    // searchView_imageButton_gear is absent, the break happens with id equal to
    // R.id.searchView_imageButton_gear. The search button and count hint are then never looked up.
    missingId: {
      id = R.id.constraintLayout_1;
      ConstraintLayout constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }

      id = R.id.constraintLayout_searchcontainer;
      ConstraintLayout constraintLayoutSearchcontainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSearchcontainer == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.emptyInfoView;
      EmptyInfoView emptyInfoView = ViewBindings.findChildViewById(rootView, id);
      if (emptyInfoView == null) {
        break missingId;
      }

      id = R.id.groupbutton;
      LinearLayoutCompat groupbutton = ViewBindings.findChildViewById(rootView, id);
      if (groupbutton == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbar == null) {
        break missingId;
      }
      // The toolbar view is checked for null first and only then handed to the nested bind, which
      // builds the binding stored in includeToolbar.
      ToolbarActionbarMainBinding binding_includeToolbar = ToolbarActionbarMainBinding.bind(includeToolbar);

      id = R.id.newProtocolBtn;
      AppCompatButton newProtocolBtn = ViewBindings.findChildViewById(rootView, id);
      if (newProtocolBtn == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchView;
      // The generic lookup result is assigned to SearchView here, so this is where a wrong view
      // class under the ID would throw.
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.searchView_chipGroup;
      ChipGroup searchViewChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchViewChipGroup == null) {
        break missingId;
      }

      id = R.id.searchView_imageButton_clear;
      AppCompatImageButton searchViewImageButtonClear = ViewBindings.findChildViewById(rootView, id);
      if (searchViewImageButtonClear == null) {
        break missingId;
      }

      id = R.id.searchView_imageButton_gear;
      AppCompatImageButton searchViewImageButtonGear = ViewBindings.findChildViewById(rootView, id);
      if (searchViewImageButtonGear == null) {
        break missingId;
      }

      id = R.id.searchView_imageButton_search;
      AppCompatImageButton searchViewImageButtonSearch = ViewBindings.findChildViewById(rootView, id);
      if (searchViewImageButtonSearch == null) {
        break missingId;
      }

      id = R.id.searchView_textView_count_hint;
      AppCompatTextView searchViewTextViewCountHint = ViewBindings.findChildViewById(rootView, id);
      if (searchViewTextViewCountHint == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded, in the order above. The cast requires
      // the root to be a CoordinatorLayout, or ClassCastException is thrown instead of the
      // missing-ID error.
      return new SearchActivityBinding((CoordinatorLayout) rootView, constraintLayout1,
          constraintLayoutSearchcontainer, divider2, emptyInfoView, groupbutton, binding_includeToolbar,
          newProtocolBtn, recyclerView, searchView, searchViewChipGroup, searchViewImageButtonClear,
          searchViewImageButtonGear, searchViewImageButtonSearch, searchViewTextViewCountHint);
    }
    // Converts the stored ID into its resource name, for example one ending in
    // id/searchView_imageButton_gear, so the exception message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
