/*
 * Decodes an encoded image byte array into a Bitmap on a background thread, then shows it in an
 * ImageView on the UI thread. The view is held only weakly, so a view that goes away before
 * decoding finishes is not kept alive by this task.
 */
package app.idnow.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class ByteArrayBitmapLoader extends AsyncTask<byte[], Void, Bitmap> {
    public final WeakReference<ImageView> imageViewRef;

    public ByteArrayBitmapLoader(ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
    }

    public final Bitmap doInBackground(byte[]... byteBuffer) {
        // Only the first argument passed to execute is decoded; any further arrays are ignored.
        byte[] byteBufferNonNull = byteBuffer[0];
        return BitmapFactory.decodeByteArray(byteBufferNonNull, 0, byteBufferNonNull.length);
    }

    public final void onPostExecute(Bitmap bitmap) {
        WeakReference<ImageView> imageViewRef = this.imageViewRef;
        // decodeByteArray returns null for data it cannot decode, and in that case the view keeps
        // its current image.
        if (imageViewRef != null && bitmap != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
