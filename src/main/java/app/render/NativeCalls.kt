package app.render

/**
 * Checks of the results of the native Vulkan calls: a zero handle or a false result is a
 * [GpuException].
 */
object NativeCalls {
    /**
     * Returns the handle so a native create call can be checked inline.
     */
    fun checkHandle(handle: Long): Long {
        if (handle == 0L) throw GpuException("Native object could not be created")
        return handle
    }

    fun checkResult(result: Boolean) {
        if (!result) throw GpuException()
    }
}
