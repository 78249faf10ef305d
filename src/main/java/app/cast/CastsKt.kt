package app.cast

/**
 * Throws ClassCastException rather than returning null, so callers always get a value of this type
 * or an exception.
 */
fun EventTypeClass.cast(value: Any?): Any {
    if (!isInstance(value)) {
        throw ClassCastException("Value cannot be cast to ${typeName()}")
    }

    return value as Any
}
