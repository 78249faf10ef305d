/*
 * Composition-loaded listener that tints layers once the composition is ready. It resolves every
 * key path in the view. For each key path whose text contains layerName, it extracts the top-level
 * layer name from that text and colors it through LottieAnimationHelper.applyColorToLayer.
 */
package app.idnow.support;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.model.KeyPath;

public final class LottieTextLayerUpdater implements LottieOnCompositionLoadedListener {
    public final LottieAnimationView animationView;
    public final String layerName;
    public final int color;
    public LottieTextLayerUpdater(LottieAnimationView animationView, String layerName, int color) {
        this.animationView = animationView;
        this.layerName = layerName;
        this.color = color;
    }

    @Override
    public final void onCompositionLoaded(LottieComposition composition) {
        List<KeyPath> keyPaths = this.animationView.resolveKeyPath(new KeyPath("**"));

        for (int index = 0; index < keyPaths.size(); ++index) {
            String keyPathText = keyPaths.get(index).toString();
            // Matching is a substring test, so several nested key paths under one layer can each
            // reapply the color to that same layer.
            if (keyPathText.contains(layerName)) {
                String layer = "";
                // KeyPath.toString begins with "KeyPath{keys=[", which is 14 characters, so the
                // substring from index 14 up to the first comma is the first key. Texts of 15
                // characters or fewer are colored with an empty layer name.
                if (keyPathText.length() > 15) {
                    layer = keyPathText.substring(14, keyPathText.indexOf(","));
                }

                LottieAnimationHelper.applyColorToLayer(this.animationView, layer, this.color);
            }
        }

    }
}
