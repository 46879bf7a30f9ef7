/*
 * Volatile makes a write on one thread visible to readers on other threads.
 */
package app.util

/**
 * Lock and flag telling the interruption-filter receiver that the app itself turned Do Not Disturb on.
 */
object DoNotDisturbManager {
    @Volatile
    var turningOnComeFromTheApp = false
}
