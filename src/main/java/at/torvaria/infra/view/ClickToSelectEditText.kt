/*
 * The field shows labels copied from Listable items, and a tap opens a single-choice AlertDialog
 * preselected at curSelectedIndex. Picking a row only updates the index; the text and
 * onItemSelectedListener change only when OK is pressed. The index survives recreation through a
 * Bundle saved and restored by the view.
 */
package at.torvaria.infra.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText

/**
 * An EditText which pops up a dialog to select an option
 * usage:
 * 1. call [setItems] with the options
 * 2. register to [onItemSelectedListener]
 *
 * don't forget to write the selected option to the model object
 */
class ClickToSelectEditText : TextInputEditText {

    internal var mItems: List<Listable> = listOf()
    /**
     * Parallel to mItems in the same order; an item with a null label gets an empty string.
     */
    internal var mListableItems: Array<String> = arrayOf()

    /**
     * Indexes both lists. It stays 0 even for an empty list, which is why the OK handler checks
     * the range.
     */
    var curSelectedIndex: Int = 0
    var onItemSelectedListener: (Listable, Int) -> Unit = { _, _ -> }
    var dialogTitle: String = ""

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Applied on every draw, so the field never takes keyboard focus and a tap reaches the
        // click listener instead.
        this.isFocusable = false
        this.isClickable = true
    }

    fun setItems(items: List<Listable>) {
        this.mItems = items
        this.mListableItems = Array(items.size) { "" }
        // For example, items labelled "A" and null give ["A", ""].
        items.forEachIndexed { index, listable -> mListableItems[index] = listable.getLabel() ?: "" }

        // The click listener is installed only here, so taps do nothing until setItems has been
        // called.
        configureOnClickListener()
    }

    fun setSelection(
        text: String?
    ) {
        super.setText(text)

        // With duplicate labels the last match wins; labels ["x","y","x"] and text "x" give index
        // 2. Text that matches no label is still shown but leaves the index unchanged.
        val index = mListableItems.indexOfLast { it == text }
        if (index > -1)
            curSelectedIndex = index
    }

    private fun configureOnClickListener() {
        setOnClickListener {
            // A new builder on each tap picks up the current items, title and index.
            val builder = AlertDialog.Builder(it.context)
            builder.setTitle(dialogTitle)

            builder.setSingleChoiceItems(mListableItems,
                curSelectedIndex,
                DialogInterface.OnClickListener { dialog, which ->
                    curSelectedIndex = which
                })

            // Reads curSelectedIndex and does nothing if it is out of range for the current items,
            // for example after an empty list or a restored index.
            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                if (curSelectedIndex !in mItems.indices || curSelectedIndex !in mListableItems.indices)
                    return@setPositiveButton
                setText(mListableItems[curSelectedIndex])
                onItemSelectedListener.invoke(mItems[curSelectedIndex], curSelectedIndex)
            }
            builder.setNegativeButton(android.R.string.cancel, null)
            builder.create().show()
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        // The superclass state is wrapped in a Bundle so that onRestoreInstanceState can unpack it
        // next to the index.
        bundle.putParcelable("superState", super.onSaveInstanceState())
        bundle.putInt("selectedIndex", this.curSelectedIndex)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var viewState: Parcelable? = state
        // Any other state type goes to the superclass unchanged.
        if (viewState is Bundle) {
            val bundle = viewState
            // The restored index is not checked against the items here; the OK handler's range
            // check covers it.
            this.curSelectedIndex = bundle.getInt("selectedIndex")
            viewState = bundle.getParcelable("superState")
            super.onRestoreInstanceState(viewState)
            return
        }
        super.onRestoreInstanceState(viewState)
    }
}
