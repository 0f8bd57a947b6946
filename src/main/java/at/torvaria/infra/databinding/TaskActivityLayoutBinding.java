/*
 * Binds task_activity_layout, a RelativeLayout root holding an app bar, toolbar, divider, finish
 * button, button group and an included task content block. bind looks up each child by id in
 * order. For container_task it does not keep the raw view but passes it to ContentTaskBinding.bind
 * and stores that nested binding as a field. Any missing id stops the lookup and is reported by
 * resource name in a NullPointerException.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import com.google.android.material.appbar.AppBarLayout;

public final class TaskActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * A nested binding instead of a View; the included block's own views are reached through this
   * object.
   */
  @NonNull
  public final ContentTaskBinding containerTask;

  /**
   * Held as a plain View, so a view of any class with this id is accepted.
   */
  @NonNull
  public final View divider2;

  @NonNull
  public final AppCompatButton finishTaskBtn;

  @NonNull
  public final LinearLayoutCompat groupbutton;

  @NonNull
  public final Toolbar toolbar;

  private TaskActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ContentTaskBinding containerTask,
      @NonNull View divider2, @NonNull AppCompatButton finishTaskBtn,
      @NonNull LinearLayoutCompat groupbutton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.containerTask = containerTask;
    this.divider2 = divider2;
    this.finishTaskBtn = finishTaskBtn;
    this.groupbutton = groupbutton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that inflate returns the RelativeLayout root itself; when asked,
    // attaching happens below through addView.
    View root = inflater.inflate(R.layout.task_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskActivityLayoutBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.container_task;
      View containerTask = ViewBindings.findChildViewById(rootView, id);
      if (containerTask == null) {
        break missingId;
      }
      // This nested bind runs before the remaining lookups, so anything it throws surfaces before
      // divider2 and the later ids are checked. Nothing here catches it, so it propagates
      // unchanged and does not go through the id-based message below.
      ContentTaskBinding binding_containerTask = ContentTaskBinding.bind(containerTask);

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.finishTaskBtn;
      AppCompatButton finishTaskBtn = ViewBindings.findChildViewById(rootView, id);
      if (finishTaskBtn == null) {
        break missingId;
      }

      id = R.id.groupbutton;
      LinearLayoutCompat groupbutton = ViewBindings.findChildViewById(rootView, id);
      if (groupbutton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new TaskActivityLayoutBinding((RelativeLayout) rootView, appBarLayout,
          binding_containerTask, divider2, finishTaskBtn, groupbutton, toolbar);
    }
    // id still holds the failed lookup, e.g. R.id.finishTaskBtn when only the button is absent,
    // and getResourceName expands it for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
