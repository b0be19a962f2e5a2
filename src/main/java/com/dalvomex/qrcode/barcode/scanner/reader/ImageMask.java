/*
 * ImageView that darkens everything outside a rectangle set by setMaskBounds, leaving a clear
 * window. onDraw paints four bands in the mask colour: full-width strips above and below, and side
 * strips between them, with each inner edge pulled inward by a twentieth of the rectangle's
 * height. Nothing is painted until right and bottom are both non-zero.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class ImageMask extends ImageView {
    int left = 0;
    int right = 0;
    int top = 0;
    int bottom = 0;
    private Context context;

    public ImageMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }//C'tor

    public void setMaskBounds(int l, int t, int r, int b){
        left = l;
        right = r;
        top = t;
        bottom = b;
    }

    @Override
    public void onDraw(Canvas c) {

        // Zero right or bottom means bounds have not been set yet.
        if(right != 0 && bottom != 0) {
            // With top 100 and bottom 500 this is 20, so the clear window runs vertically from 120
            // to 480.
            int cornerLineLength = (bottom - top) / 20;
            int maskColor = ContextCompat.getColor(context, R.color.mask_color);
            int width = c.getWidth();
            int height = c.getHeight();
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(maskColor);

            // Draw the mask around the square
            c.drawRect(0,           0,          width,              top+cornerLineLength,maskPaint);
            c.drawRect(0,           top+cornerLineLength, left+cornerLineLength,          bottom-cornerLineLength, maskPaint);
            c.drawRect(right-cornerLineLength,   top+cornerLineLength,   width,              bottom-cornerLineLength, maskPaint);
            c.drawRect(0,           bottom-cornerLineLength,  width,              height, maskPaint);
        }
    }
}
