/*
 * Prepares a picked image and uploads it as a base64 data URI. uploadImagePath reads the EXIF
 * angle, then decodes and rotates the file; uploadFile decodes without rotating. Both pass the
 * bitmap to uploadBitmap, which resizes it by image type and shrinks it with
 * ImageUtils.compressBitmap. It then re-encodes the result as PNG, sends it with
 * CommandManagerMy.uploadFile, and returns the first URL in the response or an empty string.
 */
package com.bratera.site.hhjs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.entity.UrlEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class ImageUploadUtils {
    private static String boundary = UUID.randomUUID().toString();
    private static String twoHyphens = "--";
    private static String lineEnd = "\r\n";
    private static String multipartContentType = "multipart/form-data";

    //region 从图片路径修正方向
    public static int getExifRotation(String filePath) {
        // Only the three plain rotations map to an angle. Mirrored orientations, other values and
        // an unreadable file all give 0.
        int rotate_ang = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate_ang = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate_ang = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate_ang = 270;
                    break;

                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate_ang;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateAng) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateAng);
        Bitmap retBitmap = null;
        try {
            retBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // If createBitmap ran out of memory, the unrotated input is returned. The input is
        // recycled only when a different bitmap came back, and callers must not use it after that.
        if (retBitmap == null)
            retBitmap = bitmap;

        if (bitmap != retBitmap)
            bitmap.recycle();
        return retBitmap;
    }
    //endregion 从图片路径修正方向


    public static String uploadBitmap(Bitmap pickBitmap, String imgType, String ext) throws IOException {
        switch (imgType) {
            // For the upload, logo is renamed to userlogo and forced to 640x640, and wxqr is
            // forced to 300x300; neither keeps its aspect ratio. refund and comment only shrink to
            // fit 640, and other types keep their size.
            case "logo":
                imgType = "userlogo";
                pickBitmap = ImageUtils.resizeBitmap(pickBitmap, 640, 640);
                break;

            case "wxqr":
                pickBitmap = ImageUtils.resizeBitmap(pickBitmap, 300, 300);
                break;
            case "refund":
                pickBitmap = ImageUtils.scaleToMax(pickBitmap, 640);
                break;
            case "comment":
                pickBitmap = ImageUtils.scaleToMax(pickBitmap, 640);
                break;

            default:
                break;
        }

        pickBitmap = ImageUtils.compressBitmap(pickBitmap);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Always re-encoded as PNG; ext only labels the data URI.
        pickBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Recycles the bitmap that compressBitmap returned, not the one the caller passed in.
        pickBitmap.recycle();

        byte[] imgBytes = stream.toByteArray();
        stream.close();

        String dataUri = ImageUtils.toDataUri(imgBytes, ext);

        //上传图片
        UrlEntity res = CommandManagerMy.uploadFile(dataUri, imgType).getRes();
        // Returns an empty string when the response has no result or no URLs.
        return res != null && res.getUrl()!=null && res.getUrl().length >= 1 ? res.getUrl()[0] : "";
    }

    /**
     * 上传文件
     *
     * @param file 图片文件对象
     * @return urls
     */
    public static String uploadFile(File file, String imgType) {
        String urls = "";

        // A missing or undecodable file yields "" without any request.
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bmp == null) {
                return urls;
            }
            try {
                urls = uploadBitmap(bmp, imgType, "png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return urls;
    }
    /**
     * 上传图片路径
     * @param imgPath 图片路径
     */
    public static String uploadImagePath(String imgPath, String img_type) {
        String res = "";

        if (imgPath.isEmpty()) {
            return res;
        }
        //读取图片的旋转角度
        int angle = getExifRotation(imgPath);
        // 读取图片，并且旋转到正确的方向
        Bitmap theImage = BitmapFactory.decodeFile(imgPath);
        if (theImage == null) {
            return res;
        }
        // BitmapFactory does not apply EXIF orientation, so the angle read before decoding is
        // applied here. rotateBitmap may recycle theImage and return a new bitmap.
        theImage = rotateBitmap(theImage, angle);

        try {
            res = uploadBitmap(theImage, img_type, "png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }
}
