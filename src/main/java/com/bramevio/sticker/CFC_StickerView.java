package com.bramevio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on a layer the size of the photo. It starts centred. In edit mode it draws a frame,
 * a delete handle on the top left corner and a scale-and-turn handle on the bottom right one; a
 * drag on the sticker moves it, a drag on the scale-and-turn handle scales and turns it about its
 * centre, and a tap on the delete handle asks for its removal. A touch outside the sticker is left
 * to the layers below.
 */
public class CFC_StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(CFC_StickerView stickerView);

        void onTop(CFC_StickerView stickerView);
    }

    private static final int NONE = 0, MOVE = 1, SCALE_TURN = 2;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private boolean mPlaced, mInEdit;
    private OperationListener mListener;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHandleRadius;
    private int mMode = NONE;
    private float mLastX, mLastY;

    public CFC_StickerView(Context context) {
        super(context);
        mHandleRadius = 14 * getResources().getDisplayMetrics().density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mFramePaint.setColor(Color.WHITE);
    }

    public void setStickerBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    /**
     * The sticker's corners on the view, clockwise from the top left.
     */
    private float[] corners() {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        mMatrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmap != null && !mPlaced) {
            mMatrix.setTranslate((w - mBitmap.getWidth()) / 2f, (h - mBitmap.getHeight()) / 2f);
            mPlaced = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        if (mInEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], mFramePaint);
            }
            mHandlePaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], mHandleRadius, mHandlePaint);
            mHandlePaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], mHandleRadius, mHandlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || !mPlaced) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                if (mInEdit && Math.hypot(x - c[0], y - c[1]) <= mHandleRadius) {
                    if (mListener != null) {
                        mListener.onDeleteClick();
                    }
                    return true;
                }
                if (mInEdit && Math.hypot(x - c[4], y - c[5]) <= mHandleRadius) {
                    mMode = SCALE_TURN;
                } else if (contains(x, y)) {
                    mMode = MOVE;
                    if (mListener != null) {
                        mListener.onTop(this);
                        if (!mInEdit) {
                            mListener.onEdit(this);
                        }
                    }
                } else {
                    return false;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MOVE) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                } else if (mMode == SCALE_TURN) {
                    float[] r = corners();
                    float cx = (r[0] + r[4]) / 2, cy = (r[1] + r[5]) / 2;
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(mLastX - cx, mLastY - cy));
                    double turn = Math.atan2(y - cy, x - cx) - Math.atan2(mLastY - cy, mLastX - cx);
                    mMatrix.postScale(scale, scale, cx, cy);
                    mMatrix.postRotate((float) Math.toDegrees(turn), cx, cy);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            default:
                mMode = NONE;
                return true;
        }
    }

    /**
     * Whether the view point lies on the sticker, turned and scaled as it is drawn.
     */
    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= mBitmap.getWidth() && p[1] <= mBitmap.getHeight();
    }
}
