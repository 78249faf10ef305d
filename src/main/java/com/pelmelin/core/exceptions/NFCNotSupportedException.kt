package com.pelmelin.core.exceptions

import androidx.annotation.Keep

/** Thrown when a flow that needs the chip is started on a device without NFC. */
@Keep
class NFCNotSupportedException : RuntimeException("This device does not support NFC")
