/*
 * Shows a service object's name, optional description and optional icon, together with either a
 * toolbar row or a search row. It reports taps on its map, info and search buttons to a single
 * listener. isSearchbarVisible and isToolbarVisible always set both rows at once, to opposite
 * visibilities. The styled attribute sets only the toolbar's starting visibility. The description
 * and icon start hidden and appear once given a non-null value. Every constructor funnels into the
 * three-argument one, which inflates the layout and wires the buttons.
 */
package at.torvaria.infra.view.serviceobject

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import at.torvaria.infra.R
import at.torvaria.infra.databinding.LayoutServiceobjectTheaserBinding

class ServiceObjectTheaserView : ConstraintLayout {

    private var binding: LayoutServiceobjectTheaserBinding
    private var itemClickListener: OnItemClickListener? = null

    /**
     * Setting true shows the search row and hides the toolbar, while false or null does the
     * reverse. Reading reports only whether the search row is visible, so the result is never
     * null.
     */
    var isSearchbarVisible: Boolean?
        get() = this.binding.linearLayoutSearch.visibility == View.VISIBLE
        set(newValue) {
            this.binding.linearLayoutToolbar.visibility = if (newValue == true) View.GONE else View.VISIBLE
            this.binding.linearLayoutSearch.visibility = if (newValue == true) View.VISIBLE else View.GONE
        }
    /**
     * Mirrors isSearchbarVisible: true shows the toolbar and hides search, while false or null
     * shows search and hides the toolbar.
     */
    var isToolbarVisible: Boolean?
        get() = this.binding.linearLayoutToolbar.visibility == View.VISIBLE
        set(newValue) {
            this.binding.linearLayoutToolbar.visibility = if (newValue == true) View.VISIBLE else View.GONE
            this.binding.linearLayoutSearch.visibility = if (newValue == true) View.GONE else View.VISIBLE
        }
    var poiName: String?
        get() = this.binding.serviceObjectText.text.toString()
        set(newValue) {
            this.binding.serviceObjectText.text = newValue
        }
    var poiDescription: String?
        get() = this.binding.serviceObjectDescription.text.toString()
        set(newValue) {
            // A null description hides the field, but an empty string still shows it.
            this.binding.serviceObjectDescription.visibility = if (newValue != null) View.VISIBLE else View.GONE
            this.binding.serviceObjectDescription.text = newValue
        }

    fun setIconDrawable(drawable: Drawable?) {
        // A null drawable hides the icon view, and any drawable shows it.
        this.binding.imageViewPoi.visibility = if (drawable != null) View.VISIBLE else View.GONE
        this.binding.imageViewPoi.setImageDrawable(drawable)
    }

    /**
     * All callbacks have empty default bodies, so a listener overrides only what it needs.
     */
    interface OnItemClickListener {

        /**
         * Search click
         */
        fun onSeachClick(view: ServiceObjectTheaserView) {

        }

        fun onInfoClick(view: ServiceObjectTheaserView) {

        }

        fun onMapClick(view: ServiceObjectTheaserView) {

        }

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr) {

        val inflater = LayoutInflater.from(context)
        this.binding = LayoutServiceobjectTheaserBinding.inflate(inflater, this, true)

        // binding extension props
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ServiceObjectTheaserView, 0, 0)
        var toolbarIsVisible = true
        try {
            toolbarIsVisible = a.getBoolean(0, true)
        } catch (t: Throwable) {
            // A read failure is logged, and the toolbar stays visible.
            Log.d("ServiceObjectTheaserView", "Error when initializing ", t);
        }
        // Only the toolbar is set here; the search row keeps the visibility it was inflated with.
        this.binding.linearLayoutToolbar.visibility =
            if (toolbarIsVisible == true) View.VISIBLE else View.GONE
        this.binding.serviceObjectDescription.visibility = View.GONE
        this.binding.imageViewPoi.visibility = View.GONE

        // event handling
        this.binding.imageButtomMap.setOnClickListener {
            // Taps before setOnItemClickListener is called do nothing, since the listener is still
            // null.
            this.itemClickListener?.onMapClick(this)
        }
        this.binding.imageButtomInfo.setOnClickListener {
            this.itemClickListener?.onInfoClick(this)
        }
        this.binding.imageButtomSearch.setOnClickListener {
            this.itemClickListener?.onSeachClick(this)
        }

        // Full width and content height, given as RecyclerView params.
        this.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)
    constructor(context: Context):this(context, null, 0)

    /**
     * Replaces any earlier listener, since only one is held at a time.
     */
    fun setOnItemClickListener(l: OnItemClickListener) {
        this.itemClickListener = l
    }
}
