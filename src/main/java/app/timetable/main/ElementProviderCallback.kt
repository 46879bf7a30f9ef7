/*
 * Callback that receives a TimetableElementProvider once the provider is ready.
 */
package app.timetable.main

interface ElementProviderCallback {

    fun onProviderReady(provider: TimetableElementProvider)
}
