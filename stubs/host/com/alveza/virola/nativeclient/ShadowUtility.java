// Stand-in for the native Virola client's helpers behind Utility's native methods: call ids from
// their 32 hex digits, and the app's SVG assets rendered with AndroidSVG.
package com.alveza.virola.nativeclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.alveza.virola.callkit.Utility;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Utility.class)
public class ShadowUtility {
    @Implementation
    protected static UUID callIdFromHexString(String callIdString) {
        // Reads only characters 0 to 31, as two unsigned 16-digit hex halves giving the high and
        // low bits; a shorter string throws, and anything after them is ignored.
        return new UUID(Long.parseUnsignedLong(callIdString.substring(0, 16), 16),
                Long.parseUnsignedLong(callIdString.substring(16, 32), 16));
    }

    @Implementation
    protected static Bitmap loadSvgBitmap(String asset, int width, int height) {
        try (InputStream input = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            SVG svg = SVG.getFromInputStream(input);
            svg.setDocumentWidth(width);
            svg.setDocumentHeight(height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            throw new IllegalStateException("cannot render " + asset, e);
        }
    }
}
