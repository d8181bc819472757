/*
 * Tests the picker both as a slot chooser that home starts for a result and as the app drawer that
 * home starts plainly. Each test begins with three apps installed out of alphabetical order. pick
 * connects the two activities: it opens the intent home recorded, lets the test act on the picker,
 * then hands the picker's result code and intent back to home. rows waits for the picker's list to
 * load in the background before reading its rows.
 */
package io.zenvetix.simplelauncher

import android.app.Activity
import android.content.ComponentName
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import io.zenvetix.simplelauncher.ui.activities.HomeActivity
import io.zenvetix.simplelauncher.ui.activities.PickerActivity
import io.zenvetix.simplelauncher.utils.Storage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenu

@RunWith(RobolectricTestRunner::class)
class PickerActivityTest {
  private val context = Device.context

  @Before
  fun installApps() {
    // Installing Zulu, Alpha, Mike in that order means a sorted list proves the picker sorts.
    Device.install("com.example.zulu", "Zulu")
    Device.install("com.example.alpha", "Alpha")
    Device.install("com.example.mike", "Mike")
  }

  /** Starts the picker that home asked for, and hands its result back to home. */
  private fun pick(home: HomeActivity, choose: (PickerActivity) -> Unit) {
    val started = shadowOf(home).nextStartedActivityForResult
    val picker = Device.start(started.intent, PickerActivity::class.java)
    choose(picker)
    // Without this call home would never see the choice, because Robolectric does not deliver
    // results between activities on its own.
    shadowOf(home).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
  }

  /** Waits for the picker's background load, then lays out its rows. */
  private fun rows(picker: PickerActivity): List<View> {
    val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
    // The list loads in the background, so this polls for up to ten seconds (10_000_000_000 ns).
    // Each pass idles the looper so a result posted to the main thread gets applied.
    val deadline = System.nanoTime() + 10_000_000_000
    while (list.adapter!!.itemCount == 0 && System.nanoTime() < deadline) {
      Thread.sleep(10)
      Device.idle()
    }
    // The extra 100 ms lets the RecyclerView lay out its rows. findViewHolderForAdapterPosition
    // gives null for a row that is not laid out, and the !! then fails.
    Device.idle(100)
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
  }

  private fun press(view: View, millis: Long) {
    // The up event is stamped down + millis and the looper advances by the same millis, so a
    // delayed long-press callback falls due exactly when the finger lifts.
    val down = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    Device.idle(millis)
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 0f, 0f, 0))
  }

  @Test
  fun tappingAnEmptySlotPicksAnAppForIt() {
    val home = Device.startHome().get()
    home.slot(R.id.button02).performClick()

    pick(home) { picker ->
      assertEquals(picker.getString(R.string.title_activity_picker_pick), picker.title)
      val rows = rows(picker)
      // The installed apps come out in alphabetical order, and the launcher's own entry is listed
      // between Mike and Zulu under its app_name.
      assertEquals(listOf("Alpha", "Mike", picker.getString(R.string.app_name), "Zulu"), rows.map { it.text() })
      assertNotNull(rows[0].icon())
      rows[0].performClick()
      assertTrue(picker.isFinishing)
    }
    assertEquals("Alpha", home.slot(R.id.button02).text())
    assertNotNull(home.slot(R.id.button02).icon())
    assertEquals("com.example.alpha", Storage.getPackageName(context, 2))
    // A freshly started home reads the choice back from Storage, so it outlasts the first
    // activity.
    assertEquals("Alpha", Device.startHome().get().slot(R.id.button02).text())
  }

  @Test
  @Config(instrumentedPackages = ["io.zenvetix.simplelauncher.ui"])
  fun aTouchHeldPastThreeSecondsIsALongClick() {
    Storage.setPackageName(context, 3, "com.example.mike")
    val home = Device.startHome().get()

    // 3000 ms still counts as a tap and starts Mike; 3001 ms is a long click and opens the picker
    // for slot 3 instead.
    press(home.slot(R.id.button03), 3000)
    assertEquals("com.example.mike", shadowOf(home).nextStartedActivity.component!!.packageName)
    press(home.slot(R.id.button03), 3001)
    val started = shadowOf(home).nextStartedActivity
    assertEquals(PickerActivity::class.java.name, started.component!!.className)
    assertEquals(3, started.getIntExtra("extra_id", -1))
  }

  @Test
  fun deleteInThePickerEmptiesTheSlot() {
    Storage.setPackageName(context, 4, "com.example.mike")
    val home = Device.startHome().get()
    // A long click on an assigned slot asks the picker for a new app, just as a tap on an empty
    // slot does.
    home.slot(R.id.button04).performLongClick()

    pick(home) { picker ->
      assertTrue(picker.onCreateOptionsMenu(RoboMenu(picker)))
      shadowOf(picker).clickMenuItem(R.id.action_delete)
      assertTrue(picker.isFinishing)
      // Delete answers RESULT_OK, and home turns that into an emptied slot with a blank Storage
      // entry.
      assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
    }
    assertEquals("", home.slot(R.id.button04).text())
    assertNull(home.slot(R.id.button04).icon())
    assertEquals("", Storage.getPackageName(context, 4))
  }

  @Test
  fun backOrUpLeavesTheSlotAsItWas() {
    Storage.setPackageName(context, 5, "com.example.mike")
    val home = Device.startHome().get()
    // Robolectric does not finish an activity for navigateUpTo, which Up ends in; Android does.
    val leaves = listOf<(PickerActivity) -> Unit>({
      it.onBackPressed()
      assertTrue(it.isFinishing)
    }, {
      assertTrue(shadowOf(it).clickMenuItem(android.R.id.home))
      assertEquals(HomeActivity::class.java.name, it.supportParentActivityIntent!!.component!!.className)
    })

    for (leave in leaves) {
      home.slot(R.id.button05).performLongClick()
      pick(home) { picker ->
        leave(picker)
        // Leaving without a choice reports RESULT_CANCELED, which home must ignore.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
      }
      assertEquals("Mike", home.slot(R.id.button05).text())
      assertEquals("com.example.mike", Storage.getPackageName(context, 5))
    }
    assertNull(PickerActivity.parseIntent(null))
  }

  @Test
  fun theDrawerLaunchesTheTappedApp() {
    val home = Device.startHome().get()
    home.slot(R.id.button07).performClick()
    // The drawer is started plainly, not for a result, so its intent is read from
    // nextStartedActivity.
    val picker = Device.start(shadowOf(home).nextStartedActivity, PickerActivity::class.java)

    assertEquals(picker.getString(R.string.title_activity_picker_launch), picker.title)
    assertFalse(picker.onCreateOptionsMenu(RoboMenu(picker)))
    val rows = rows(picker)
    // By the sort, the last row is Zulu. Launching from the drawer leaves the picker open.
    rows.last().performClick()
    assertEquals("com.example.zulu", shadowOf(picker).nextStartedActivity.component!!.packageName)
    assertFalse(picker.isFinishing)

    // An app that can no longer be launched after the list loaded starts nothing.
    shadowOf(context.packageManager).removeActivity(ComponentName("com.example.mike", "com.example.mike.Main"))
    rows[1].performClick()
    assertNull(shadowOf(picker).nextStartedActivity)
  }
}
