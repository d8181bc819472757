package io.zenvetix.simplelauncher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import io.zenvetix.simplelauncher.ui.views.AppButton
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
    val ids = listOf(R.id.button00, R.id.button01, R.id.button02, R.id.button03, R.id.button04,
      R.id.button05, R.id.button06, R.id.button07)
    for (id in ids) {
      val text = home.findViewById<AppButton>(id).findViewById<TextView>(R.id.textView).text
      println("${home.resources.getResourceEntryName(id)}: $text")
    }
    println("time: ${home.findViewById<TextView>(R.id.textViewTime).text}")
    println("date: ${home.findViewById<TextView>(R.id.textViewDate).text}")

    val view = home.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screenshot: target/home.png")
  }
}
