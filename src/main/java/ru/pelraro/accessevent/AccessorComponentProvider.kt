/*
 * Supplies the ExtendedAccessorComponent that an EventOwner carries.
 */
package ru.pelraro.accessevent

interface AccessorComponentProvider {
    val accessorComponent : ExtendedAccessorComponent
}
