/*
 * Forwards a fab click to the owner's fragmentNavigator, dropping it when unset.
 */
package app.ui.editactivity

import android.view.View

class FabClickHandler(private val owner: EditActivityView) : (View) -> Unit {

    override fun invoke(it: View) {
        owner.fragmentNavigator?.onFabClicked()
    }

}
