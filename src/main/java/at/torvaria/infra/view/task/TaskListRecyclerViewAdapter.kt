/*
 * Shows a task list in a RecyclerView, framed by one header row and one footer row. For n tasks,
 * position 0 is the header, positions 1..n map to list index position - 1, and position n + 1 is
 * the footer. getItemViewType chooses a row kind from the position and the task's simpleTask flag,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder fills it. Checked
 * simple-task ids are kept in selectedIds, which the row checkboxes and the caller share. The
 * header's select-all checkbox only forwards its changes to onCheckedSelectAllChanged. setTasks
 * replaces the data without calling any notify method.
 */
package at.torvaria.infra.view.task

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.FooterTaskSectionrowBinding
import at.torvaria.infra.databinding.HeaderGenericSectionrowBinding
import at.torvaria.infra.databinding.SimpletaskItemRowBinding
import at.torvaria.infra.databinding.TaskItemRowBinding
import java.security.InvalidParameterException
import java.text.SimpleDateFormat
import java.util.Date

class TaskListRecyclerViewAdapter constructor(
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var creator: String? = null
    private var filterListener: OnFilterListener? = null
    /**
     * Called by the info button of both task row kinds, with the task that row was last bound to.
     */
    var onClick: (ContwiseTask) -> Unit = {}
    /**
     * Only wired if checkboxesActive is true when the header holder is created; a later change
     * does not reach an existing header.
     */
    var onCheckedSelectAllChanged: ((CompoundButton, Boolean) -> Unit)? = null
    /**
     * Holds the ids of checked simple tasks. Checkbox listeners add ids without duplicates and
     * remove them, and onBindViewHolder reads the list to restore each checkbox.
     */
    var selectedIds: MutableList<Int> = mutableListOf()
    /**
     * Read once when the header holder is created, and again on every simple-task bind.
     */
    var checkboxesActive = true

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; DEFAULT and SIMPLE_TASK are the 0 and 1 named in the bind error message.
     */
    companion object {
        const val DEFAULT = 0
        const val SIMPLE_TASK = 1
        const val HEADER_1 = 2
        const val FOOTER_1 = 3
    }

    fun interface OnFilterListener {
        fun doFilter(adapter: TaskListRecyclerViewAdapter, resItem: ContwiseTask, charSearch: String): Boolean
    }

    /**
     * Supplies the image for a simple task's targetId. If no source is set or it returns null, the
     * image view is still made visible, with no drawable.
     */
    interface OnDataSource {
        fun getPoiDrawable(targetId: Int): Drawable?
    }

    private var onDataSource: OnDataSource? = null

    fun setFilterListener(l: OnFilterListener) {
        filterListener = l
    }

    fun setOnDataSource(s: OnDataSource) {
        onDataSource = s

    }

    /**
     * bind does nothing; everything the header does is wired in onCreateViewHolder.
     */
    inner class Header1Holder(var b: HeaderGenericSectionrowBinding, var context: Context) :
        RecyclerView.ViewHolder(b.root) {
        private var task: ContwiseTask? = null
        private var binding = b


        fun bind(value: String) {
        }
    }

    /**
     * bind does nothing; the footer only occupies the last position.
     */
    inner class Footer1Holder(var b: FooterTaskSectionrowBinding, var context: Context) :
        RecyclerView.ViewHolder(b.root) {
        private var task: ContwiseTask? = null
        private var binding = b


        fun bind(value: String) {
        }
    }

    inner class TaskHolder(var b: TaskItemRowBinding, var context: Context) : RecyclerView.ViewHolder(b.root) {
        private var task: ContwiseTask? = null
        private var binding = b
        /**
         * Captured once per holder from the inflated layout, so each bind can reset the deadline
         * label before recolouring. Without this, a recycled row once painted red would stay red
         * for a later task.
         */
        private val defaultToDoBackground = b.toDoUntilTxt.background?.constantState
        private val defaultToDoTextColors = b.toDoUntilTxt.textColors


        fun bindTask(task: ContwiseTask) {
            this.task = task

            // A new formatter is created on each bind, using day.month.year with the default
            // locale and time zone.
            @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("dd.MM.yyyy")



            binding.titleText.text = task.name
            binding.descriptionTxt.text = task.description
            binding.statusTxt.text = context.getString(task.workflowStatusRes)

            // The listener is replaced on every bind and captures this task, so a click always
            // reports the current task.
            binding.infoBtn.setOnClickListener {

                this@TaskListRecyclerViewAdapter.onClick(task)
            }



            // Null when taskSettings or progressingAgents is null, which hides the progress views.
            val size = task.taskSettings?.progressingAgents?.size
            // Adds one to the index to get the step shown. Example: index 4 with 3 agents gives 5,
            // which is clamped to 3 and shown as "3 / 3".
            @Suppress("LocalVariableName") var current: Int? = task.currentProgressAgentIndex + 1

            if (current != null && size != null && size > 0) {
                if (size < current) {
                    current = size
                }
                binding.taskStateVisualiseView.setData(size.toFloat(), current.toFloat())
                binding.progressTxt.visibility = View.VISIBLE
                binding.taskStateVisualiseView.visibility = View.VISIBLE
                binding.progressTxt.text = "$current / $size"
            } else {
                binding.progressTxt.visibility = View.GONE
                binding.taskStateVisualiseView.visibility = View.GONE
            }

            if (task.creatingDate != null) {
                binding.creaatedTxt.visibility = View.VISIBLE
                // The createdAt string resource receives the formatted date as its argument.
                binding.creaatedTxt.text = context.getString(R.string.createdAt, sdf.format(task.creatingDate!!))
            } else {
                binding.creaatedTxt.visibility = View.GONE
            }

            if (task.todoUntil != null) {
                binding.todoUntilLayout.visibility = View.VISIBLE

                binding.toDoUntilTxt.text = " ${sdf.format(task.todoUntil!!)} "

                // Milliseconds from now until the deadline; negative when overdue, so overdue
                // tasks also take the red branch. Example: a deadline 30 hours away gives
                // 108,000,000, which is not below 86,400,000 but is below 172,800,000, so the
                // label turns orange.
                val diff = task.todoUntil!!.time - Date().time
                // newDrawable builds a fresh drawable from the saved state for this row. Deadlines
                // more than 48 hours away match no branch and keep these reset defaults.
                binding.toDoUntilTxt.background = defaultToDoBackground?.newDrawable()
                binding.toDoUntilTxt.setTextColor(defaultToDoTextColors)
                when {
                    // Finished tasks keep their default colours whatever the deadline.
                    task.state != ContwiseTask.WORKFLOW_STATUS_FINISHED && diff < DateUtils.DAY_IN_MILLIS -> {
                        //less than 24 hours

                        binding.toDoUntilTxt.setBackgroundColor(Color.RED)
                        // Only the red case changes the text colour; the orange case keeps the
                        // reset default.
                        binding.toDoUntilTxt.setTextColor(Color.WHITE)
                    }
                    // This only applies to the 24–48 hour window because the first branch wins
                    // below 24 hours.
                    task.state != ContwiseTask.WORKFLOW_STATUS_FINISHED && diff < 2 * DateUtils.DAY_IN_MILLIS -> {
                        //less than 48 hours
                        binding.toDoUntilTxt.setBackgroundColor(context.getColor(R.color.orange))
                    }
                }
            } else {
                binding.todoUntilLayout.visibility = View.GONE
            }

            // Uses the task's own creator, not the adapter's creator field; a null or empty value
            // hides the label.
            if (task.creator != null && task.creator!!.isNotEmpty()) {
                binding.creaatorTxt.visibility = View.VISIBLE
                binding.creaatorTxt.text = task.creator
            } else {
                binding.creaatorTxt.visibility = View.GONE
            }

        }
    }

    /**
     * Same display rules as TaskHolder, plus a selection checkbox and a target image, but without
     * the progress visualiser.
     */
    inner class SimpleTaskHolder(var b: SimpletaskItemRowBinding, var context: Context) :
        RecyclerView.ViewHolder(b.root) {
        private var task: ContwiseTask? = null
        private var binding = b
        private val defaultToDoBackground = b.toDoUntilTxt.background?.constantState
        private val defaultToDoTextColors = b.toDoUntilTxt.textColors


        fun bindTask(task: ContwiseTask) {
            this.task = task

            @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("dd.MM.yyyy")

            binding.titleText.text = task.name
            binding.descriptionTxt.text = task.description
            binding.statusTxt.text = context.getString(task.workflowStatusRes)

            binding.infoBtn.setOnClickListener {

                this@TaskListRecyclerViewAdapter.onClick(task)
            }
            if (checkboxesActive) {
                // Replacing the listener on each bind ties it to this task. onBindViewHolder sets
                // isChecked only after bindTask, so the change reaches this task's listener, not
                // the one from the previous task.
                binding.taskSelectedChkBox.setOnCheckedChangeListener { _, isChecked ->

                    if (isChecked) {
                        // The contains check keeps each id in the list at most once.
                        if (!selectedIds.contains(task.id)) selectedIds.add(task.id)
                    } else {
                        // Removes by value, since the argument is an element of a
                        // MutableList<Int>, not an index.
                        selectedIds.remove(task.id)
                    }

                }
            } else {
                // Only disables the box; a listener set by an earlier bind is left as it is.
                binding.taskSelectedChkBox.isEnabled = false
            }


            val size = task.taskSettings?.progressingAgents?.size
            @Suppress("LocalVariableName") var current: Int? = task.currentProgressAgentIndex + 1

            if (current != null && size != null && size > 0) {

                if (size < current) {
                    current = size
                }

                binding.progressTxt.visibility = View.VISIBLE
                binding.progressTxt.text = "$current / $size"
            } else {

                binding.progressTxt.visibility = View.GONE
            }

            if (task.creatingDate != null) {
                binding.creaatedTxt.visibility = View.VISIBLE
                binding.creaatedTxt.text = context.getString(R.string.createdAt, sdf.format(task.creatingDate!!))
            } else {
                binding.creaatedTxt.visibility = View.GONE
            }

            if (task.todoUntil != null) {
                binding.todoUntilLayout.visibility = View.VISIBLE

                binding.toDoUntilTxt.text = " ${sdf.format(task.todoUntil!!)} "

                val diff = task.todoUntil!!.time - Date().time
                binding.toDoUntilTxt.background = defaultToDoBackground?.newDrawable()
                binding.toDoUntilTxt.setTextColor(defaultToDoTextColors)
                when {
                    task.state != ContwiseTask.WORKFLOW_STATUS_FINISHED && diff < DateUtils.DAY_IN_MILLIS -> {
                        //less than 24 hours

                        binding.toDoUntilTxt.setBackgroundColor(Color.RED)
                        binding.toDoUntilTxt.setTextColor(Color.WHITE)
                    }
                    task.state != ContwiseTask.WORKFLOW_STATUS_FINISHED && diff < 2 * DateUtils.DAY_IN_MILLIS -> {
                        //less than 48 hours
                        binding.toDoUntilTxt.setBackgroundColor(context.getColor(R.color.orange))
                    }
                }
            } else {
                binding.todoUntilLayout.visibility = View.GONE
            }

            if (task.creator != null && task.creator!!.isNotEmpty()) {
                binding.creaatorTxt.visibility = View.VISIBLE
                binding.creaatorTxt.text = task.creator
            } else {
                binding.creaatorTxt.visibility = View.GONE
            }


            // The target image is shown only when the task has a targetId.
            if (task.targetId != null) {
                binding.imageViewPoi.setImageDrawable(onDataSource?.getPoiDrawable(task.targetId!!))
                binding.imageViewPoi.visibility = View.VISIBLE
            } else {
                binding.imageViewPoi.visibility = View.GONE
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {

        // Any view type other than the four constants throws InvalidParameterException.
        when (viewType) {
            DEFAULT -> {
                val b = TaskItemRowBinding.inflate(LayoutInflater.from(context), parent, false)
                return TaskHolder(b, context)
            }
            SIMPLE_TASK -> {

                val b = SimpletaskItemRowBinding.inflate(LayoutInflater.from(context), parent, false)
                return SimpleTaskHolder(b, context)
            }

            HEADER_1 -> {

                val b = HeaderGenericSectionrowBinding.inflate(LayoutInflater.from(context), parent, false)
                // The select-all listener is attached once per header holder, not on bind, so it
                // does not track later changes to checkboxesActive.
                if (checkboxesActive) {
                    b.checkBoxSelectAll.setOnCheckedChangeListener { v, isChecked ->

                        onCheckedSelectAllChanged?.invoke(v, isChecked)

                    }
                } else {
                    b.checkBoxSelectAll.isEnabled = false
                }
                return Header1Holder(b, context)
            }
            FOOTER_1 -> {

                val b = FooterTaskSectionrowBinding.inflate(LayoutInflater.from(context), parent, false)
                return Footer1Holder(b, context)
            }
            else -> throw InvalidParameterException()
        }


    }

    /**
     * Example: with 3 tasks, position 0 is HEADER_1, 4 is FOOTER_1, and 1 to 3 use the task at
     * index position - 1. A null simpleTask counts as DEFAULT.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isHeaderPosition(position) -> {
                HEADER_1
            }
            isFooterPosition(position) -> {
                FOOTER_1
            }
            else -> {
                if (getDataByPosition(position).simpleTask == true) SIMPLE_TASK else DEFAULT
            }
        }
    }

    override fun getItemCount(): Int {
        // Always at least 2, so the header and footer are shown even when the list is empty;
        // isEmptyData checks the task list instead.
        return dataSourceContentFiltered.size + /*Header:*/1 + /*Footer:*/1
    }

    /**
     * The list that positions map into; every position lookup and the item count read it.
     */
    private var dataSourceContentFiltered: MutableList<ContwiseTask> = mutableListOf()

    private var tasks: List<ContwiseTask> = listOf()

    private fun isHeaderPosition(position: Int): Boolean {
        return position == 0
    }

    private fun isFooterPosition(position: Int): Boolean {
        return position == dataSourceContentFiltered.size + 1
    }


    private fun getDataByPosition(position: Int): ContwiseTask {
        // Valid only for positions 1..size, which getItemViewType and onBindViewHolder ensure by
        // checking the header and footer first.
        return dataSourceContentFiltered[position - 1] //Header is first entry!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Header and footer positions are tested before any task lookup, so getDataByPosition
        // never gets 0 or size + 1.
        if (isHeaderPosition(position)) {
            (holder as Header1Holder).bind("")


        } else if (isFooterPosition(position)) {
            (holder as Footer1Holder).bind("")

        } else {

            val task: ContwiseTask = getDataByPosition(position)

            // Uses the holder's own view type, so a DEFAULT holder is never cast to
            // SimpleTaskHolder.
            when (holder.itemViewType) {
                DEFAULT -> {
                    val taskHolder = holder as TaskHolder
                    taskHolder.bindTask(task)

                    // Tag the info button with the adapter position
                    taskHolder.b.infoBtn.tag = position
                }
                SIMPLE_TASK -> {
                    val simpleTaskHolder = holder as SimpleTaskHolder
                    simpleTaskHolder.bindTask(task)

                    // Tag the info button and checkbox with the adapter position
                    simpleTaskHolder.b.infoBtn.tag = position
                    simpleTaskHolder.b.taskSelectedChkBox.tag = position
                    // Runs after bindTask has installed this task's listener. Setting the state
                    // from selectedIds then fires a change that adds an id already present or
                    // removes one that is absent, so the list is left unchanged.
                    simpleTaskHolder.b.taskSelectedChkBox.isChecked = selectedIds.contains(task.id)
                }
                else -> {
                    throw IllegalStateException("the holder is neither 0 nor 1")
                }
            }

        }
    }


    fun setCreator(text: String?) {
        creator = text
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the displayed rows.
     */
    fun setTasks(tasks: List<ContwiseTask>, creator: String? = null) {
        this.creator = creator
        this.tasks = tasks
        dataSourceContentFiltered = tasks.toMutableList()
    }

    fun isEmptyData(): Boolean {
        return dataSourceContentFiltered.isEmpty()
    }

    /**
     * Returns the displayed list itself as a read-only view, not a copy.
     */
    fun getTasks(): List<ContwiseTask> {
        return dataSourceContentFiltered
    }

    /**
     * Checkboxes already on screen keep their checked state until they are bound again.
     */
    fun clearSelectedIds() {
        selectedIds.clear()

    }

}
