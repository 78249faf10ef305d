package com.pelmelin.core.fragments

/**
 * A screen that may refuse the activity's recreation on rotation, e.g. while the camera or a chip
 * read is running; it then handles the configuration change itself.
 */
interface ConfigurableRotationFragment {
    /**
     * A getter, so an implementation may answer differently over time.
     */
    val canRotateWithViewRecreation: Boolean
}
