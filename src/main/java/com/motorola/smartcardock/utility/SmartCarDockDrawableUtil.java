/*
 * Turns a drawable, such as the icon of a picked shortcut, into a bitmap of a given size and
 * saves it as a PNG in this app's private files.
 */
package com.motorola.smartcardock.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;

public class SmartCarDockDrawableUtil {

    /**
     * Sizes the drawable to width by height; drawableToBitmap then draws it at that size.
     */
    public static Drawable getResizedDrawable(Drawable drawable, int width, int height) {
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * Draws the drawable into a new bitmap as large as its bounds.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-bounds.left, -bounds.top);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG to the private file; throws IOException when it cannot.
     */
    public static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap)
            throws IOException {
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write " + fileName);
            }
        } finally {
            out.close();
        }
    }
}
