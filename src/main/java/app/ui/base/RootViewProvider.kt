/*
 * Contract for anything that can hand out its root View.
 */
package app.ui.base

import android.view.View

interface RootViewProvider {
    fun getRootView(): View
}
