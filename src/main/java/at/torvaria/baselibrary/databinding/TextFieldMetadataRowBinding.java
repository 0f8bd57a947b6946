/*
 * Wraps a metadata row with a title TextView, a detail TextView and a play-video Button inside a
 * LinearLayout. inflate creates the row, adds it to a parent only when asked and passes it to
 * bind, which resolves the three children in a fixed order and exposes the root both through
 * getRoot and through textFieldMetadataRow.
 */
package at.torvaria.baselibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.baselibrary.R;

public final class TextFieldMetadataRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button playVideoBtn;

  @NonNull
  public final LinearLayout textFieldMetadataRow;

  @NonNull
  public final TextView tvTextFieldMetadataDetail;

  @NonNull
  public final TextView tvTextFieldMetadataTile;

  private TextFieldMetadataRowBinding(@NonNull LinearLayout rootView,
      @NonNull Button playVideoBtn, @NonNull LinearLayout textFieldMetadataRow,
      @NonNull TextView tvTextFieldMetadataDetail, @NonNull TextView tvTextFieldMetadataTile) {
    this.rootView = rootView;
    this.playVideoBtn = playVideoBtn;
    this.textFieldMetadataRow = textFieldMetadataRow;
    this.tvTextFieldMetadataDetail = tvTextFieldMetadataDetail;
    this.tvTextFieldMetadataTile = tvTextFieldMetadataTile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextFieldMetadataRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextFieldMetadataRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is always the row; addView then attaches
    // it on request, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.text_field_metadata_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextFieldMetadataRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run button, then detail, then title, and the first one missing is the one
      // reported; for example, a row lacking only the detail view throws with the detail's
      // resource name.
      id = R.id.play_video_btn;
      Button playVideoBtn = ViewBindings.findChildViewById(rootView, id);
      if (playVideoBtn == null) {
        break missingId;
      }

      // This cast runs only once the button is found, so with the button missing, the ID error
      // wins over a ClassCastException on a non-LinearLayout root.
      LinearLayout textFieldMetadataRow = (LinearLayout) rootView;

      id = R.id.tv_text_field_metadata_detail;
      TextView tvTextFieldMetadataDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldMetadataDetail == null) {
        break missingId;
      }

      id = R.id.tv_text_field_metadata_tile;
      TextView tvTextFieldMetadataTile = ViewBindings.findChildViewById(rootView, id);
      if (tvTextFieldMetadataTile == null) {
        break missingId;
      }

      return new TextFieldMetadataRowBinding((LinearLayout) rootView, playVideoBtn,
          textFieldMetadataRow, tvTextFieldMetadataDetail, tvTextFieldMetadataTile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
