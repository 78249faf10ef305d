/*
 * Casts a value to a KClass, throwing ClassCastException when isInstance fails, including for
 * null.
 */
package app.cast

import kotlin.reflect.KClass

fun KClass<*>.cast(value: Any?): Any {
    if (!isInstance(value)) {
        throw ClassCastException("Value cannot be cast to $qualifiedName")
    }

    return value as Any
}
