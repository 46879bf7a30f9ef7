/*
 * Decides once, when the object is first accessed, whether any space-separated word of the device
 * model string equals a listed model code.
 */
package app.util

import android.os.Build

object DeviceModelChecker {
    val knownDeviceModels = arrayListOf("TA-1080", "TA-1092", "TA-1084", "TA-1093",
            "TA-1086", "SM-J415F", "SM-J415FN", "SM-J415G", "SM-J415GN", "SM-J415N",
            "SM-J610F", "SM-J610F", "SM-J610G", "SM-J610FN")

    val isDeviceListed: Boolean = Build.MODEL.split(" ").any { model ->
        knownDeviceModels.any { it == model }
    }
}
