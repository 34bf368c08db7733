/*
 * Bitmap helpers for reshaping, sizing, compressing and encoding images, plus Glide loaders for
 * ImageViews. The size helpers behave differently. scaleToMax shrinks proportionally and may
 * return its input, while resizeBitmap always builds a new bitmap stretched to the exact size.
 * compressBitmap lowers JPEG quality until the encoding is about 500 KB, decodes it back, and also
 * writes it to test.png through DeviceUtils.saveBitmap. toCircle makes round avatars, and
 * toDataUri builds the string that uploads send.
 */
package com.bratera.site.hhjs.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.utils.cache.RoundedCornersTransformation;
import com.bratera.site.util.DialogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * 转换成圆形
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        //获取图片的宽高
        final int width = bitmap.getWidth();
        // The circle's diameter is the shorter side, and it sits at the top-left of an output the
        // same size as the source. A 300x200 source gives a 200 px circle in a 300x200 bitmap,
        // with the rest transparent. The whole source is stretched into that square, so its aspect
        // ratio is not kept.
        final int height = bitmap.getHeight();
        //如果图片的宽度小于高度的话,以宽度为标准,反之,以高度为标准

        final int size = width < height ? width : height;

        //创建一个与原图同宽高的图片
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //创建一个画布对象
        Canvas canvas = new Canvas(output);
        //创建一个画笔
        Paint paint = new Paint();
        //开启抗锯齿
        paint.setAntiAlias(true);
        //创建一个带有宽高的矩形
        RectF rectF = new RectF(0, 0, size, size);
        //绘制圆角矩形
        canvas.drawRoundRect(rectF, size / 2, size / 2, paint);
        //设置画笔模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //绘制图片
        canvas.drawBitmap(bitmap, null, rectF, paint);

        return output;
    }

    /**
     * 按最大尺寸等比缩放
     *
     * @param sourceBitmap  sourceBitmap
     * @param maxSize 最大尺寸
     * @return Bitmap
     */
    public static Bitmap scaleToMax(Bitmap sourceBitmap, int maxSize) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        if (width > maxSize || height > maxSize) {
            float scaleX = (float) maxSize / width;
            float scaleY = (float) maxSize / height;

            // 取得图片缩放操作的关联类
            Matrix matrix = new Matrix();
            // The smaller factor is used so both sides fit: 1280x960 with maxSize 640 gives 0.5
            // and 0.667, so 0.5 and a 640x480 result. Within the limit, the same object is
            // returned rather than a copy.
            if (scaleY > scaleX) {
                matrix.postScale(scaleX, scaleX);
            } else {
                matrix.postScale(scaleY, scaleY);
            }
            return Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
        }
        return sourceBitmap;
    }

    /**
     * 重定义图片的大小
     *
     * @param bmp       source bitmap
     * @param newWidth  width
     * @param newHeight height
     * @return result bitmap
     */
    public static Bitmap resizeBitmap(Bitmap bmp, int newWidth, int newHeight) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // The axes scale independently: 1000x500 resized to 640x640 uses 0.64 and 1.28, which
        // distorts the image.
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
    }

    /**
     * 转换成dataUri
     *
     * @param imageData 图片的byte[]数据
     * @param ext       图片格式
     * @return dataUri
     */
    public static String toDataUri(byte[] imageData, String ext) {
        // Base64.DEFAULT breaks the encoded text into lines.
        return "data:image/" + ext + ";base64," + Base64.encodeToString(imageData, 0, imageData.length, Base64.DEFAULT);
    }

    /**
     * 加载用户头像
     */
    public static void loadAvatar(Context context, final ImageView imageView, String data) {
        if (DialogUtils.isEmpty(data)) {
            imageView.setImageResource(R.mipmap.img_user_m);
        } else {
            // A fixed @196w suffix is added to the URL, and the loaded bitmap is made circular
            // before display.
            Glide.with(context)
                    .load(data + "@196w")
                    .asBitmap()
                    .into(new SimpleTarget() {

                        public void onBitmapReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            imageView.setImageBitmap(toCircle(resource));
                        }

                        @Override
                        public void onResourceReady(Object resource, GlideAnimation transition) {
                            // The raw SimpleTarget hands over an Object; asBitmap makes it a
                            // Bitmap, so the cast holds.
                            onBitmapReady((Bitmap) resource, transition);
                        }
                    });
        }
    }

    /**
     * 压缩bitmap到指定大小以下
     * 循环降低质量压缩，直至达到指定大小
     */
    public static Bitmap compressBitmap(Bitmap bmp) {
        int maxSize = 500;
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int qualityVal = 100;
        // Size is checked in whole KB by integer division, so anything below 513,024 bytes passes.
        // Quality drops by 10 at most ten times (100, 90, 80 and so on), stopping at 0.
        while (baos.toByteArray().length / 1024 > maxSize && qualityVal > 0) {
            baos.reset();//重置baos即清空baos
            qualityVal = qualityVal - 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, qualityVal, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        // Decoding the JPEG bytes gives a new bitmap, which is both saved to the fixed test.png
        // and returned.
        Bitmap bmprs = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));

        DeviceUtils.saveBitmap(bmprs);
        return bmprs;

    }
    /**
     * Centre-crops, caches both source and result on disk, rounds the corners, and shows
     * user_default until the image arrives.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)

                .transform(new RoundedCornersTransformation(context)).placeholder(R.mipmap.user_default).crossFade().into(imageView);
    }
    /**
     * 淡入效果 只需要调一次
     */
    static ViewPropertyAnimation.Animator fadeInAnimation = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View view) {
            // Alpha is set to 0 first, so each load fades in from invisible over 500 ms.
            view.setAlpha(0f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(500);
            fadeAnim.start();
        }
    };
    public static void loadImageWithFade(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .animate(fadeInAnimation)
                .into(imageView);
    }

}
