/*
 * A RelativeLayout that inflates the protocol_image_overlay layout into itself, whichever of its
 * three constructors is used.
 */
package at.torvaria.infra.view.protocol

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import at.torvaria.infra.R

class ImageOverlayView: RelativeLayout {

    /**
     * Holds what View.inflate returns. Because this layout is passed as the parent, that is this
     * layout itself, not the top element of the layout file.
     */
    var view:View

    constructor(context: Context): super(context) {
        view = View.inflate(context, R.layout.protocol_image_overlay, this)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        view = View.inflate(context, R.layout.protocol_image_overlay, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        view = View.inflate(context, R.layout.protocol_image_overlay, this)
    }

}
