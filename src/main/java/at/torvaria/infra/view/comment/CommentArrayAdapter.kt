/*
 * Shows a list of comment strings in a RecyclerView, framed by one header row and one footer row.
 * Adapter position 0 is the header, positions 1 to size are comments and size + 1 is the footer,
 * so every comment lookup subtracts one from the adapter position. Taps and long presses on
 * comment rows reach the onClick and onLongClick properties along with the comment text. Neither
 * setCommentCollection nor removeCommentByPosition notifies the RecyclerView of the change.
 */
package at.torvaria.infra.view.comment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.FooterTaskSectionrowBinding
import at.torvaria.infra.databinding.HeaderGenericSectioncardrowBinding
import at.torvaria.infra.databinding.SimpleListItem1Binding

import java.security.InvalidParameterException
import java.util.ArrayList

class CommentArrayAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val DEFAULT = 0
        const val HEADER_1 = 2
        const val FOOTER_1 = 3
    }

    /**
     * The default handler ignores taps.
     */
    var onClick: (String) -> Unit = { }
    /**
     * When this is null, long presses are not consumed.
     */
    var onLongClick: ((Int, String) -> Boolean)? = null

    private var commentCollection: MutableList<String> = ArrayList()

    /**
     * Any view type other than the three constants throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            HEADER_1 -> Header1Holder(HeaderGenericSectioncardrowBinding.inflate(inflater, parent, false), context)
            FOOTER_1 -> Footer1Holder(FooterTaskSectionrowBinding.inflate(inflater, parent, false), context)
            DEFAULT -> MyHolder(context, SimpleListItem1Binding.inflate(inflater, parent, false))
            else -> throw InvalidParameterException()
        }
    }

    /**
     * With three comments, getItemCount is 5: position 0 is the header, positions 1 to 3 are
     * comments and position 4 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isHeaderPosition(position)) {
            HEADER_1
        } else if (isFooterPosition(position)) {
            FOOTER_1
        } else {
            DEFAULT
        }
    }

    private fun isHeaderPosition(position: Int): Boolean =
        position == 0

    private fun isFooterPosition(position: Int): Boolean =
        position == commentCollection.size + 1

    override fun getItemCount(): Int {
        return 2 + commentCollection.size
    }

    inner class MyHolder(var context: Context, var b: SimpleListItem1Binding) : RecyclerView.ViewHolder(b.root), View.OnClickListener, View.OnLongClickListener {
        private val binding = b

        override fun onClick(v: View) {
            // adapterPosition can be NO_POSITION (-1) while a layout is pending; such a click is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            onClick.invoke(getDataByPosition(adapterPosition))
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            // The handler's return value decides whether the long press is consumed. It receives
            // the adapter position, which is one above the list index.
            return onLongClick?.invoke(adapterPosition, getDataByPosition(adapterPosition)) ?: false
        }

        /**
         * The position is read only when a click happens, so a recycled holder always reports the
         * item it currently shows.
         */
        fun bindComment(comment: String) {
            binding.root.setOnClickListener(this)
            binding.root.setOnLongClickListener(this)
            binding.text1.text = comment
        }
    }

    inner class Header1Holder(var b: HeaderGenericSectioncardrowBinding, var context: Context) : RecyclerView.ViewHolder(b.root) {
        private var task: ContwiseTask? = null
        private val binding = b

        fun bind(value: String) {
            // The value argument is ignored, and the title is always this fixed text.
            binding.textVieweTitle.setText("Vorlage auswählen")
        }
    }

    inner class Footer1Holder(var b: FooterTaskSectionrowBinding, var context: Context) : RecyclerView.ViewHolder(b.root) {
        private var task: ContwiseTask? = null

        fun bind(value: String) {
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            isHeaderPosition(position) ->
                (holder as Header1Holder).bind("")
            isFooterPosition(position) ->
                (holder as Footer1Holder).bind("")
            else -> {
                val data = getDataByPosition(position)
                when (holder.itemViewType) {
                    DEFAULT ->
                        (holder as MyHolder).bindComment(data)
                    else ->
                        throw IllegalStateException("the holder is neither 0 nor 1")
                }
            }
        }
    }

    private fun getDataByPosition(position: Int): String {
        // This is valid only for positions 1 to size. Position 0 would give index -1, and the
        // footer position would give index size.
        return commentCollection[position - 1]
    }

    fun setCommentCollection(comments: MutableList<String>) {
        // The caller's list is stored itself rather than copied, so later changes made by either
        // side are shared.
        commentCollection = comments
    }

    fun removeCommentByPosition(adapterPosition: Int) {
        // Takes an adapter position, so passing 1 removes the first comment.
        commentCollection.removeAt(adapterPosition - 1)
    }

    /**
     * Returns the same list the adapter reads from.
     */
    fun getComments(): MutableList<String> = commentCollection
}
