/*
 * Relays a toolbar up-navigation to each listener's onNavigateBack callback.
 */
package app.telsatra

import app.ui.base.ToolbarView

internal class NavigationListener(private val view: TelsaTraViewMvc) : ToolbarView.NavigateUpListener {
  override fun onNavigateUp() {
    view.listeners.forEach(TelsaTraView.Listener::onNavigateBack)
  }
}
