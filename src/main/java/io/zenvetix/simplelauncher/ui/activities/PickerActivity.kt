/*
 * Shows a sorted list of installed launchable apps. A tap either starts that app or returns its
 * package name to the caller, depending on whether an id extra was supplied. Callers build the
 * start intent with getLaunchIntent and read the reply with parseIntent, and both use the same
 * extra keys as sendApp. The list is built on a background thread and copied into the adapter's
 * backing list on the UI thread.
 */
package io.zenvetix.simplelauncher.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import io.zenvetix.simplelauncher.R
import io.zenvetix.simplelauncher.models.App
import io.zenvetix.simplelauncher.ui.adapters.AppAdapter
import kotlinx.android.synthetic.main.activity_picker.*
import timber.log.Timber
import kotlin.concurrent.thread

class PickerActivity : AppCompatActivity() {
    data class Result(val id: Int, val packageName: String)

    companion object {
        private const val EXTRA_ID = "extra_id"
        private const val EXTRA_APP = "extra_app"

        /**
         * Returns null only when there is no intent at all. A missing id comes back as -1, the
         * same default used when the activity reads its own id.
         */
        fun parseIntent(intent: Intent?): Result? {
            if (intent == null) {
                return null
            }
            val id = intent.getIntExtra(EXTRA_ID, -1)
            val data = intent.getStringExtra(EXTRA_APP)
            return Result(id, data)
        }

        fun getLaunchIntent(context: Context, id: Int): Intent {
            with(Intent(context, PickerActivity::class.java)) {
                putExtra(EXTRA_ID, id)
                return this
            }
        }
    }

    /**
     * Launch mode means the starting intent carried no id extra. In that mode taps start apps and
     * the delete menu is not shown.
     */
    private fun isLaunchMode(): Boolean =
        id == -1

    private val id: Int by lazy {
        intent.getIntExtra(EXTRA_ID, -1)
    }

    private val apps: MutableList<App> = mutableListOf()
    /**
     * The adapter is given this exact list object, so loadApps must clear and refill it rather
     * than replace it.
     */
    private val adapter = AppAdapter(apps, this::onAppClick)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picker)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        title = if (isLaunchMode()) {
            getString(R.string.title_activity_picker_launch)
        } else {
            getString(R.string.title_activity_picker_pick)
        }

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter

        // Set up front so that leaving by back or up without choosing reports RESULT_CANCELED to
        // the caller.
        setResult(Activity.RESULT_CANCELED)

        loadApps()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (isLaunchMode()) return false

        MenuInflater(this).inflate(R.menu.activity_picker, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == R.id.action_delete) {
            // Replies with RESULT_OK and an empty package name, so the caller gets its id with no
            // app attached.
            sendApp("")
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun loadApps(): Thread {
        // Querying the package manager and loading labels and icons runs off the main thread. The
        // sorted result only touches apps inside runOnUiThread.
        return thread {
            val intent = Intent(Intent.ACTION_MAIN, null).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
            val appList: List<App>
            packageManager.also { pm ->
                appList = pm.queryIntentActivities(intent, 0)
                    .map {
                        val activity = it.activityInfo
                        App(activity.loadLabel(pm).toString(), activity.loadIcon(pm), activity.packageName)
                    }
                    .sortedBy { it.name }
            }
            Timber.d("Loaded ${appList.size} apps")
            runOnUiThread {
                apps.clear()
                apps.addAll(appList)
                adapter.notifyDataSetChanged()
            }
        }
    }


    private fun onAppClick(app: App) {
        if (isLaunchMode()) {
            launchApp(app.packageName)
        } else {
            sendApp(app.packageName)
        }
    }

    private fun launchApp(packageName: String) {
        // If the package has no launch intent, the tap does nothing.
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
    }

    private fun sendApp(packageName: String) {
        val data = Intent().apply {
            putExtra(EXTRA_APP, packageName)
            // Echoes the caller's id, so getLaunchIntent(context, 3) followed by a tap yields
            // Result(3, packageName).
            putExtra(EXTRA_ID, id)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
