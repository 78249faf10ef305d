/*
 * Wraps Android bitmap operations around the bitmap wrapper type. It can scale a bitmap to fit a
 * box, crop it with a bounds check, convert an NV21 camera frame to a bitmap through an in-memory
 * JPEG, and encode a bitmap as JPEG bytes. Each method builds a new wrapper or byte array from its
 * input.
 */
package app.idnow.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;

import de.valvidex.core.data.model.IDnowBitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapProcessor implements RenderListener {
	public final IDnowBitmap scale(IDnowBitmap bitmap, int width, int height) {
		if (bitmap == null || bitmap.getBitmap() == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// CENTER keeps the aspect ratio, so a 400x200 source fitted to 100x100 scales by 0.25 and
		// yields a 100x50 bitmap.
		matrix.setRectToRect(
				new RectF(
						0.0f, 0.0f, bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight()),
				new RectF(0.0f, 0.0f, width, height),
				Matrix.ScaleToFit.CENTER);
		Bitmap scaled =
				Bitmap.createBitmap(
						bitmap.getBitmap(),
						0,
						0,
						bitmap.getBitmap().getWidth(),
						bitmap.getBitmap().getHeight(),
						matrix,
						true);
		return new IDnowBitmap(scaled);
	}

	public final IDnowBitmap crop(IDnowBitmap bitmap, int left, int top, int width, int height) {
		if (bitmap.getBitmap() == null || width <= 0 || height <= 0) {
			return null;
		}
		// Negative offsets are clamped to zero but width and height are not reduced, so left -10
		// with width 50 on a 40-pixel-wide bitmap checks 0+50>40 and returns null.
		int x = left >= 0 ? left : 0;
		int y = top >= 0 ? top : 0;
		if (x + width > bitmap.getBitmap().getWidth()
				|| y + height > bitmap.getBitmap().getHeight()) {
			return null;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap.getBitmap(), x, y, width, height);
		return new IDnowBitmap(cropped);
	}

	public final IDnowBitmap decodeYuv(byte[] data, int width, int height) {
		// data must hold width x height luma bytes plus the interleaved chroma.
		YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// YuvImage can only compress, so the frame is encoded at full quality and then decoded
		// back into a bitmap.
		yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		Bitmap decoded =
				BitmapFactory.decodeByteArray(
						byteArray,
						0, byteArray.length);
		return new IDnowBitmap(decoded);
	}

	public final byte[] toJpeg(IDnowBitmap bitmap, int quality) {
		if (bitmap == null || bitmap.getBitmap() == null) {
			// A missing bitmap gives a two-byte zero array, not null.
			return new byte[]{0, 0};
		}
		Bitmap source = bitmap.getBitmap();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		return byteArray;
	}
}
