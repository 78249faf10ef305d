// Stand-in for MediaStore.Images.Media as the phone has it: Robolectric's own shadow answers getBitmap
// with a blank 100x100 picture whatever the Uri; this shadow, which implements nothing, puts it aside,
// so the framework's getBitmap decodes the Uri's stream (ContentResolver.openInputStream, BitmapFactory).
// Install with @Config(shadows = {PhoneMediaStore.class}).
package media;

import android.provider.MediaStore;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class PhoneMediaStore {}
