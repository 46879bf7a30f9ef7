/*
 * Keeps a view's root View, which must be given through setRootView before any other call, and
 * derives its Context and string lookups from it.
 */
package app.ui.base

import android.content.Context
import android.view.View
import androidx.annotation.StringRes

abstract class BaseView : RootViewProvider {
    @get:JvmName("rootView") @set:JvmName("rootView")
    lateinit var rootView: View

    override fun getRootView(): View = rootView

    fun setRootView(view: View) {
        rootView = view
    }

    val context: Context get() = rootView.context

    fun getString(@StringRes stringRes: Int): String? = context.getString(stringRes)
}
