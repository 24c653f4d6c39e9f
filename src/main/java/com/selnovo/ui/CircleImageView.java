/*
 * ImageView that paints its drawable through a BitmapShader onto a circle. onDraw turns the
 * drawable into a bitmap, rebuilding it only when the drawable changes or a setter has cleared it.
 * It then builds a matrix that scales and centres the bitmap to cover the padded area, and draws
 * the largest circle that fits there. The three image setters clear the cached bitmap so the next
 * draw picks up the new image.
 */
package com.selnovo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image cropped to the largest circle that fits its content area,
 * scaled and centred as CENTER_CROP.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * The drawable the shader was built from; a new drawable rebuilds it.
     */
    private Drawable shaderSource;
    /**
     * Cached result of toBitmap; null means it must be rebuilt on the next draw.
     */
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // super is called directly to set the scale type.
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // Rebuilding only on change avoids turning the drawable into a bitmap again on every
        // frame.
        if (drawable != shaderSource || bitmap == null) {
            shaderSource = drawable;
            bitmap = toBitmap(drawable, width, height);
        }
        // toBitmap can give null, for example for a BitmapDrawable without a bitmap.
        if (bitmap == null) {
            return;
        }

        // CENTER_CROP: scale the bitmap to cover the content area, centred.
        float scale;
        float dx = 0;
        float dy = 0;
        // Compares the aspect ratios by cross-multiplying. For example, a 200x100 bitmap in a
        // 100x100 area is wider, so scale = 100/100 = 1 and dx = (100 - 200) / 2 = -50, which
        // crops 50 pixels from each side.
        if (bitmap.getWidth() * height > width * bitmap.getHeight()) {
            scale = height / (float) bitmap.getHeight();
            dx = (width - bitmap.getWidth() * scale) * 0.5f;
        } else {
            scale = width / (float) bitmap.getWidth();
            dy = (height - bitmap.getHeight() * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // The padding offset moves the image into the content area, matching the circle's centre
        // below.
        shaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);

        // Half the shorter side, so a 100x60 content area gets a radius of 30.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, bitmapPaint);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Cleared even when the drawable object is the same, so the image is rebuilt.
        bitmap = null;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = null;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = null;
        invalidate();
    }

    /**
     * The drawable's bitmap, or the drawable painted on a bitmap of its intrinsic size (the view's
     * size for drawables without one, such as colours).
     */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // A drawable with no intrinsic size takes the view's content size. For example, a colour
        // in a 100x100 area becomes a 100x100 bitmap.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return result;
    }
}
