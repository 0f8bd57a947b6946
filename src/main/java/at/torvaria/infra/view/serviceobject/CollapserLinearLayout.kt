/*
 * Folds and unfolds a vertical group of child views, with a SwitchRowView child acting as the
 * header that toggles it. The starting fold state comes from the first styled attribute, and only
 * the two-argument constructor reads it. That state is applied without animation each time the
 * view attaches to a window. After that, every header click flips the state and applies it again
 * with animation. collapse keeps SwitchRowView children visible and hides every other child when
 * folding, and shows the other children when unfolding.
 */
package at.torvaria.infra.view.serviceobject

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import at.torvaria.infra.R

class CollapserLinearLayout : LinearLayout {
    /**
     * Kept from the constructors that take attributes; it stays null for the context-only
     * constructor.
     */
    var attrs: AttributeSet? = null
    /**
     * Current fold state: set from the styled attribute, flipped by header clicks and passed to
     * collapse.
     */
    private var _isCollapsed = false

    // set to true when you want to hide the header when unfolded
    var isHeaderDisappearsWhenUnfoldingActivated = false

    /**
     * Reads the initial fold state from the first attribute of the CollapserLinearLayout
     * styleable. A failure is logged and leaves the layout unfolded, and the typed array is
     * recycled either way.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Full width and content height, given as RecyclerView params as in every constructor
        // here.
        this.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        this.attrs = attrs

        attrs?.let { attrSet ->
            val a = context.theme.obtainStyledAttributes(
                attrSet,
                R.styleable.CollapserLinearLayout,
                0, 0
            )
            try {
                this._isCollapsed = a.getBoolean(0, false)
            } catch (t: Throwable) {
                Log.d("CollapserLinearLayout", "Error when initializing ", t)
            } finally {
                a.recycle()
            }
        }
    }

    /**
     * Unlike the two-argument constructor, this one does not read the styled attribute, so the
     * view always starts unfolded.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        this.attrs = attrs
    }

    constructor(context: Context) : super(context) {
        this.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Brings the children's visibility in line with the stored state before the header is
        // wired, without animating.
        this.collapse(this._isCollapsed, false)
        val ctrl: SwitchRowView? = findHeader()
        ctrl?.let { controller ->
            controller.setOnClickListener {
                this._isCollapsed = !this._isCollapsed
                this.collapse(this._isCollapsed, true)
            }
        }
    }

    /**
     * Every SwitchRowView child is handled as a header, not just the one found by findHeader. For
     * example, with children [header, A, B], collapse(true, x) leaves the header visible and makes
     * A and B GONE. collapse(false, x) makes A and B VISIBLE. It hides the header only when
     * isHeaderDisappearsWhenUnfoldingActivated is set, and otherwise leaves the header's
     * visibility as it was.
     */
    fun collapse(collapse: Boolean, withAnimation: Boolean) {
        if (collapse) {
            // The range is empty when there are no children, so nothing happens.
            for (i in 0..this.childCount - 1) {
                val v = this.getChildAt(i)
                if (v is SwitchRowView) {
                    v.visibility = View.VISIBLE
                    if (withAnimation) {
                        v.animateFold(true)
                    }
                } else {
                    v.visibility = View.GONE
                }
            }
        } else {
            for (i in 0..this.childCount - 1) {
                val v = this.getChildAt(i)
                if (v is SwitchRowView) {
                    if (this.isHeaderDisappearsWhenUnfoldingActivated) {
                        v.visibility = View.GONE
                    }

                    if (withAnimation) {
                        v.animateFold(false)
                    }
                } else {
                    v.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    // ----------------------------------------------------
    // Saving state instance
    // ----------------------------------------------------
    override fun onSaveInstanceState(): Parcelable? {
        // Only the superclass state is stored, wrapped in a Bundle under superState, which
        // onRestoreInstanceState unwraps with the same key.
        val bundle = Bundle()
        bundle.putParcelable("superState", super.onSaveInstanceState())
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any state that is not a Bundle is passed to the superclass unchanged.
        if (state != null && state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable("superState"))
        } else super.onRestoreInstanceState(state)
    }

    // ----------------------------------------------------
    // Helper
    // ----------------------------------------------------
    private fun findHeader(): SwitchRowView? {
        // Returns the first SwitchRowView child, or null; with no header, nothing ever toggles the
        // fold state after attach.
        for (i in 0..this.childCount - 1) {
            val v = this.getChildAt(i)
            if (v is SwitchRowView) {
                return v
            }
        }
        return null
    }
}
