/*
 * Decodes an image file into a bitmap that is upright and fits a maximum size, using as little
 * memory as it can. getRotatedBitmap first reads only the picture's dimensions and picks a
 * power-of-two sample size from them. It then decodes at that size and rotates and scales the
 * result with one Matrix, while getExifRotation supplies the angle when the caller passes -1. Any
 * failure, out-of-memory included, gives null.
 */
package org.fenvedor.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import org.fenvedor.library.debug.DEBUG;

public final class IMG {
    private static final String TAG = "IMG";

    private IMG() {
    }

    /**
     * Decodes the picture at path no larger than maxWidth x maxHeight and turns it upright.
     * rotation is in degrees; -1 means "read it from the EXIF orientation". Returns null when the
     * file cannot be decoded, so callers can fall back to the original file.
     */
    public static Bitmap getRotatedBitmap(String path, int rotation, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }

            int degrees = rotation == -1 ? getExifRotation(path) : rotation;
            // a picture turned by 90 or 270 degrees swaps its width and height
            boolean swap = degrees % 180 != 0;
            int width = swap ? bounds.outHeight : bounds.outWidth;
            int height = swap ? bounds.outWidth : bounds.outHeight;

            int sample = 1;
            // Doubles the sample while halving once more would still leave a side at or above its
            // limit. Example: 4000x3000 with limits 1024x1024 stops at 2, since 4000/4 = 1000 and
            // 3000/4 = 750 are both below 1024.
            while (width / (sample * 2) >= maxWidth || height / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }

            Matrix matrix = new Matrix();
            if (degrees != 0) {
                matrix.postRotate(degrees);
            }
            int w = swap ? bitmap.getHeight() : bitmap.getWidth();
            int h = swap ? bitmap.getWidth() : bitmap.getHeight();
            // The sampled bitmap can still be too big: continuing the example, 2000x1500 gives
            // min(1024/2000, 1024/1500) = 0.512, so about 1024x768. The min with 1 means a small
            // picture is never enlarged.
            float scale = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
            if (scale < 1f) {
                matrix.postScale(scale, scale);
            }
            // With no rotation and no scaling, the decoded bitmap is returned as it is.
            if (matrix.isIdentity()) {
                return bitmap;
            }
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may hand back its source, and only a distinct copy lets the source be
            // recycled.
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        } catch (OutOfMemoryError e) {
            DEBUG.e(TAG, "out of memory decoding " + path);
        } catch (Exception e) {
            DEBUG.e(TAG, e);
        }
        return null;
    }

    private static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, unknown and mirrored orientations all count as no rotation, and so does
                // a file whose EXIF cannot be read.
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
