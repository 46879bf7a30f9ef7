/*
 * Shows a consent screen with an HTML-formatted notice, and on accept records in default shared
 * preferences that the first launch is over, then opens the main screen and closes itself.
 */
package com.melrotor.timetable.screens

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.util.setDebouncedClickListener
import com.melrotor.timetable.R
import com.google.android.material.button.MaterialButton
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

class TermsOfUseAndPrivacyPolicyAcceptActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_use_and_privacy_policy_accept)

        // Accepting marks the first launch as done and moves on to the main screen
        findViewById<MaterialButton>(R.id.button_accept_and_continue).setDebouncedClickListener {
            // apply() writes the false flag asynchronously, so startActivity does not wait for the
            // write.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_first_launch", false).apply()
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes this screen from the back stack, so Back from the main screen does
            // not return here.
            finish()
        }

        // The two-argument fromHtml exists only from API 24, so older devices use the one-argument
        // overload.
        findViewById<TextView>(R.id.by_using).text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(getString(R.string.html_by_using), Html.FROM_HTML_MODE_COMPACT)
                else @Suppress("DEPRECATION") Html.fromHtml(getString(R.string.html_by_using))
        // Without this movement method, links in the parsed text would not respond to taps.
        findViewById<TextView>(R.id.by_using).movementMethod = LinkMovementMethod.getInstance()
    }
}
