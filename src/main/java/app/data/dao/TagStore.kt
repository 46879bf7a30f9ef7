package app.data.dao

/**
 * Declares no members. Callers cast tagStore() to TagStoreImpl for lookups.
 */
interface TagStore {
}
