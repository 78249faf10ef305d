package com.pelmelin.core.activities

import androidx.annotation.Keep

// The reader's activity in each fixed orientation; the manifest entry of each sets its
// screenOrientation, and ReadIDUI.createIntent picks one from the flow.

/** Manifest: screenOrientation="portrait". */
@Keep
class PortraitOnlyReadIDActivity : AbstractReadIDActivity()

/** Manifest: screenOrientation="landscape". */
@Keep
class LandscapeOnlyReadIDActivity : AbstractReadIDActivity()

/** Manifest: screenOrientation="fullSensor". */
@Keep
class AllOrientationsReadIDActivity : AbstractReadIDActivity()

/** Manifest: screenOrientation="behind" (the orientation of the activity that started it). */
@Keep
class InheritOrientationsReadIDActivity : AbstractReadIDActivity()
