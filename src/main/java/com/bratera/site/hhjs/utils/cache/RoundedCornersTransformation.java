/*
 * Glide bitmap transformation that redraws each loaded image with its corners rounded by a fixed
 * radius, keeping the source's width and height. transform delegates to roundBitmap, and getId
 * returns the class name as the key Glide uses to tell this transformation apart.
 */
package com.bratera.site.hhjs.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation{

    /**
     * Corner radius in pixels for both axes, applied unchanged whatever the bitmap size.
     */
    private float radius = 10f;

    public RoundedCornersTransformation(Context context) {
        super(context);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        final Paint paint = new Paint();
        // With CLAMP tiling the shader paints the source pixels themselves, so drawing the rounded
        // rectangle below fills it with the image.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // reuse a bitmap from the pool when one is available
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return bitmap;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so no scaling happens here.
        return roundBitmap(pool, toTransform);
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
