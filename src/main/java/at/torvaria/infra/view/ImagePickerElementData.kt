/*
 * Holds one image picker slot's views and its chosen image. Assigning a non-null thumbnail URI
 * shows that image and the remove button and hides the placeholder; assigning null reverses this.
 */
package at.torvaria.infra.view

import android.net.Uri
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageView

data class ImagePickerElementData(val removeBtn: ImageButton, val placeholderView: AppCompatImageView, val selectedImageView: AppCompatImageView) {
  /**
   * Kept separate from the thumbnail, and setting it changes no view.
   */
  var selectedUri: Uri? = null

  var selectedUriThumbnail: Uri? = null
    get() = field
    set(uri) {
      field = uri
      if (uri != null) {
        selectedImageView.setImageURI(uri)
        placeholderView.visibility = View.GONE
        selectedImageView.visibility = View.VISIBLE
        removeBtn.visibility = View.VISIBLE
      } else {
        selectedImageView.setImageURI(null)
        placeholderView.visibility = View.VISIBLE
        selectedImageView.visibility = View.GONE
        removeBtn.visibility = View.GONE
      }
    }
}
