/*
 * Loads and saves the protocol, roadblock and diversion comment lists through ConfigurationDao.
 * Every load and save publishes its list on the single comments LiveData, so observers see
 * whichever list was loaded or saved last. A failed load returns an empty list instead of
 * throwing. A save error propagates before anything is posted.
 */
package at.torvaria.infra.repository

import androidx.lifecycle.MutableLiveData
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.infra.dao.model.resource.ConfigurationDao

class CommentRepository(val configDao: ConfigurationDao) {
    var comments = MutableLiveData<List<String>>()
    var protocolCommentsTask = MutableLiveData<List<String>>()
    var roadblockCommentsTask = MutableLiveData<List<String>>()
    var diversionCommentsTask = MutableLiveData<List<String>>()

    val selectedProtocolComment = MutableLiveData<String>()
    var selectedRoadblockComment = MutableLiveData<String>()
    var selectedDiversionComment = MutableLiveData<String>()

    /**
     * Any Throwable from the DAO is swallowed, and a null or failed load posts and returns an
     * empty list. Because postValue delivers asynchronously, the caller gets the returned list
     * before observers see it.
     */
    fun loadProtocolComments(): List<String> {
        var commentList: List<String>? = null
        try {
            commentList = configDao.loadProtocolComments()
        } catch (e: Throwable) {
        }
        if (commentList == null) {
            commentList = ArrayList()
        }
        comments.postValue(commentList)
        return commentList
    }

    /**
     * The list is written first, so if the DAO throws, nothing is posted.
     */
    fun saveProtocolComments(comments: List<String>) {
        configDao.saveProtocolComments(comments)
        this.comments.postValue(comments)
    }

    fun loadRoadblockComments(): List<String> {
        var commentList: List<String>? = null
        try {
            commentList = configDao.loadRoadblockComments()
        } catch (e: Throwable) {
        }
        if (commentList == null) {
            commentList = ArrayList()
        }
        comments.postValue(commentList)
        return commentList
    }

    fun saveRoadblockComments(comments: List<String>) {
        configDao.saveRoadblockComments(comments)
        this.comments.postValue(comments)
    }

    fun loadDiversionComments(): List<String> {
        var commentList: NetworkBoundData<List<String>>? = null
        try {
            commentList = configDao.loadDiversionComments()
        } catch (e: Throwable) {
        }
        // Unlike the other loads, a failed or empty result returns an empty list without posting,
        // so comments keeps its previous value.
        if (commentList != null && commentList.hasData()) {
            this.comments.postValue(commentList.data!!)
            return commentList.data!!
        } else {
            return ArrayList()
        }
    }

    fun saveDiversionComments(comments: List<String>) {
        configDao.saveDiversionComments(comments)
        this.comments.postValue(comments)
    }
}
