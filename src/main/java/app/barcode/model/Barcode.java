/*
 * Read-only accessor contract for one detected barcode's format, position, decoded text and value
 * type.
 */
package app.barcode.model;

import android.graphics.Point;
import android.graphics.Rect;

public interface Barcode {

    int getFormat();

    Point[] getCornerPoints();

    String getRawValue();

   int getValueType();

    Rect getBoundingBox();
}
