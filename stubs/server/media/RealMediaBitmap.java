// Puts back the phone's MediaStore.Images.Media (getBitmap: the Uri's stream decoded by BitmapFactory,
// null for a file that is no picture) in place of Robolectric's shadow, which answers every Uri with
// a blank 100 x 100 bitmap. Without methods of its own, the framework's code runs. Registered in
// src/test/resources/robolectric.properties.
package media;

import android.provider.MediaStore;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class RealMediaBitmap {}
