/*
 * Runs home once and records what it shows, as console lines and as a PNG, without asserting
 * anything.
 */
package io.zenvetix.simplelauncher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: Android hosts this app, and here Robolectric does (`mvn test -Dtest=HomeStart`). It
 * starts the manifest's home activity, prints what the home screen shows and writes a screenshot of
 * it to target/home.png. The plain test run skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeStart {
  @Test
  fun start() {
    val home = Device.startHome().get()
    // Prints each of the seven slots and the drawer as its resource entry name and label, such as
    // "button07:" followed by the drawer title.
    for (id in slots + R.id.button07) {
      println("${home.resources.getResourceEntryName(id)}: ${home.slot(id).text()}")
    }
    println("time: ${home.findViewById<TextView>(R.id.textViewTime).text}")
    println("date: ${home.findViewById<TextView>(R.id.textViewDate).text}")

    val view = home.window.decorView
    // createBitmap throws if the width or height is zero, so this relies on the window having been
    // laid out; NATIVE graphics mode makes draw produce real pixels.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    // outputStream throws if target is missing from the working directory; PNG is lossless, so the
    // quality value of 100 has no effect.
    File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screenshot: target/home.png")
  }
}
