/*
 * Relays any click to each registered listener's onColorClick, ignoring the view.
 */
package app.telsatra

import android.view.View

internal class ColorButtonClickHandler(private val view: TelsaTraViewMvc) : (View) -> Unit {
  override fun invoke(clickedView: View) {
    view.listeners.forEach(TelsaTraView.Listener::onColorClick)
  }
}
