package app.data.dao

/**
 * Declares no members, so implementing it adds no behaviour.
 */
interface ActivityMarker {
}
