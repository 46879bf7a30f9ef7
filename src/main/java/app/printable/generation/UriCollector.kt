/*
 * A shared collector gathers the renderers' image URIs and passes the whole list to the callback
 * once the count reaches expectedCount.
 */
package app.printable.generation

import android.net.Uri

object UriCollector : BitmapRenderer.Listener {
    val uris: ArrayList<Uri> = ArrayList()
    var expectedCount: Int = 0
    var collectedCount: Int = 0

    fun interface Callback {
        fun onAllUrisCollected(uris: ArrayList<Uri>)
    }
    
    var callback: Callback? = null

    override fun onImageSaved(uri: Uri) {
        uris.add(uri)
        collectedCount++
        
        if (collectedCount == expectedCount) {
            callback?.onAllUrisCollected(uris)
        }
    }
}
