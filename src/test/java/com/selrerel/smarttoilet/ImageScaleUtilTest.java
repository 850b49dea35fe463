/*
 * Checks ImageScaleUtil.centerSquareScaleBitmap. A larger image is scaled by its shorter side and
 * cropped to a centred square of the given edge. Small, null or zero-edge input comes back without
 * scaling.
 */
package com.selrerel.smarttoilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selrerel.smarttoilet.util.ImageScaleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScaleUtilTest {

    @Test
    public void cropsCentreSquareOfLargerImage() {
        // Thirds red, green, blue: scaled to 150x100, the centre 100 columns keep a quarter of each side.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Paint paint = new Paint();
            paint.setColor(colours[i]);
            canvas.drawRect(i * 100, 0, i * 100 + 100, 200, paint);
        }
        // The shorter side, 200, scales to 100, so the width of 300 becomes 150 and the crop keeps
        // columns 25 to 125; in the result, red covers 0–25, green 25–75 and blue 75–100.
        Bitmap square = ImageScaleUtil.centerSquareScaleBitmap(bitmap, 100);
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        assertEquals(Color.RED, square.getPixel(10, 50));
        assertEquals(Color.GREEN, square.getPixel(50, 50));
        assertEquals(Color.BLUE, square.getPixel(90, 50));
    }

    @Test
    public void keepsSmallImageAndRejectsBadInput() {
        Bitmap small = Bitmap.createBitmap(80, 200, Bitmap.Config.ARGB_8888);
        // A side of 80, under the edge of 100, returns the very same bitmap.
        assertSame(small, ImageScaleUtil.centerSquareScaleBitmap(small, 100));
        assertNull(ImageScaleUtil.centerSquareScaleBitmap(null, 100));
        // A zero edge gives null, as a null bitmap does.
        assertNull(ImageScaleUtil.centerSquareScaleBitmap(small, 0));
    }
}
