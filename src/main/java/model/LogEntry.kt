package model

/**
 * One entry of a posted log: the entry id, the format version, the time it was made, the type
 * name of the payload and the payload itself.
 */
class LogEntry<T>(
    val id: String,
    val version: String,
    val timestamp: Long,
    val type: String,
    val payload: T,
)
