/*
 * Describes the bundled notification sounds and turns a stored sound id into a display name or a
 * playable Uri. Each NotificationSound pairs an id with a string resource and a raw audio
 * resource, and travels through a Parcel as those three ints. Both lookups search the companion's
 * ALL_SOUNDS list by id. Any id not in that list, including DEFAULT_SOUND_ID, falls back to the
 * default name or the system default notification sound.
 */
package app.alarm.ringtone

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.melrotor.timetable.R

/**
 * Only id is used to identify and look up sounds; the two resource ints are handed to
 * Context.getString and to the raw-resource Uri or MediaPlayer.
 */
class NotificationSound(
    val id: Int,
    @StringRes val nameResId: Int,
    @RawRes val rawResId: Int,
) : Parcelable {

    /**
     * Writes the three ints in the same order SoundCreator reads them back, so changing one order
     * without the other silently swaps the fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(nameResId)
        dest.writeInt(rawResId)
    }

    override fun describeContents(): Int = 0

    class SoundCreator : Parcelable.Creator<NotificationSound> {

        override fun createFromParcel(src: Parcel): NotificationSound =
            NotificationSound(src.readInt(), src.readInt(), src.readInt())

        override fun newArray(size: Int): Array<NotificationSound?> = arrayOfNulls(size)
    }

    companion object {

        /**
         * No entry in ALL_SOUNDS uses id 0, so this value always takes the fallback branch in
         * getDisplayName and getUriForId.
         */
        const val DEFAULT_SOUND_ID = 0

        /**
         * Exposed as a plain static field named CREATOR, which is where the Android Parcelable
         * mechanism looks for the creator.
         */
        @JvmField val CREATOR = SoundCreator()

        /**
         * A null context gives an empty string; an id not in ALL_SOUNDS, such as 0, gives the
         * default sound name.
         */
        fun getDisplayName(context: Context?, id: Int): String = context?.let {
            val nameResId = ALL_SOUNDS.find { it.id == id }?.nameResId
            if (nameResId != null) context.getString(nameResId)
            else context.getString(R.string.notification_ringtone_name_default)
        } ?: ""

        /**
         * The context is read only when the id matches a listed sound, where it supplies the
         * package name for an android.resource Uri built from the raw resource id. Unmatched ids
         * return the system default notification Uri.
         */
        fun getUriForId(context: Context?, id: Int): Uri {
            val rawResId = ALL_SOUNDS.find { it.id == id }?.rawResId
            return if (rawResId != null) {
                Uri.parse("android.resource://" + context!!.packageName + "/" + rawResId)
            } else {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }
        }

        /**
         * The thirteen named sounds are ordered by the numbers of their string resource ids, not
         * by the text the user sees. The silent entry (id 14) then goes in at index 0, giving 14
         * entries. This one list is shared with SoundAdapter, where each row position is its index
         * plus one.
         */
        val ALL_SOUNDS = arrayListOf(
            NotificationSound(
                id = 1,
                nameResId = R.string.notification_sound_done_for_you,
                rawResId = R.raw.notification_sound_done_for_you
            ),
            NotificationSound(
                id = 2,
                nameResId = R.string.notification_sound_eventually,
                rawResId = R.raw.notification_sound_eventually
            ),
            NotificationSound(
                id = 3,
                nameResId = R.string.notification_sound_goes_without_saying,
                rawResId = R.raw.notification_sound_goes_without_saying
            ),
            NotificationSound(
                id = 4,
                nameResId = R.string.notification_sound_hasty_ba_dum_tss,
                rawResId = R.raw.notification_sound_hasty_ba_dum_tss
            ),
            NotificationSound(
                id = 5,
                nameResId = R.string.notification_sound_juntos,
                rawResId = R.raw.notification_sound_juntos
            ),
            NotificationSound(
                id = 6,
                nameResId = R.string.notification_sound_just_saying,
                rawResId = R.raw.notification_sound_just_saying
            ),
            NotificationSound(
                id = 7,
                nameResId = R.string.notification_sound_percussion_sound,
                rawResId = R.raw.notification_sound_percussion_sound
            ),
            NotificationSound(
                id = 8,
                nameResId = R.string.notification_sound_piece_of_cake,
                rawResId = R.raw.notification_sound_piece_of_cake
            ),
            NotificationSound(
                id = 9,
                nameResId = R.string.notification_sound_pristine,
                rawResId = R.raw.notification_sound_pristine
            ),
            NotificationSound(
                id = 10,
                nameResId = R.string.notification_sound_sharp,
                rawResId = R.raw.notification_sound_sharp
            ),
            NotificationSound(
                id = 11,
                nameResId = R.string.notification_sound_swiftly,
                rawResId = R.raw.notification_sound_swiftly
            ),
            NotificationSound(
                id = 12,
                nameResId = R.string.notification_sound_that_was_quick,
                rawResId = R.raw.notification_sound_that_was_quick
            ),
            NotificationSound(
                id = 13,
                nameResId = R.string.notification_sound_when,
                rawResId = R.raw.notification_sound_when
            ),
        )
            .sortedBy { it.nameResId }
            .let { ArrayList(it) }
            .also {
                it.add(
                    0,
                    NotificationSound(
                        id = 14,
                        nameResId = R.string.notification_silent,
                        rawResId = R.raw.notification_silent
                    )
                )
            }
    }
}
