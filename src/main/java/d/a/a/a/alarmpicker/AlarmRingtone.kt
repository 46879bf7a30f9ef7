/*
 * Defines the built-in alarm sounds as parcelable values, with a lookup of a sound's display name
 * by id. The catalogue is sorted by name, so list positions do not follow ids and callers must
 * search by id.
 */
package d.a.a.a.alarmpicker

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.melrotor.timetable.R

class AlarmRingtone(val id: Int, val name: String, val rawResId: Int): Parcelable {
    companion object {
        val RINGTONES: ArrayList<AlarmRingtone> = arrayListOf(
            AlarmRingtone(1, "Lovingly", R.raw.alarm_lovingly),
            AlarmRingtone(2, "Swinging", R.raw.alarm_swinging),
            AlarmRingtone(3, "Quest", R.raw.alarm_quest),
            AlarmRingtone(4, "Cheerful", R.raw.alarm_cheerful),
            AlarmRingtone(5, "The Little Dwarf", R.raw.alarm_the_little_dwarf),
            AlarmRingtone(6, "Wake Up, Will You?", R.raw.alarm_wake_up_will_you),
            AlarmRingtone(7, "Alarm beep", R.raw.alarm_alarm_beep),
            AlarmRingtone(8, "Alarm clock beeps", R.raw.alarm_alarm_clock_beeps)
        ).let { list -> ArrayList(list.sortedBy { it.name }) }

        /**
         * An unknown id, including the 0 that the picker uses for the default sound, falls back to
         * the default-name string, and to an empty string when no context is given.
         */
        fun getRingtoneName(context: Context?, ringtoneId: Int): String {
            return RINGTONES.firstOrNull { it.id == ringtoneId }?.name
                ?: context?.getString(R.string.notification_ringtone_name_default)
                ?: ""
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AlarmRingtone> = object: Parcelable.Creator<AlarmRingtone> {
            // Fields are read in the order writeToParcel writes them: id, name, then resource id.
            override fun createFromParcel(source: Parcel) =
                AlarmRingtone(source.readInt(), source.readString()!!, source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<AlarmRingtone>(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(rawResId)
    }
}
