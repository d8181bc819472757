package io.zenvetix.simplelauncher.models

import android.graphics.drawable.Drawable

/**
 * Holds a name, icon and package name.
 */
data class App(
        val name: String,
        val icon: Drawable,
        val packageName: String
)
