/*
 * Posts the repository's productivity tools for the system locales, passed as one string joined
 * with at-signs. For example, en_US and fr_FR give en_US@fr_FR.
 */
package app.productivity

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat

suspend fun ProductivityToolsViewModel.fetchProductivityTools() {
    productivityTools.postValue(
        repository.getProductivityTools(ConfigurationCompat.getLocales(Resources.getSystem().configuration).let {
            var result = StringBuilder()
            for (i in 0 until it.size()) {
                result.append("${it[i]}@")
            }
            // With no locales, substring gets an end index of minus one and throws, so the catch
            // sends an empty string instead.
            return@let try {
                result.toString().let {
                    it.substring(0, it.length - 1)
                }
            } catch (_: Exception) {
                ""
            }
        })
    )
}
