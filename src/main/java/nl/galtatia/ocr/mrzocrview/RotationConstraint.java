/*
 * Empty marker annotation kept only in source and discarded by the compiler.
 */
package nl.galtatia.ocr.mrzocrview;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface RotationConstraint {
}
