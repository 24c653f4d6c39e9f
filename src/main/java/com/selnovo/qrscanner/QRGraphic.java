package com.selnovo.qrscanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Outline drawn over a QR code found in the camera preview, following the code as it moves.
 */
class QRGraphic extends GraphicOverlay.Graphic {

    private static final float STROKE_WIDTH = 4.0f;

    private final Paint rectPaint;
    private volatile Barcode barcode;

    QRGraphic(GraphicOverlay<QRGraphic> overlay) {
        super(overlay);
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * The last state of the code this graphic follows.
     */
    Barcode getBarcode() {
        return barcode;
    }

    /**
     * Takes the newest state of the code and redraws.
     */
    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode current = barcode;
        if (current == null) {
            return;
        }
        Rect box = current.getBoundingBox();
        RectF rect = new RectF(translateX(box.left), translateY(box.top),
                translateX(box.right), translateY(box.bottom));
        rect.sort();
        canvas.drawRect(rect, rectPaint);
    }
}
