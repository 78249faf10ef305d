package app.capture

/**
 * Receives each character grid the text recognizer builds: the character's index in the MRZ, the
 * scale its box was resampled with and the 16x16 grid.
 */
typealias Reporter = (Int, Float, FloatArray) -> Unit
