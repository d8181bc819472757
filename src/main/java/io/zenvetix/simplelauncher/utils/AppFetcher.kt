/*
 * Builds an App with label, icon and package name for an installed package, or logs and returns
 * null when the package manager cannot find the name.
 */
package io.zenvetix.simplelauncher.utils

import android.content.pm.PackageManager
import io.zenvetix.simplelauncher.models.App
import timber.log.Timber

object AppFetcher {
  /**
   * Declared as operator get so callers can write AppFetcher[pm, name].
   */
  operator fun get(pm: PackageManager, packageName: String): App? {
    try {
      return pm.getApplicationInfo(packageName, 0)?.let {
        val label = it.loadLabel(pm)
        val icon = it.loadIcon(pm)

        App(label.toString(), icon, packageName)
      }
    } catch(e: PackageManager.NameNotFoundException) {
      Timber.e("Package $packageName not found.")
    }

    return null
  }
}
