/*
 * Extends DatabaseUpdateMarker with one timestamp update that takes no arguments.
 */
package app.data.cycle;

/**
 * Room DAO of database_update, implemented by UpdateTimestampDao_Impl.
 */
public interface UpdateTimestampDao extends DatabaseUpdateMarker {
    void updateTimestamp();
}
