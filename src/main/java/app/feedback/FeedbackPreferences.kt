/*
 * Decides when to prompt for feedback, using counters and timestamps kept in the default shared
 * preferences. shouldRequestFeedback counts one validated homework per call and asks
 * canRequestFeedback for the time gates. When both pass, resetCounters zeroes the counters and
 * stamps the request time.
 */
package app.feedback

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class FeedbackPreferences(context: Context) {
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    fun shouldRequestFeedback(): Boolean {
        // Counts this call, so with 15 stored the result is 16 and the threshold is met.
        val validatedHomeworkCount = preferences.getInt("shared_preferences_validated_homework_counter", 0) + 1
        val shouldRequest = validatedHomeworkCount >= 16 && canRequestFeedback()
        if(shouldRequest) {
            resetCounters()
        }else {
            // The increment is stored only when no request is made; a request resets the counter
            // to 0 instead.
            preferences.edit().putInt("shared_preferences_validated_homework_counter", validatedHomeworkCount).apply()
        }
        return shouldRequest
    }

    fun resetCounters() {
        preferences
            .edit()
            .putLong("shared_preferences_last_feedback_request_timestamp", System.currentTimeMillis())
            .putInt("shared_preferences_key_activity_counter", 0)
            .putInt("shared_preferences_app_opening_counter", 0)
            .putInt("shared_preferences_validated_homework_counter", 0)
            .apply()
    }

    fun canRequestFeedback(): Boolean {
        val firstOpeningDate = preferences.getLong("shared_preferences_app_first_opening_ever_timestamp", -1)
        val now = System.currentTimeMillis()

        if(firstOpeningDate == -1L) {
            preferences.edit().putLong("shared_preferences_app_first_opening_ever_timestamp", now).apply()
            return false // does not execute lines below on first execution
        }

        // 3 days in ms
        val threeDaysAfterFirstOpening = firstOpeningDate + 259200000L
        // With a first opening at time T, every call before T plus three days returns false.
        if(now - threeDaysAfterFirstOpening < 0) {
            return false
        }
        val lastDateFeedbackRequested = preferences.getLong("shared_preferences_last_feedback_request_timestamp", -1)
        if(lastDateFeedbackRequested == -1L) {
            return true
        }
        // 14 days in ms
        return lastDateFeedbackRequested != -1L && (now - lastDateFeedbackRequested) > 1209600000L
    }
}
