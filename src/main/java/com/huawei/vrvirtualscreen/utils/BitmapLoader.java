package com.huawei.vrvirtualscreen.utils;

import app.log.VrLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.huawei.vrvirtualscreen.gldrawer.base.DrawerConstants;

import java.util.Objects;

/**
 * bitmap loader
 *
 */
public class BitmapLoader {
    private static final String TAG = "BitmapLoader";

    private BitmapLoader() {
    }

    /**
     * get picture
     *
     * @param context context
     * @param resId resource id
     * @return bitmap
     */
    public static Bitmap getPicture(Context context, int resId) {
        if (Objects.isNull(context)) {
            VrLogger.info(TAG, "getPicture context is empty.");
            return getDefaultBitmap();
        }
        // decodeResource returns null when the id is not a decodable image; that case falls
        // through to the 1x1 placeholder below.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (!Objects.isNull(bitmap)) {
            return bitmap;
        }
        return getDefaultBitmap();
    }

    /**
     * Callers never receive null: every failure path returns this 1x1 bitmap filled with the
     * background color.
     */
    private static Bitmap getDefaultBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(DrawerConstants.BACKGROUND_COLOR.toArgb());
        return bitmap;
    }

    /**
     * get text bitmap
     *
     * @param content text content
     * @return bitmap
     */
    public static Bitmap getTextBitmap(String content) {
        if (Objects.isNull(content)) {
            return getDefaultBitmap();
        }
        Paint paint = getDefaultTextPaint();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Rect bounds = new Rect();
        // Bounds measure only the inked glyphs, so the width excludes side bearings and the shadow
        // offset.
        paint.getTextBounds(content, 0, content.length(), bounds);
        // Despite the names, widthRect is the line height (top to bottom) and heightRect is the
        // glyph width; they are passed to createBitmap in that order.
        int widthRect = fm.bottom - fm.top;
        int heightRect = bounds.width();
        // text without visible width cannot be turned into a bitmap
        if (heightRect <= 0) {
            return getDefaultBitmap();
        }
        Bitmap contentBitmap = Bitmap.createBitmap(heightRect, widthRect, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(contentBitmap);
        // Baseline at -ascent puts the tallest glyph tops at y = 0; descenders fit because height
        // spans top to bottom.
        canvas.drawText(content, 0, -fm.ascent, paint);
        canvas.save();
        return contentBitmap;
    }

    private static Paint getDefaultTextPaint() {
        Paint paint = new Paint();
        paint.setColor(DrawerConstants.TEXT_DEFAULT_COLOR.toArgb());
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(24.0f);
        paint.setShadowLayer(4.0f, 0.0f,
            2.0f, DrawerConstants.TEXT_DEFAULT_SHADOW_COLOR.toArgb());

        return paint;
    }
}
