/*
 * Binds serviceobject_layout_old, a RelativeLayout tree, to typed fields for an app bar with its
 * Toolbar, four ImageButtons, two icon ImageViews, two ConstraintLayouts, a LinearLayout and an
 * included content layout. inflate builds the tree and calls bind. bind finds all twelve children
 * by id in declaration order and throws, naming the first id it cannot find. The included content
 * is wrapped in a ContentServiceobjectBinding built during the same pass, so this binding's
 * consumers reach those inner views through one nested object.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

import com.google.android.material.appbar.AppBarLayout;

public final class ServiceobjectLayoutOldBinding implements ViewBinding {
  /**
   * The inflated RelativeLayout, returned by getRoot. Every other field is a descendant of it or
   * wraps one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageButton btnCreateProtocol;

  @NonNull
  public final ImageButton btnCreateTask;

  @NonNull
  public final ImageButton btnProtocolList;

  @NonNull
  public final ImageButton btnTaskList;

  /**
   * Wraps the included layout found under R.id.container_serviceobject. Its inner views are
   * resolved by ContentServiceobjectBinding.bind, not by this class.
   */
  @NonNull
  public final ContentServiceobjectBinding containerServiceobject;

  @NonNull
  public final LinearLayout groupbutton;

  @NonNull
  public final ImageView ivProtocolIcon;

  @NonNull
  public final ImageView ivTaskIcon;

  @NonNull
  public final ConstraintLayout protocolLayout;

  @NonNull
  public final ConstraintLayout taskLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind, after each reference has been found non-null.
   */
  private ServiceobjectLayoutOldBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageButton btnCreateProtocol,
      @NonNull ImageButton btnCreateTask, @NonNull ImageButton btnProtocolList,
      @NonNull ImageButton btnTaskList,
      @NonNull ContentServiceobjectBinding containerServiceobject,
      @NonNull LinearLayout groupbutton, @NonNull ImageView ivProtocolIcon,
      @NonNull ImageView ivTaskIcon, @NonNull ConstraintLayout protocolLayout,
      @NonNull ConstraintLayout taskLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnCreateProtocol = btnCreateProtocol;
    this.btnCreateTask = btnCreateTask;
    this.btnProtocolList = btnProtocolList;
    this.btnTaskList = btnTaskList;
    this.containerServiceobject = containerServiceobject;
    this.groupbutton = groupbutton;
    this.ivProtocolIcon = ivProtocolIcon;
    this.ivTaskIcon = ivTaskIcon;
    this.protocolLayout = protocolLayout;
    this.taskLayout = taskLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceobjectLayoutOldBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent leaves the root without layout params derived from a container, so its
    // XML layout_* attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceobjectLayoutOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the view returned is always the layout root that bind
    // expects. The parent only informs layout params, and manual attaching needs it to be
    // non-null.
    View root = inflater.inflate(R.layout.serviceobject_layout_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceobjectLayoutOldBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btn_createProtocol;
      ImageButton btnCreateProtocol = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateProtocol == null) {
        break missingId;
      }

      id = R.id.btn_createTask;
      ImageButton btnCreateTask = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateTask == null) {
        break missingId;
      }

      id = R.id.btn_protocolList;
      ImageButton btnProtocolList = ViewBindings.findChildViewById(rootView, id);
      if (btnProtocolList == null) {
        break missingId;
      }

      id = R.id.btn_taskList;
      ImageButton btnTaskList = ViewBindings.findChildViewById(rootView, id);
      if (btnTaskList == null) {
        break missingId;
      }

      id = R.id.container_serviceobject;
      // Held as a plain View until it is wrapped on the next line. A null here breaks out like any
      // other missing child.
      View containerServiceobject = ViewBindings.findChildViewById(rootView, id);
      if (containerServiceobject == null) {
        break missingId;
      }
      // Called between the button and icon lookups. Whatever the nested bind throws surfaces
      // before the remaining six ids in this layout are checked.
      ContentServiceobjectBinding binding_containerServiceobject = ContentServiceobjectBinding.bind(containerServiceobject);

      id = R.id.groupbutton;
      LinearLayout groupbutton = ViewBindings.findChildViewById(rootView, id);
      if (groupbutton == null) {
        break missingId;
      }

      id = R.id.iv_protocol_icon;
      ImageView ivProtocolIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivProtocolIcon == null) {
        break missingId;
      }

      id = R.id.iv_task_icon;
      ImageView ivTaskIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTaskIcon == null) {
        break missingId;
      }

      id = R.id.protocolLayout;
      ConstraintLayout protocolLayout = ViewBindings.findChildViewById(rootView, id);
      if (protocolLayout == null) {
        break missingId;
      }

      id = R.id.taskLayout;
      ConstraintLayout taskLayout = ViewBindings.findChildViewById(rootView, id);
      if (taskLayout == null) {
        break missingId;
      }

      // findChildViewById is generic, so a view with this id but another class throws
      // ClassCastException here instead of the missing-view error.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting to RelativeLayout is the last step. A root of another type fails only after every
      // child was found.
      return new ServiceobjectLayoutOldBinding((RelativeLayout) rootView, appBarLayout,
          btnCreateProtocol, btnCreateTask, btnProtocolList, btnTaskList, binding_containerServiceobject,
          groupbutton, ivProtocolIcon, ivTaskIcon, protocolLayout, taskLayout, toolbar);
    }
    // id names the lookup that broke the block. For example, a layout lacking iv_task_icon breaks
    // right after that assignment, and its resource name is what the message shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
