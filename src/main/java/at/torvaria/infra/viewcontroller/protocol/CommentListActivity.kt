/*
 * Lists stored comment texts of one of three kinds, chosen by the "TypeOfComments" intent extra.
 * The user can pick one comment or delete one. onCreate sets up the adapter and observes the
 * repository's comments LiveData. onResume loads the chosen kind into that LiveData, and the
 * observer then refreshes the list and the empty view. A tap stores the comment in the matching
 * selected field and closes the screen. A long press removes the row and saves the repository's
 * current list for that kind.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ProtocolCommentListBinding
import at.torvaria.infra.repository.CommentRepository
import at.torvaria.infra.view.comment.CommentArrayAdapter
import com.github.salomonbrys.kodein.instance
import com.google.android.material.appbar.MaterialToolbar
import mu.KotlinLogging

class CommentListActivity() :
    BaseLKodeinAppCompatActivity<ProtocolCommentListBinding>() {

    private val commentRepository: CommentRepository by instance()
    /**
     * These keys must equal the strings callers put under "TypeOfComments"; a value matching none
     * of them leaves the list unloaded and taps without effect.
     */
    private val PROTOCOL_COMMENTS = "protocolComments"
    private val ROADBLOCK_COMMENTS = "roadblockComments"
    private val DIVERSION_COMMENTS = "diversionComments"

    private var adapter: CommentArrayAdapter? = null
    /**
     * Stays null when no extras were sent, so no branch below matches.
     */
    private var typeOfComments: String? = null

    private val myToolbar: MaterialToolbar
        get(){ return binding.includeToolbar.toolbar }


    /**
     * Must be overridden in concrete implementation of this class.
     *
     * @return The binding type might be FragmentBinding or another layout like PersonListBinding.
     */
    override fun inflateBinding(): ProtocolCommentListBinding {
        return  ProtocolCommentListBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // For the three known kinds, onResume overwrites this with a kind-specific title.
        setTitle("Vorlagen Arbeitsbericht")

        //Intent mitgeschickte Extras auslesen
        val extras = intent.extras
        if (extras != null) {
            typeOfComments = extras.getString("TypeOfComments")
        }


        this.adapter = CommentArrayAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = this.adapter
        binding.recyclerView.adapter = this.adapter

        // Null emissions are skipped. An empty list shows the empty card and hides the
        // RecyclerView, and any other list does the reverse.
        this.observe(commentRepository.comments){
            if(it==null)return@observe
            adapter?.setCommentCollection(it as MutableList<String>)
            adapter?.notifyDataSetChanged()

            getBindingAsync { binding ->
                if (it.isEmpty()){
                    binding.cardEmptyview.visibility = View.VISIBLE
                    binding.recyclerView.visibility  = View.GONE
                } else {
                    binding.cardEmptyview.visibility = View.GONE
                    binding.recyclerView.visibility  = View.VISIBLE
                }
            }
        }

        // Sets the selected value for the current kind, then goes back, so the previous screen can
        // read the selection.
        adapter!!.onClick = { comment ->
            if (typeOfComments == PROTOCOL_COMMENTS) {
                commentRepository.selectedProtocolComment.value = comment
            } else if (typeOfComments == ROADBLOCK_COMMENTS) {
                commentRepository.selectedRoadblockComment.value = comment
            } else if (typeOfComments == DIVERSION_COMMENTS) {
                commentRepository.selectedDiversionComment.value = comment
            }
            onBackPressed()
        }

        // The row is removed from the adapter first. Then the repository's current comments value
        // is saved under the current kind, and nothing is saved if that value is null.
        adapter!!.onLongClick = { position, comment ->
            adapter!!.removeCommentByPosition(position)
            adapter!!.notifyDataSetChanged()

            commentRepository.comments.value?.let {
                if (typeOfComments == PROTOCOL_COMMENTS) {
                    commentRepository.saveProtocolComments(it)
                } else if (typeOfComments == ROADBLOCK_COMMENTS) {
                    commentRepository.saveRoadblockComments(it)
                } else if (typeOfComments == DIVERSION_COMMENTS) {
                    commentRepository.saveDiversionComments(it)
                }
            }

            true
        }
    }


    /**
     * Runs on every return to the foreground, so the list is reloaded each time the screen comes
     * back into view.
     */
    override fun onResume() {
        super.onResume()

        if (typeOfComments == PROTOCOL_COMMENTS) {
            commentRepository.loadProtocolComments()
            supportActionBar?.title = getString(R.string.commentList)
        } else if (typeOfComments == ROADBLOCK_COMMENTS) {
            commentRepository.loadRoadblockComments()
            supportActionBar?.title = getString(R.string.roadblockCommentList)
        } else if (typeOfComments == DIVERSION_COMMENTS) {
            commentRepository.loadDiversionComments()
            supportActionBar?.title = getString(R.string.diversionCommentList)
        }

    }

    /**
     * Up navigation behaves the same as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private val logger = KotlinLogging.logger {}


}
