package app.data.cycle

/**
 * Marker interface without members
 */
interface DatabaseUpdateMarker
