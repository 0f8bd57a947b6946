/*
 * Shows when a running protocol collection started and how many protocols it holds, then refreshes
 * that text every two seconds on a Handler. The start function stores a Handler and a
 * self-reposting Runnable in the two top-level variables. The stop function removes that stored
 * Runnable, so it cancels only the job from the latest start.
 */
package at.torvaria.infra.extension

import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import java.util.Date
import java.util.Locale
import org.ocpsoft.prettytime.PrettyTime

/**
 * These are shared by every activity: start overwrites both, and stop reads them.
 */
var job: Runnable? = null
var handler: Handler? = null

fun FragmentActivity.updateProtocolCollectionInfo(editText: TextView, protocolCollectionLiveData: LiveData<ProtocolCollection>) {
    val protocolCollection = protocolCollectionLiveData.value

    // The view is hidden when the LiveData has no value yet or the collection is not running.
    if (protocolCollection != null && protocolCollection.workflowStatus == ProtocolCollection.WORKFLOW_STATUS_RUNNING) {
        val prettyTime = PrettyTime(Date())
        prettyTime.locale = Locale.getDefault()
        // PrettyTime formats startDate relative to the moment of this call in the default locale,
        // and the number of protocol ids fills the second placeholder.
        editText.text = getString(R.string.protocolCollectionStartedAt, prettyTime.format(protocolCollection.startDate), protocolCollection.protocolIds.size)
        editText.visibility = View.VISIBLE
    } else {
        editText.visibility = View.GONE
    }
}

// Refreshes the info text immediately and then every two seconds until stopped
fun FragmentActivity.startProtocolCollectionInfoJob(editText: TextView, protocolCollection: LiveData<ProtocolCollection>) {
    handler = Handler()
    job = Runnable {
        try {
            updateProtocolCollectionInfo(editText, protocolCollection)
        } finally {
            // The finally block reschedules after 2000 ms even if the update throws; it reposts
            // whatever the job variable holds at that moment.
            job?.let { handler?.postDelayed(it, 2000) }
        }
    }
    job?.run()
}

fun FragmentActivity.stopProtocolCollectionInfoJob() {
    job?.let { handler?.removeCallbacks(it) }
}
