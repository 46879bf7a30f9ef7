package app.telsatra

import app.ui.base.ListenerRegistry

/**
 * @see TelsaTraViewMvc
 */
internal interface TelsaTraView : ListenerRegistry<TelsaTraView.Listener> {
  /**
   * Callbacks from the view to whoever registered through ListenerRegistry.
   */
  interface Listener {
    /**
     * Listener is called when the save button is clicked
     */
    fun onSaveClicked()

    /**
     * Listener is called when the up button is clicked
     */
    fun onNavigateBack()

    /**
     * Listener is called when the color button is clicked
     */
    fun onColorClick()
  }

  /**
   * Both getters return the fields' current text, which is empty when nothing was entered.
   */
  fun getDescription(): String
  fun getSubject(): String
  fun updateColorButton()
  fun showContent()
  fun hideContent()
  fun styleDueDateButton()
  fun showProgress()
  fun hideProgress()
  fun showSubjectError()
  fun hideSubjectError()
  fun showDueDateError()
  fun bindViewModel(viewModel: TelsaTraViewModel)
}
