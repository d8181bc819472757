/*
 * Keeps one package name per button id in the private "settings" SharedPreferences, under keys of
 * the form "button_<id>".
 */
package io.zenvetix.simplelauncher.utils

import android.content.Context
import android.content.SharedPreferences

object Storage {
  private fun Context.get(): SharedPreferences
    = this.getSharedPreferences(KEY, Context.MODE_PRIVATE)

  private val KEY = "settings"

  private fun keyName(id: Int): String
    = "button_$id"

  fun getPackageName(context: Context, id: Int): String?
    = context.get().getString(keyName(id), null)

  fun setPackageName(context: Context, id: Int, packageName: String) {
    val pref = context.get()

    // The first apply is Kotlin's scope function on the editor; the trailing apply saves the edit
    // asynchronously.
    pref.edit().apply {
      putString(keyName(id), packageName)
    }.apply()
  }

  fun clearButton(context: Context, id: Int) {
    val pref = context.get()

    pref.edit().apply {
      // The key keeps an empty string rather than being removed, so getPackageName then returns ""
      // instead of null.
      putString(keyName(id), "")
    }.apply()
  }
}
