/*
 * Supplies the rows of a home-screen widget list. On create and on every data-set change it reads
 * a JSON file of timetable elements from the app's files directory into a list, and getViewAt
 * turns one element into a RemoteViews row. Each row gets a background drawable chosen by looking
 * up the element's colour in a cached theme palette, label and hour texts, an optional reminder
 * icon, a room block, a do-not-disturb icon and a click fill-in intent. A failed load keeps the
 * previous list.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.util.IntegerListHolder
import com.melrotor.timetable.R
import com.melrotor.timetable.TimetableApplication
import com.google.gson.JsonParser
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

class WidgetDataFactory(var context: Context?) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Null until the first successful load, and getCount reports 0 while it is.
     */
    var elements: ArrayList<WidgetElement>? = null

    override fun onCreate() {
        loadElements()
    }

    override fun onDestroy() {
    }

    override fun getCount(): Int = elements?.size ?: 0

    override fun getViewAt(position: Int): RemoteViews {
        // Without a context only an empty item layout can be returned.
        val context = context ?: return RemoteViews(
            context?.packageName, R.layout.widget_daily_list_item
        )

        val remoteViews =
            RemoteViews(context.packageName, R.layout.widget_daily_list_item)
        // Guards against a position past the end of a list that shrank on reload; that row is
        // returned blank.
        if (elements == null || elements!!.size <= position) {
            return remoteViews
        }
        val widgetElement = elements!![position]

        // The palette is parsed once and cached in IntegerListHolder using the theme active at
        // that moment; this code never refreshes the cache after a theme switch.
        if(IntegerListHolder.integerList == null) {
            val intList: ArrayList<Int> = ArrayList()
            val stringArray =
                if (TimetableApplication.isDarkThemeEnabled(context)) context.resources.getStringArray(R.array.dark_colors)
                else context.resources.getStringArray(R.array.colors)
            // Color.parseColor turns each palette string into an ARGB int, so the cache holds
            // colour values in palette order.
            for (i: Int in stringArray.indices) intList.add(Color.parseColor(stringArray[i]))
            IntegerListHolder.integerList = intList
        }

        // The drawable name is built from the colour's index in the palette, e.g. index 3 in light
        // theme gives "widget_background_colored_3". getIdentifier returns 0 when no such drawable
        // exists.
        val colorIndex = IntegerListHolder.integerList!!.indexOf(widgetElement.colorIndex)
        // widgetElement.colorIndex holds a colour value, not a position: indexOf maps it back to
        // its palette slot, and a colour missing from the palette gives -1.
        val drawable = if (TimetableApplication.isDarkThemeEnabled(context)) {
            "widget_dark_background_colored_$colorIndex"
        } else {
            "widget_background_colored_$colorIndex"
        }


        val resId = context.resources.getIdentifier(
            drawable, "drawable", context.packageName
        )
        // A resId of 0 makes setBackgroundResource remove the background.
        remoteViews.setInt(R.id.button, "setBackgroundResource", resId)

        remoteViews
            .setTextViewText(R.id.text_view_label, widgetElement.label)
        remoteViews
            .setTextViewText(R.id.text_view_start_hour, widgetElement.startHour)
        remoteViews
            .setTextViewText(R.id.text_view_end_hour, widgetElement.endHour)

        // reminderStatus picks the icon: 0 shows the alarms-and-notifications icon, 2 shows the
        // alarm-off icon, and any other value hides the image.
        when (widgetElement.reminderStatus) {
            0 -> {
                remoteViews
                    .setInt(
                        R.id.image_view_reminder, "setImageResource",
                        R.drawable.ic_alarms_and_notifications_24dp
                    )
                remoteViews
                    .setViewVisibility(R.id.image_view_reminder, View.VISIBLE)
            }
            2 -> {
                remoteViews
                    .setViewVisibility(R.id.image_view_reminder, View.VISIBLE)
                remoteViews
                    .setInt(
                        R.id.image_view_reminder, "setImageResource",
                        R.drawable.ic_alarm_off_24dp
                    )
            }
            else -> {
                remoteViews
                    .setInt(
                        R.id.image_view_reminder, "setImageResource", -1
                    )
                remoteViews
                    .setViewVisibility(R.id.image_view_reminder, View.GONE)
            }
        }

        // put the visibility of room block
        if (widgetElement.room.isNotBlank()) {
            // A blank or whitespace-only room hides the whole block instead of showing empty text.
            remoteViews
                .setViewVisibility(R.id.block_room, View.VISIBLE)
            remoteViews
                .setTextViewText(R.id.text_view_room, widgetElement.room)
        } else {
            remoteViews
                .setViewVisibility(R.id.block_room, View.GONE)
        }

        // put the visibility of do not disturb icon
        if (widgetElement.doNotDisturb == 1) {
            // Only the exact value 1 shows the icon; 0 or any other number hides it.
            remoteViews
                .setViewVisibility(R.id.image_view_do_not_disturb, View.VISIBLE)
       } else {
            remoteViews
                .setViewVisibility(R.id.image_view_do_not_disturb, View.GONE)
       }

        // A fill-in intent takes effect only when merged into the pending-intent template on the
        // widget's collection view; its extras identify which element was tapped.
        val fillInIntent = Intent("action_open_activity")
        fillInIntent.putExtra("id", widgetElement.id)
        fillInIntent.putExtra("dayOfWeek", widgetElement.dayOfWeek)
        fillInIntent.putExtra("kindOfElement", widgetElement.kindOfElement)
            remoteViews.setOnClickFillInIntent(R.id.button, fillInIntent)

        return remoteViews
    }

    /**
     * Lines are joined without separators, which keeps valid JSON valid because a raw line break
     * never sits inside a JSON string.
     */
    fun loadElements() {
        try {
            val dataFile = File(context?.filesDir, ".widget_datas")
            val stream = FileReader(dataFile)
            val streamReader = BufferedReader(stream)
            val builder = StringBuilder()
            var line = streamReader.readLine()
            while (line != null) {
                builder.append(line)
                line = streamReader.readLine()
            }
            streamReader.close()

            // The new list replaces elements only after every entry has parsed, so a bad entry
            // never leaves a half-filled list behind.
            val list = ArrayList<WidgetElement>()
            val obj = JsonParser().parse(builder.toString()).asJsonObject
            // Every entry needs all ten fields: for a missing one Gson's get returns null and the
            // following call throws, which the catch below turns into a log line.
            for (element in obj.get("timetable_elements").asJsonArray) {
                val obj1 = element.asJsonObject
                list.add(
                    WidgetElement(
                        obj1.get("id").asLong, obj1.get("kindOfElement").asString,
                        obj1.get("dayOfWeek").asInt, obj1.get("label").asString,
                        obj1.get("room").asString, obj1.get("colorIndex").asInt, obj1.get("startHour").asString,
                        obj1.get("endHour").asString, obj1.get("reminderStatus").asInt,
                        obj1.get("doNotDisturb").asInt
                    )
                )
            }
            elements = list
        } catch (e: Exception) {
            // Any failure, whether a missing file, bad JSON or a missing field, is only logged,
            // and elements keeps its earlier value.
            Log.e("oto", "parse failed ", e)
        }
    }

    override fun getLoadingView(): RemoteViews =
        RemoteViews(context?.packageName, R.layout.widget_daily_list_item)

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are list positions, so an element's id changes when rows are inserted above it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = true

    /**
     * The framework calls this after the widget's data is marked changed; rereading the file makes
     * the rows follow its current contents.
     */
    override fun onDataSetChanged() {
        loadElements()
    }

    /**
     * One widget row: startHour and endHour are display strings shown as-is, and reminderStatus
     * and doNotDisturb are the integer codes tested in getViewAt.
     */
    class WidgetElement(
        var id: Long, var kindOfElement: String, var dayOfWeek: Int,
        var label: String, var room: String, var colorIndex: Int,
        var startHour: String, var endHour: String, var reminderStatus: Int,
        var doNotDisturb: Int
    )
}
