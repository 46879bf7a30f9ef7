/*
 * Shares one single-thread executor across the app, so submitted tasks run one at a time in
 * submission order.
 */
package app.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object BackgroundExecutor {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
}
