package app.ui.base

import android.content.Context
import android.view.View
import androidx.annotation.StringRes

/**
 * Subclasses must call setRootView before any root-view access, because getRootView fails while no
 * view is set.
 */
abstract class BaseView : RootViewProvider {
    private var rootView: View? = null

    override fun getRootView(): View = rootView!!

    fun setRootView(view: View) {
        rootView = view
    }

    protected fun getContext(): Context? = getRootView().context

    protected fun getString(@StringRes stringRes: Int): String? = getContext()?.getString(stringRes)
}
