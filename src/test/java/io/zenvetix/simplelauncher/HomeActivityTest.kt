/*
 * Tests the home screen. Each test installs apps and seeds slot assignments in Storage, then
 * starts home. It then checks slot labels and icons, the intents home starts and the package names
 * left in Storage. Slots 0 to 6 hold chosen apps and button07 is the drawer. The helpers read each
 * slot's textView and imageView, so the assertions see what the screen shows.
 */
package io.zenvetix.simplelauncher

import android.content.Intent
import android.provider.AlarmClock
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.zenvetix.simplelauncher.ui.activities.HomeActivity
import io.zenvetix.simplelauncher.ui.views.AppButton
import io.zenvetix.simplelauncher.utils.AppFetcher
import io.zenvetix.simplelauncher.utils.Storage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.util.Date

/**
 * These helpers are top-level so that PickerActivityTest and HomeStart reuse them.
 */
fun HomeActivity.slot(id: Int): AppButton = findViewById(id)
fun View.text() = findViewById<TextView>(R.id.textView).text.toString()
fun View.icon() = findViewById<ImageView>(R.id.imageView).drawable
/**
 * A slot's position in this list is its Storage index: setting slot 1 fills button01 in the tests
 * below.
 */
val slots = listOf(R.id.button00, R.id.button01, R.id.button02, R.id.button03, R.id.button04, R.id.button05,
  R.id.button06)

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
  private val context = Device.context

  @Test
  fun startShowsSevenEmptySlotsTheDrawerAndTheClock() {
    val home = Device.startHome().get()

    assertTrue(home.application is App)
    assertTrue(Timber.forest().any { it is Timber.DebugTree })
    for (id in slots) {
      assertEquals("", home.slot(id).text())
      assertNull(home.slot(id).icon())
    }
    val drawer = home.slot(R.id.button07)
    assertEquals(home.getString(R.string.title_activity_picker_launch), drawer.text())
    // Drawables cannot be compared directly, so the check compares the resource they were created
    // from.
    assertEquals(R.drawable.ic_apps_white_24dp, shadowOf(drawer.icon()).createdFromResId)
    assertTrue(home.findViewById<TextView>(R.id.textViewTime).text.isNotEmpty())
  }

  @Test
  fun clockShowsTimeAndDateOnStartAndEachTickWhileStartedAndOpensAlarms() {
    // The minute may change between these two instants, so the text shown may match the formatting
    // of either one.
    val before = Date()
    val controller = Device.startHome()
    val home = controller.get()
    val after = Date()
    val time = home.findViewById<TextView>(R.id.textViewTime)
    val date = home.findViewById<TextView>(R.id.textViewDate)
    val timeFormat = DateFormat.getTimeFormat(home)
    val dateFormat = DateFormat.getMediumDateFormat(home)
    assertTrue(time.text.toString() in setOf(timeFormat.format(before), timeFormat.format(after)))
    assertTrue(date.text.toString() in setOf(dateFormat.format(before), dateFormat.format(after)))

    // Blanking both views first proves that the tick refills them, not onCreate.
    time.text = ""
    date.text = ""
    home.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
    // Broadcasts are delivered through the main looper, so the receiver only runs after idle.
    Device.idle()
    assertTrue(time.text.isNotEmpty())
    assertTrue(date.text.isNotEmpty())

    home.findViewById<View>(R.id.frameLayoutClock).performClick()
    assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(home).nextStartedActivity.action)

    // Once stopped, a tick must leave the view blank, so the clock updates only while home is
    // started.
    controller.stop()
    time.text = ""
    home.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
    Device.idle()
    assertEquals("", time.text.toString())
  }

  @Test
  fun tappingAnAssignedSlotStartsItsApp() {
    Device.install("com.example.mail", "Mail")
    Storage.setPackageName(context, 1, "com.example.mail")
    val home = Device.startHome().get()

    assertEquals("Mail", home.slot(R.id.button01).text())
    assertNotNull(home.slot(R.id.button01).icon())
    home.slot(R.id.button01).performClick()
    assertEquals("com.example.mail", shadowOf(home).nextStartedActivity.component!!.packageName)
  }

  @Test
  fun appsThatAreGoneOrCannotLaunchLeaveTheirSlots() {
    Device.install("com.example.mail", "Mail", launchable = false)
    Device.install("com.example.notes", "Notes")
    // Slot 0 names an app never installed, slot 1 an app with no launcher activity, and slot 2 a
    // normal app.
    Storage.setPackageName(context, 0, "com.example.gone")
    Storage.setPackageName(context, 1, "com.example.mail")
    Storage.setPackageName(context, 2, "com.example.notes")
    val home = Device.startHome().get()

    // Not installed: the slot is empty, its entry blank, and a tap picks an app for it.
    assertEquals("", home.slot(R.id.button00).text())
    // Loading the slots also blanks the stored entry of a missing app: it becomes an empty string,
    // not null.
    assertEquals("", Storage.getPackageName(context, 0))
    home.slot(R.id.button00).performClick()
    val picker = shadowOf(home).nextStartedActivityForResult
    assertEquals(HomeActivity.PICKER_REQUEST, picker.requestCode)
    // The picker learns its slot from extra_id; the -1 default would show the extra was absent.
    assertEquals(0, picker.intent.getIntExtra("extra_id", -1))

    // No launch intent: a tap starts nothing and reloads every slot, dropping one removed since.
    assertEquals("Notes", home.slot(R.id.button02).text())
    // Notes goes away after home has loaded, so slot 2 keeps showing it until something reloads
    // the slots.
    shadowOf(context.packageManager).deletePackage("com.example.notes")
    // This clears earlier starts, so the null check below judges only the tap on slot 1.
    shadowOf(home).clearNextStartedActivities()
    home.slot(R.id.button01).performClick()
    assertNull(shadowOf(home).nextStartedActivity)
    assertEquals("Mail", home.slot(R.id.button01).text())
    assertEquals("", home.slot(R.id.button02).text())
    assertEquals("", Storage.getPackageName(context, 2))
  }

  @Test
  fun backDoesNothing() {
    val home = Device.startHome().get()

    home.onBackPressed()
    assertFalse(home.isFinishing)
    assertNull(shadowOf(home).nextStartedActivity)
  }

  @Test
  fun storageTellsANeverSetSlotFromAClearedOneAndFetcherKnowsNoStranger() {
    // Null means never set, while clearButton stores an empty string, so the two states stay
    // distinct.
    assertNull(Storage.getPackageName(context, 4))
    Storage.clearButton(context, 4)
    assertEquals("", Storage.getPackageName(context, 4))
    // AppFetcher's get operator gives null for a package that is not installed.
    assertNull(AppFetcher[context.packageManager, "com.example.stranger"])
  }
}
