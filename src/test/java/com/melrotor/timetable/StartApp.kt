/*
 * Runs the app on the JVM and reports what the user would see. An intent is built from system
 * properties, and each launched activity is followed through the activities it starts. Every
 * screen it settles on is printed as its visible texts and drawn to a PNG. Tapping and relaunching
 * each end with another follow.
 */
package com.melrotor.timetable

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The host's part of a start, under Robolectric (not a test: `mvn test -Dtest=StartApp`, see the
 * README). Launches the launcher activity as Android would (or -Dactivity=class with -Dextras=k=v,...),
 * follows the activities it starts, taps the views named in -Dclick=id,id (following again after each),
 * launches the launcher once more with -Dagain=true, and prints what the open screen shows; a PNG of it
 * goes to target/screen-N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Counts pictures over the run, so the first is screen-1.png.
     */
    private var shots = 0

    @Test
    fun start() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // A class name replaces the launcher intent entirely; extras are added to whichever intent
        // is used.
        val intent = System.getProperty("activity")?.let { Intent().setClassName(app, it) } ?: launcher
        System.getProperty("extras")?.split(',')?.filter { it.contains('=') }?.forEach {
            // Worked: -Dextras=week=3,name=a=b gives the int 3 under week and the string a=b under
            // name, since the split stops at the first =. Pieces without = are skipped.
            val (key, value) = it.split('=', limit = 2)
            value.toIntOrNull()?.let { number -> intent.putExtra(key, number) } ?: intent.putExtra(key, value)
        }
        var activity = follow(launch(intent))
        System.getProperty("click")?.split(',')?.filter { it.isNotBlank() }?.forEach { name ->
            val id = app.resources.getIdentifier(name, "id", app.packageName)
            println("== tap $name")
            activity.findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
            activity = follow(activity)
        }
        if (System.getProperty("again") == "true") {
            println("== start again")
            follow(launch(Intent(launcher)))
        }
    }

    private fun launch(intent: Intent): Activity {
        // Needs an explicit component; follow() stops before launching an intent without one.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Opens each activity the current one starts, then shows the screen that ends up open. */
    private fun follow(first: Activity): Activity {
        var activity = first
        while (true) {
            ShadowLooper.idleMainLooper()
            // The loop ends once the current activity has started nothing more.
            val next = shadowOf(activity).nextStartedActivity ?: break
            if (next.component == null) {
                println("== started outside the app: $next")
                break
            }
            activity = launch(next)
        }
        show(activity)
        return activity
    }

    private fun show(activity: Activity) {
        println("== screen: ${activity.javaClass.name} \"${activity.title}\"")
        val root = activity.window.decorView
        texts(root).forEach { println("  $it") }
        // Before layout the decor view measures 0, and no picture is made.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screen-${++shots}.png")
            // PNG is lossless, so the quality of 100 is ignored.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (picture: ${file.absolutePath})")
        }
    }

    /**
     * Walks the views depth-first over visible views only: a hidden group drops its whole subtree,
     * and blank texts are left out.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
