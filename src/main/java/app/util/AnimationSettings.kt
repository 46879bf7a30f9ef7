/*
 * Before Android O there is no system check to ask, so animations always count as enabled.
 */
package app.util

import android.animation.ValueAnimator
import android.os.Build

object AnimationSettings {
    // True when the system animator duration scale is off.
    val animationsDisabled: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()
}
