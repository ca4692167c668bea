/*
 * Checks that AnimatedOverlay's TiledLayer draws the whole of a tile that is wider than it is tall
 * into the layer bitmap: all 256 by 128 pixels, not a square crop. LEGACY graphics mode makes
 * Robolectric record each canvas drawing as text, and the assertion reads that text.
 */
package com.jaldavia.app.maps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AnimatedOverlayTest {

    @Test
    public void aFrameDrawsTheWholeOfANonSquareTileIntoItsCell() throws Exception {
        AnimatedOverlay overlay = new AnimatedOverlay(RuntimeEnvironment.getApplication(), new OkHttpClient());
        AnimatedOverlay.TiledLayer layer = overlay.new TiledLayer(3, 5, 3, 5, 4);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The decoder only needs valid PNG bytes of that size, so the pixels are left blank.
        ImageIO.write(new BufferedImage(256, 128, BufferedImage.TYPE_INT_ARGB), "png", png);

        layer.decodeTile(3, 5, png.toByteArray());

        // Robolectric's legacy canvas records each drawing: the source is the tile's 256 x 128.
        assertTrue(shadowOf(layer.getBitmap()).getDescription().endsWith("taken from Rect(0, 0 - 256, 128)"));
        // Decoding this single tile completes the layer.
        assertTrue(layer.isComplete());
    }
}
