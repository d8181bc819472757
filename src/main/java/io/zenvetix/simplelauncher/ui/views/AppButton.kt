/*
 * A ConstraintLayout that inflates view_app_button into itself from each of its three constructors
 * and exposes setters for the inner label and image. Each setter finds its child by id on every
 * call instead of keeping a reference.
 */
package io.zenvetix.simplelauncher.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.zenvetix.simplelauncher.R

class AppButton : ConstraintLayout {
  constructor(context: Context): super(context) {
    // Passing this as the root attaches the layout's views as children of this button.
    View.inflate(context, R.layout.view_app_button, this)
  }

  constructor(context: Context, attrSet: AttributeSet): super(context, attrSet) {
    View.inflate(context, R.layout.view_app_button, this)
  }

  constructor(context: Context, attrSet: AttributeSet, defStyleAttr: Int): super(context, attrSet, defStyleAttr) {
    View.inflate(context, R.layout.view_app_button, this)
  }

  fun setText(text: String?) {
    findViewById<TextView>(R.id.textView).text = text
  }

  /**
   * Calling this without an argument clears the image.
   */
  fun setImageDrawable(image: Drawable? = null) {
    findViewById<ImageView>(R.id.imageView).setImageDrawable(image)
  }

  fun setImageResource(@DrawableRes resId: Int) {
    findViewById<ImageView>(R.id.imageView).setImageResource(resId)
  }

}
