package app.types.descriptor

/*
    General naming, no additional data is required
 */
class Named(val value: String) : Descriptor()
