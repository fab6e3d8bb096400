/*
 * Builds a faded copy of a drawable resource by drawing it with a translucent paint onto a new
 * bitmap.
 */
package com.lanraren.buschecker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Returns the drawable's image drawn at the given alpha (0 to 255).
     */
    public static Bitmap getFadedBitmap(Context context, int drawableID, int alpha) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableID);
        // The new bitmap is ARGB_8888 and the same size as the source, so it has an alpha channel;
        // the paint's alpha scales the source, e.g. 128 gives about half opacity.
        Bitmap faded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        new Canvas(faded).drawBitmap(source, 0, 0, paint);
        return faded;
    }
}
