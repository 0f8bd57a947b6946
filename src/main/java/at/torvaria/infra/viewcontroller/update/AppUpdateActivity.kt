/*
 * Shows the update layout, then on every resume opens RootActivity and finishes itself, so this
 * screen never remains in the back stack.
 */
package at.torvaria.infra.viewcontroller.update

import android.content.Intent
import android.os.Bundle
import at.torvaria.infra.R
import at.torvaria.infra.viewcontroller.root.RootActivity
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity

class AppUpdateActivity : KodeinAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
    }

    override fun onResume() {
        super.onResume()
        // Runs in onResume rather than onCreate, so it fires each time the activity returns to the
        // foreground.
        startActivity(Intent(this@AppUpdateActivity, RootActivity::class.java))
        finish()
    }
}
