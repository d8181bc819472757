/*
 * Gives the tests a simulated device under Robolectric. startHome finds the activity that handles
 * MAIN/HOME in this package and brings it up. install registers fake apps with the shadow package
 * manager. idle advances the main looper so that posted work and broadcasts run. Tests that need
 * apps on home install them before starting it.
 */
package io.zenvetix.simplelauncher

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import io.zenvetix.simplelauncher.ui.activities.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * What Android does for the launcher in these tests: starts the activity that the manifest names
 * for MAIN and HOME, and installs other apps.
 */
object Device {
  val context: App get() = RuntimeEnvironment.getApplication() as App

  fun startHome(): ActivityController<HomeActivity> {
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(context.packageName)
    // Resolving by intent instead of naming the class makes startHome fail if the manifest stops
    // declaring a HOME activity here; the !! throws when nothing resolves.
    val name = context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    @Suppress("UNCHECKED_CAST")
    val home = Class.forName(name) as Class<HomeActivity>
    // setup() takes the activity through create, start, resume and visible, so it is already
    // showing when returned.
    return Robolectric.buildActivity(home, intent).setup()
  }

  /**
   * Installs an app with the given label; a launchable one has a MAIN/LAUNCHER activity.
   */
  fun install(packageName: String, label: String, launchable: Boolean = true) {
    val pm = shadowOf(context.packageManager)
    pm.installPackage(PackageInfo().apply {
      this.packageName = packageName
      applicationInfo = ApplicationInfo().apply {
        this.packageName = packageName
        nonLocalizedLabel = label
      }
    })
    if (launchable) {
      // The activity is named from the package, so com.example.mike gets com.example.mike.Main,
      // the name PickerActivityTest later removes.
      val activity = ComponentName(packageName, "$packageName.Main")
      pm.addActivityIfNotPresent(activity)
      pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_LAUNCHER)
      })
    }
  }

  /**
   * idleFor moves the main looper's clock forward by millis and runs what falls due; with 0 it
   * runs only what is already due.
   */
  fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

  fun <T : Activity> start(intent: Intent, type: Class<T>): T = Robolectric.buildActivity(type, intent).setup().get()
}
