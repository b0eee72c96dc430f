/*
 * Paints the image through a BitmapShader onto one circle. onDraw turns the current drawable into
 * a bitmap once and keeps it with its shader until a new image is set. Each draw then rebuilds the
 * centre-crop matrix for the current padded size, so a change of size needs no new bitmap.
 */
package com.tallania.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: draws its image centre-cropped into the largest circle that fits inside the
 * padding. Works with setImageResource/Drawable/Bitmap and Glide's into(..).
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * Bitmap behind the paint's shader; null means the shader is rebuilt on the next draw.
     */
    private Bitmap mBitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Dropping the cached bitmap makes the next onDraw build a shader from the new drawable.
        mBitmap = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (mBitmap == null) {
            mBitmap = toBitmap(drawable);
            if (mBitmap == null) {
                // With no bitmap the plain ImageView drawing is used, and since mBitmap stays null
                // the conversion is tried again on the next draw.
                super.onDraw(canvas);
                return;
            }
            mBitmapPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }

        // Centre crop: scale the bitmap to cover the area, then centre it.
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // Example: a 100 by 60 area and a 200 by 200 bitmap give scale max(0.5, 0.3) = 0.5, a 100
        // by 100 image, dx = left and dy = top - 20, so 20 is cropped at top and bottom.
        float scale = Math.max(width / bw, height / bh);
        float dx = left + (width - bw * scale) / 2f;
        float dy = top + (height - bh * scale) / 2f;
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx, dy);
        mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);

        // The diameter is the shorter side, 60 in that example.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(left + width / 2f, top + height / 2f, radius, mBitmapPaint);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Colours and drawables without a size become a 2 by 2 bitmap, which the shader then
            // scales up over the circle.
            if (drawable instanceof ColorDrawable || w <= 0 || h <= 0) {
                w = 2;
                h = 2;
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
