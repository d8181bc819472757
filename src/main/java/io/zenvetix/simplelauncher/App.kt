package io.zenvetix.simplelauncher

import android.app.Application

import timber.log.Timber

/**
 * App as in application. Not to be confused with apps.
 */
class App : Application() {
    /**
     * When starting the app.
     */
    override fun onCreate() {
        super.onCreate()

        // Plants a debug tree so Timber calls reach Logcat in every build.
        Timber.plant(Timber.DebugTree())
    }
}
