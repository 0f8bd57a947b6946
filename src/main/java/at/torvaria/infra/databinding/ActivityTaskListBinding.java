/*
 * Holds typed references to the views of the activity_task_list layout. These are a
 * SegmentedButtonGroup, two SegmentedButtons, a search area with its image buttons, chip group and
 * count text, a ViewPager2, and an included toolbar. Both inflate overloads hand the root to bind,
 * which looks up twelve IDs in a fixed order. Each ID is stored in id before its lookup, so a
 * failure reports the first absent one. The toolbar include is bound through
 * ToolbarActionbarMainBinding, and the root must be a CoordinatorLayout.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import at.torvaria.infra.R;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.android.material.chip.ChipGroup;

public final class ActivityTaskListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SegmentedButtonGroup buttonGroupTop;

  @NonNull
  public final ConstraintLayout constraintLayoutSearchcontainer;

  /**
   * This is the same binding class the protocol list screen uses, but here the include carries the
   * ID include_toolbar_actionbar rather than includeToolbar.
   */
  @NonNull
  public final ToolbarActionbarMainBinding includeToolbarActionbar;

  /**
   * The segmented buttons are found from rootView directly, not through buttonGroupTop, so these
   * fields are set whatever their place in the hierarchy.
   */
  @NonNull
  public final SegmentedButton navProtocolTask;

  @NonNull
  public final SegmentedButton navTasks;

  @NonNull
  public final SearchView searchView;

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

  @NonNull
  public final ViewPager2 viewPaper;

  /**
   * The constructor is private, so only bind creates instances, after each lookup has returned a
   * non-null view.
   */
  private ActivityTaskListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SegmentedButtonGroup buttonGroupTop,
      @NonNull ConstraintLayout constraintLayoutSearchcontainer,
      @NonNull ToolbarActionbarMainBinding includeToolbarActionbar,
      @NonNull SegmentedButton navProtocolTask, @NonNull SegmentedButton navTasks,
      @NonNull SearchView searchView, @NonNull ChipGroup searchViewChipGroup,
      @NonNull AppCompatImageButton searchViewImageButtonClear,
      @NonNull AppCompatImageButton searchViewImageButtonGear,
      @NonNull AppCompatImageButton searchViewImageButtonSearch,
      @NonNull AppCompatTextView searchViewTextViewCountHint, @NonNull ViewPager2 viewPaper) {
    this.rootView = rootView;
    this.buttonGroupTop = buttonGroupTop;
    this.constraintLayoutSearchcontainer = constraintLayoutSearchcontainer;
    this.includeToolbarActionbar = includeToolbarActionbar;
    this.navProtocolTask = navProtocolTask;
    this.navTasks = navTasks;
    this.searchView = searchView;
    this.searchViewChipGroup = searchViewChipGroup;
    this.searchViewImageButtonClear = searchViewImageButtonClear;
    this.searchViewImageButtonGear = searchViewImageButtonGear;
    this.searchViewImageButtonSearch = searchViewImageButtonSearch;
    this.searchViewTextViewCountHint = searchViewTextViewCountHint;
    this.viewPaper = viewPaper;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTaskListBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false so the parent only supplies layout params. The addView
    // below attaches when asked, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_task_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaskListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.buttonGroup_top;
      SegmentedButtonGroup buttonGroupTop = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroupTop == null) {
        break missingId;
      }

      id = R.id.constraintLayout_searchcontainer;
      // Bound as a ConstraintLayout; a different layout class under this ID fails the cast at this
      // assignment.
      ConstraintLayout constraintLayoutSearchcontainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSearchcontainer == null) {
        break missingId;
      }

      id = R.id.include_toolbar_actionbar;
      View includeToolbarActionbar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolbarActionbar == null) {
        break missingId;
      }
      // This call can throw its own missing-view exception for views inside the included toolbar.
      ToolbarActionbarMainBinding binding_includeToolbarActionbar = ToolbarActionbarMainBinding.bind(includeToolbarActionbar);

      id = R.id.nav_protocolTask;
      SegmentedButton navProtocolTask = ViewBindings.findChildViewById(rootView, id);
      if (navProtocolTask == null) {
        break missingId;
      }

      id = R.id.nav_tasks;
      SegmentedButton navTasks = ViewBindings.findChildViewById(rootView, id);
      if (navTasks == null) {
        break missingId;
      }

      id = R.id.searchView;
      // This is the AppCompat SearchView. A platform android.widget.SearchView under this ID would
      // fail the cast here.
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

      id = R.id.viewPaper;
      ViewPager2 viewPaper = ViewBindings.findChildViewById(rootView, id);
      if (viewPaper == null) {
        break missingId;
      }

      // The three AppCompatImageButton arguments, and the two SegmentedButton arguments, must stay
      // in constructor order, since a swap would compile.
      return new ActivityTaskListBinding((CoordinatorLayout) rootView, buttonGroupTop,
          constraintLayoutSearchcontainer, binding_includeToolbarActionbar, navProtocolTask,
          navTasks, searchView, searchViewChipGroup, searchViewImageButtonClear,
          searchViewImageButtonGear, searchViewImageButtonSearch, searchViewTextViewCountHint,
          viewPaper);
    }
    // For example, if nav_tasks and viewPaper are both absent, the loop stops at nav_tasks, so
    // only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
