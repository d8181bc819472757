package io.zenvetix.simplelauncher.ui.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.AlarmClock
import android.support.v7.app.AppCompatActivity
import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import io.zenvetix.simplelauncher.R
import io.zenvetix.simplelauncher.ui.views.AppButton
import io.zenvetix.simplelauncher.utils.AppFetcher
import io.zenvetix.simplelauncher.utils.Storage

import java.util.Date

import timber.log.Timber

/**
 * Home activity. Shows buttons in 7 slots.
 */
class HomeActivity : AppCompatActivity() {
    /**
     * Buttons for the app slots.
     */
    private val buttons: List<AppButton> by lazy {
        listOf(
                findViewById(R.id.button00),
                findViewById(R.id.button01),
                findViewById(R.id.button02),
                findViewById(R.id.button03),
                findViewById(R.id.button04),
                findViewById(R.id.button05),
                findViewById(R.id.button06)
        )
    }

    /**
     * Broadcast listener that listens for [Intent.ACTION_TIME_TICK] and updates the time.
     */
    private val timeBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_TIME_TICK) {
                updateTime()
            }
        }
    }

    /**
     * Time formatter for this locale and user preferences.
     */
    private val timeFormat: java.text.DateFormat by lazy {
        // Lazy, because the formatter needs the activity context. It is read once, so a 12/24-hour
        // change is not picked up until the activity is recreated.
        DateFormat.getTimeFormat(this)
    }

    /**
     * Date formatter for this locale and user preferences.
     */
    private val dateFormat: java.text.DateFormat by lazy {
        DateFormat.getMediumDateFormat(this)
    }

    /**
     * When creating the app.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        initAllButtons()

        // Clock is an alarm shortcut.
        val clock = findViewById<FrameLayout>(R.id.frameLayoutClock)
        clock.setOnClickListener {
            startActivity(Intent(AlarmClock.ACTION_SHOW_ALARMS))
        }
    }

    /**
     * Call [initButton] on all buttons.
     */
    private fun initAllButtons() {
        // Each slot is reset before loading, so rebuilding after a change drops stale names and
        // icons.
        for (button in buttons) {
            initButton(button)
        }

        // button07 is outside the buttons list. It is a fixed launcher for the picker and is never
        // read from Storage.
        findViewById<AppButton>(R.id.button07).setText(getString(R.string.title_activity_picker_launch))
        findViewById<AppButton>(R.id.button07).setImageResource(R.drawable.ic_apps_white_24dp)
        findViewById<AppButton>(R.id.button07).setOnClickListener { _ ->
            startActivity(Intent(this, PickerActivity::class.java))
        }
    }

    /**
     * Init a single button based on Storage.
     */
    private fun initButton(button: AppButton) {
        // Slot id comes from the view tag. A missing or non-numeric tag leaves the button without
        // listeners.
        val id: Int = (button.tag as? String)?.toIntOrNull()
                ?: return Timber.e("Missing tag for button")

        // Set touch listener.
        button.setOnTouchListener(CustomTouchListener(id))

        // Reset state.
        button.setText("")
        button.setImageDrawable()

        // Show picker on click.
        button.setOnClickListener {
            val intent = PickerActivity.getLaunchIntent(this, id)
            startActivityForResult(intent, PICKER_REQUEST)
        }

        // Long click always opens the picker. After an app is assigned, the plain click below is
        // replaced, but this one is kept.
        button.setOnLongClickListener {
            val intent = PickerActivity.getLaunchIntent(this, id)
            startActivityForResult(intent, PICKER_REQUEST)
            true
        }

        // Get package name and do nothing if missing.
        val packageName = Storage.getPackageName(this, id) ?: return Timber.d("Button $id is missing a package name")

        // Don't do anything if package name is blank.
        if (packageName.isBlank()) {
            // A blank entry is treated like a missing one. The button stays empty and opens the
            // picker.
            return
        }

        // If AppFetcher cannot resolve the package, the stored entry is cleared and the button
        // stays in its reset state.
        // Get name and icon or clear button if it fails.
        val (name, icon) = AppFetcher[packageManager, packageName] ?: return Storage.clearButton(this, id)

        // Update button to show.
        button.setText(name)
        button.setImageDrawable(icon)

        // Start activity on click.
        button.setOnClickListener {
            // Resolved at click time. If the package was removed since init, rebuilding every slot
            // from Storage updates the screen.
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            if (intent == null) {
                initAllButtons() // The package can't be launched anymore. Refresh all buttons.
            } else {
                startActivity(intent)
            }
        }
    }

    /**
     * When starting the app.
     */
    override fun onStart() {
        super.onStart()

        // Register for time change updates.
        registerReceiver(timeBroadcastReceiver, IntentFilter(Intent.ACTION_TIME_TICK))

        // Ticks arrive only once a minute, so refresh now instead of showing stale time.
        updateTime()
    }

    /**
     * When stopping the app.
     */
    override fun onStop() {
        super.onStop()

        unregisterReceiver(timeBroadcastReceiver)
    }

    /**
     * When the picker activity returns a result, store the picked app for its button.
     * Other results are passed on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful picker result is handled. Everything else goes to super.
        if (requestCode != PICKER_REQUEST || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        // Get the result from intent or return without doing anything.
        val (buttonId, packageName) = PickerActivity.parseIntent(data) ?: return

        // Update button.
        updateButton(buttonId, packageName)
    }

    /**
     * Write the package name for the given button id.
     */
    private fun updateButton(buttonId: Int, packageName: String) {
        // Store the picked package name.
        Storage.setPackageName(this, buttonId, packageName)

        // Swap out button.
        // It updates everything, while initButton() only updates one.
        initAllButtons()
    }

    /**
     * Update time text.
     */
    private fun updateTime() {
        val now = Date()

        var textView = findViewById<TextView>(R.id.textViewTime)
        textView.text = timeFormat.format(now)

        textView = findViewById(R.id.textViewDate)
        textView.text = dateFormat.format(now)
    }

    /**
     * Disable back button.
     */
    override fun onBackPressed() {
        // Nothing.
    }

    /**
     * Allow touch to last a certain while before provoking a long click instead.
     */
    private inner class CustomTouchListener(val id: Int) : View.OnTouchListener {
        private var previousTime: Long = 0

        /**
         * Consumes every event and decides only on ACTION_UP, so the view's own click and
         * long-click detection never runs. For example, down at 1000 ms and up at 4500 ms is 3500
         * > 3000, so it is a long click. Exactly 3000 ms counts as a click. ACTION_CANCEL does
         * nothing.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    previousTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_UP -> {
                    if (System.currentTimeMillis() - previousTime > LONG_PRESS_DELAY) {
                        v.performLongClick()
                    } else {
                        v.performClick()
                    }
                }
            }
            return true
        }
    }

    companion object {
        const val PICKER_REQUEST = 100
        const val LONG_PRESS_DELAY = 3000
    }
}
