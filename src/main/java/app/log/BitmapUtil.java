/*
 * Loads drawable resources as bitmaps and renders single-line text into bitmaps, substituting a
 * 1×1 dark gray bitmap when the context is null, decoding returns null, or the text is null or
 * empty. The text path builds its paint with createTextPaint and sizes the bitmap from that same
 * paint, so the measured size matches what is drawn.
 */
package app.log;

import app.render.drawer.DrawerDefaults;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtil {

    /**
     * Both failure paths return the blank bitmap rather than null, so callers of this method never
     * need a null check.
     */
    public static Bitmap loadBitmap(Context context, int id) {
        Bitmap bitmap;
        if (context == null) {
            VrLogger.info("BitmapLoader", "getPicture context is empty.");
            return createBlankBitmap();
        }
        bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        if (bitmap == null) {
            return createBlankBitmap();
        }

        return bitmap;
    }

    /**
     * White bold 20-pixel text, centered on the x coordinate passed to drawText, with a half-black
     * shadow offset downward.
     */
    public static Paint createTextPaint() {
        Paint paint = new Paint();
        paint.setColor(DrawerDefaults.white.toArgb());
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(20.f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2.2857142857f, 0.f, 1.1428571428f, DrawerDefaults.halfBlack.toArgb());

        return paint;
    }

    public static Bitmap createBlankBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(DrawerDefaults.darkGray.toArgb());

        return bitmap;
    }

    public static Bitmap createTextBitmap(String text) {
        if (text == null || text.isEmpty()) {
            return createBlankBitmap();
        }
        final Paint paint = createTextPaint();
        final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Font metrics top is negative (above the baseline), so bottom minus top is the full line
        // height.
        final float height = fontMetricsInt.bottom - fontMetricsInt.top;
        final float width = paint.measureText(text);

        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // With CENTER alignment, x = width / 2 centers the text, and placing the baseline at -top
        // puts the tallest glyphs at row 0.
        canvas.drawText(text, width / 2.f, -fontMetricsInt.top, paint);
        canvas.save();

        return bitmap;
    }
}
