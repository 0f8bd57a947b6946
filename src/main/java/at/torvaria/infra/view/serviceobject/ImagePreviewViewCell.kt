/*
 * Wraps an inflated image preview row in a FrameLayout and passes a URI string on to its sdvImage
 * view.
 */
package at.torvaria.infra.view.serviceobject

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import at.torvaria.infra.databinding.LayoutImagereviewRowBinding

class ImagePreviewViewCell: FrameLayout {

    private var binding: LayoutImagereviewRowBinding

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr) {

        val inflater = LayoutInflater.from(context)
        // Attached to this frame on inflation; the one- and two-argument constructors both
        // delegate here.
        this.binding = LayoutImagereviewRowBinding.inflate(inflater, this, true)

        // Full width and content height, given as RecyclerView params.
        this.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)
    constructor(context: Context):this(context, null, 0)

    fun setImageURI(uriString: String) {
        this.binding.sdvImage.setImageURI(uriString)
    }
}
