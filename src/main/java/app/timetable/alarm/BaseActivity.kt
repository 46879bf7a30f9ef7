/*
 * An abstract AppCompatActivity that declares nothing of its own.
 */
package app.timetable.alarm

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
