package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for android-image-cropper's CropImageView, which no registry serves. It shows the
 * bitmap with its crop window: with a fixed aspect ratio the largest window of that ratio, centred;
 * without one the whole bitmap. getCroppedImage returns that part at the bitmap's own resolution.
 */
public class CropImageView extends ImageView {

    private Bitmap mBitmap;
    private boolean mFixedAspectRatio;
    private int mAspectRatioX = 1, mAspectRatioY = 1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Rect r = cropRect();
        return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
    }

    /**
     * The crop window in bitmap pixels.
     */
    private Rect cropRect() {
        int w = mBitmap.getWidth(), h = mBitmap.getHeight();
        if (!mFixedAspectRatio) {
            return new Rect(0, 0, w, h);
        }
        int cw = w, ch = (int) ((long) w * mAspectRatioY / mAspectRatioX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * mAspectRatioX / mAspectRatioY);
        }
        return new Rect((w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            RectF window = new RectF(cropRect());
            getImageMatrix().mapRect(window);
            window.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(window, mPaint);
        }
    }
}
