package app.types.descriptor

/**
 * Not a Descriptor subclass; pairs a type Descriptor with whether null is allowed.
 */
class TypeInfo(val type: Descriptor, val nullable: Boolean)
