/*
 * Holds typed references to the views of one inflated content_serviceobject layout, whose root is
 * a LinearLayout. inflate creates the tree and passes it to bind. bind resolves the child views by
 * id in a fixed order and throws a NullPointerException naming the first one missing, so a
 * returned binding never holds a null view. The root is available both from getRoot and from
 * protocolLayout, which are the same object.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.BaseWebView;
import at.torvaria.infra.view.serviceobject.CollapserLinearLayout;

/**
 * The private constructor means instances come only from inflate or bind, each with final,
 * non-null fields.
 */
public final class ContentServiceobjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CollapserLinearLayout cllDescription;

  @NonNull
  public final CollapserLinearLayout cllImages;

  @NonNull
  public final CollapserLinearLayout cllWebView;

  /**
   * Set to the root view itself by bind, not found by id, so it always equals getRoot().
   */
  @NonNull
  public final LinearLayout protocolLayout;

  @NonNull
  public final RecyclerView recyclerViewImagelisting;

  @NonNull
  public final TextView tvLayername;

  @NonNull
  public final TextView tvServiceobjectDescription;

  @NonNull
  public final TextView tvServiceobjectTitle;

  @NonNull
  public final BaseWebView webView;

  private ContentServiceobjectBinding(@NonNull LinearLayout rootView,
      @NonNull CollapserLinearLayout cllDescription, @NonNull CollapserLinearLayout cllImages,
      @NonNull CollapserLinearLayout cllWebView, @NonNull LinearLayout protocolLayout,
      @NonNull RecyclerView recyclerViewImagelisting, @NonNull TextView tvLayername,
      @NonNull TextView tvServiceobjectDescription, @NonNull TextView tvServiceobjectTitle,
      @NonNull BaseWebView webView) {
    this.rootView = rootView;
    this.cllDescription = cllDescription;
    this.cllImages = cllImages;
    this.cllWebView = cllWebView;
    this.protocolLayout = protocolLayout;
    this.recyclerViewImagelisting = recyclerViewImagelisting;
    this.tvLayername = tvLayername;
    this.tvServiceobjectDescription = tvServiceobjectDescription;
    this.tvServiceobjectTitle = tvServiceobjectTitle;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentServiceobjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new tree unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentServiceobjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, only supplies layout params; attaching happens below, and only
    // when asked.
    View root = inflater.inflate(R.layout.content_serviceobject, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentServiceobjectBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A null lookup breaks to the throw below with id still set to the view that failed. With
    // several views missing, the earliest in this order is the one named.
    missingId: {
      id = R.id.cll_description;
      CollapserLinearLayout cllDescription = ViewBindings.findChildViewById(rootView, id);
      if (cllDescription == null) {
        break missingId;
      }

      id = R.id.cll_images;
      CollapserLinearLayout cllImages = ViewBindings.findChildViewById(rootView, id);
      if (cllImages == null) {
        break missingId;
      }

      id = R.id.cll_webView;
      CollapserLinearLayout cllWebView = ViewBindings.findChildViewById(rootView, id);
      if (cllWebView == null) {
        break missingId;
      }

      // A cast of the root, with no lookup: id is untouched, and a root that is not a LinearLayout
      // throws ClassCastException here.
      LinearLayout protocolLayout = (LinearLayout) rootView;

      id = R.id.recyclerView_imagelisting;
      RecyclerView recyclerViewImagelisting = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewImagelisting == null) {
        break missingId;
      }

      id = R.id.tv_layername;
      TextView tvLayername = ViewBindings.findChildViewById(rootView, id);
      if (tvLayername == null) {
        break missingId;
      }

      id = R.id.tv_serviceobject_description;
      TextView tvServiceobjectDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceobjectDescription == null) {
        break missingId;
      }

      id = R.id.tv_serviceobject_title;
      TextView tvServiceobjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceobjectTitle == null) {
        break missingId;
      }

      id = R.id.webView;
      BaseWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all eight child lookups have succeeded. The first argument is the same
      // root object as protocolLayout.
      return new ContentServiceobjectBinding((LinearLayout) rootView, cllDescription, cllImages,
          cllWebView, protocolLayout, recyclerViewImagelisting, tvLayername,
          tvServiceobjectDescription, tvServiceobjectTitle, webView);
    }
    // Converts id to a name of the form package:id/entry. For example, if cll_images is absent,
    // the message names an entry ending in id/cll_images.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
