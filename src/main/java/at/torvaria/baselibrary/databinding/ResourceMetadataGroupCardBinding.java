/*
 * Wraps a card layout holding a title TextView and a RecyclerView. inflate builds the card and
 * attaches it to a parent only on request, and bind looks up both children and casts the root to
 * CardView. Any missing child ends in an exception that names its resource.
 */
package at.torvaria.baselibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.baselibrary.R;

public final class ResourceMetadataGroupCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RecyclerView rvMetadata;

  @NonNull
  public final TextView tvTitle;

  private ResourceMetadataGroupCardBinding(@NonNull CardView rootView,
      @NonNull RecyclerView rvMetadata, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvMetadata = rvMetadata;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ResourceMetadataGroupCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResourceMetadataGroupCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false for the inflater, so the parent only shapes layout params; the
    // explicit addView keeps the returned root equal to the card, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.resource_metadata_group_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResourceMetadataGroupCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_metadata;
      RecyclerView rvMetadata = ViewBindings.findChildViewById(rootView, id);
      if (rvMetadata == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The CardView cast comes only after both lookups succeed, so a missing child is reported
      // before a wrong root type.
      return new ResourceMetadataGroupCardBinding((CardView) rootView, rvMetadata, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
