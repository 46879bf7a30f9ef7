/*
 * Sealed root for descriptors; subclasses such as Empty and Named share this package.
 */
package app.types.descriptor

sealed class Descriptor
