package app.types.descriptor

import app.types.Type

/**
 * Not a Descriptor subclass; pairs a Type with whether null is allowed.
 */
class TypeInfo(val type: Type, val nullable: Boolean)
