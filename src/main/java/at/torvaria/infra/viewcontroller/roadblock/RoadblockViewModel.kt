/*
 * Holds the state of one roadblock editing screen, plus the comment templates stored through
 * CommentRepository. create returns the instance scoped to the activity and calls init to wire the
 * repositories. Every lateinit member depends on that init call, so it must come before any other
 * call.
 */
package at.torvaria.infra.viewcontroller.roadblock

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.repository.CommentRepository
import at.torvaria.infra.repository.RoadblockRepository

class RoadblockViewModel: ViewModel() {
    lateinit var roadblockRepository: RoadblockRepository
    lateinit var commentRepository: CommentRepository
    lateinit var selectedRoadblockComment: MutableLiveData<String>
    lateinit var selectedDiversionComment: MutableLiveData<String>
    val editRoadblock: MutableLiveData<Roadblock?> = MutableLiveData()
    var roadblockLocations: MutableList<Position>? = null


    companion object {
        fun create(activity: FragmentActivity, roadblockRepository: RoadblockRepository, commentRepository: CommentRepository): RoadblockViewModel {
            // Returns the same instance for the activity's lifetime, and init runs again on each
            // create call.
            val viewModel = ViewModelProviders.of(activity).get(RoadblockViewModel::class.java)
            viewModel.init(roadblockRepository, commentRepository)
            return viewModel
        }
    }

    /**
     * Adds the comment only if it is not already stored, so templates stay free of duplicates.
     */
    fun saveRoadblockCommentTemplate(comment: String) {
        val comments = commentRepository.loadRoadblockComments().toMutableList()
        if (comment !in comments) {
            comments.add(comment)
            commentRepository.saveRoadblockComments(comments)
        }
    }

    fun saveDiversionCommentTemplate(comment: String) {
        val comments = commentRepository.loadDiversionComments().toMutableList()
        if (comment !in comments) {
            comments.add(comment)
            commentRepository.saveDiversionComments(comments)
        }
    }

    /**
     * The first save publishes the roadblock. Later saves only copy the id into the current value.
     * Changing a field does not replace the value, so observers are not notified. Setting value
     * must happen on the main thread.
     */
    fun saveOrUpdateRoadblock(roadblock: Roadblock) {
        roadblockRepository.saveOrUpdateRoadblock(roadblock)
        if(editRoadblock.value == null){
            editRoadblock.value = roadblock
        }else{
            editRoadblock.value?.id = roadblock.id
        }
    }

    /**
     * Uses postValue so it can be called off the main thread. Only the first match is published,
     * and nothing happens if the id is not found.
     */
    fun loadEditRoadblock(id: Int){
        val selectedRoadblocks: List<Roadblock> = roadblockRepository.findRoadblocksByIds(listOf(id))

        if (selectedRoadblocks.isNotEmpty()) {
            editRoadblock.postValue(selectedRoadblocks[0])
        }
    }

    /**
     * A null id means nothing was saved yet, so nothing is deleted.
     */
    fun deleteRoadblock(id: Int?) {
        if(id != null) {
            roadblockRepository.deleteRoadblock(id)
        }
    }

    fun init(roadblockRepository: RoadblockRepository, commentRepository: CommentRepository){
        this.commentRepository = commentRepository
        this.roadblockRepository = roadblockRepository
        // These are the repository's own LiveData objects, so changes are shared with it.
        this.selectedRoadblockComment = commentRepository.selectedRoadblockComment
        this.selectedDiversionComment = commentRepository.selectedDiversionComment
    }
}
