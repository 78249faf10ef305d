/*
 * Callback that receives a first and a second image buffer together in one call.
 */
package app.idnow.support;

import de.valvidex.core.data.model.IDnowImageBuffer;

public interface SecurityFrameListener {
    void onSecurityFrameAvailable(IDnowImageBuffer firstFrame, IDnowImageBuffer secondFrame);
}
