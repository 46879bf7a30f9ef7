package app.types.descriptor

/*
    No data or additional required to describe anything
 */
object Empty : Descriptor()
