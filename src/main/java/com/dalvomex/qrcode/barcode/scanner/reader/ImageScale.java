/*
 * ImageView that lets the user drag its bitmap with one finger and pinch-zoom it with two, by
 * editing a Matrix applied through ScaleType.MATRIX. attachActivity must be called after a
 * BitmapDrawable is set; it records the bitmap and its size and calls initImage, which places the
 * image and installs the touch listener. Each gesture starts from savedMatrix, copied on finger
 * down, and rebuilds matrix from that copy plus the gesture's total translation or scale, so steps
 * do not pile up. getmMatrix and getmBitmap give callers the current transform and bitmap.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageScale extends ImageView {
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private Activity mActivity;
    private Bitmap mBitmap = null;
    private float mMinScale = 0.05f, mMaxScale = 5;
    private DisplayMetrics mDm;
    //定义缩放,平移状态
    private int mode = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    //开始点,中点
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    //定义创建时候的宽高
    private int imageWidth = 0, imageHeight = 0;
    //两点之间距离寄存
    private float oldDist = 1f;
    /**
     * Reset to 0 at the start of each pinch so the first move is always applied.
     */
    private float lastScale;
    private float offsetX, offsetY;

    //C'tor
    public ImageScale(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //計算兩點之間中點的函數並回傳給點陣PointF參數
    private void pointMiddle(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Midpoint of the first two pointers, used as the zoom pivot.
        point.set(x / 2, y / 2);
    }
    //計算兩點之間距離函數
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between the first two pointers; fingers 30 px apart in x and 40 in y
        // give 50.
        return (float) Math.sqrt(x * x + y * y);
    }
    //回傳mBitmap給其他class使用
    public Bitmap getmBitmap(){
        return this.mBitmap;
    }
    //回傳目前的變換矩陣
    public Matrix getmMatrix(){
        return this.matrix;
    }

    //初始化函式
    public void initImage(){
        //獲取螢幕長度與寬度
        mDm = getContext().getResources().getDisplayMetrics();
        //設定為矩陣樣式變換，這是核心的一行。拖曳時候與縮放時候是這原理串成的。
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(mBitmap);
        //將圖片水平置中，垂直放在螢幕上方三分之一處
        this.offsetX = (mDm.widthPixels / 2 - mBitmap.getWidth() / 2);
        this.offsetY = (mDm.heightPixels / 3 - mBitmap.getHeight() / 2);
        matrix.postTranslate(this.offsetX, this.offsetY);
        setImageMatrix(matrix);


        //圖片點擊事件
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Action位元
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: //Primary Action Press Down Event
                        // Drag deltas are measured from startPoint and applied to this copy, not
                        // to the moving matrix.
                        savedMatrix.set(matrix);//CacheCurrent Position Transform
                        startPoint.set(event.getX(), event.getY());//CacheStart Point
                        mode = MODE_DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE: //Primary Action Moving Out Event
                        if (mode == MODE_DRAG) {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        } else if (mode == MODE_ZOOM) {
                            float newDist = spacing(event);
                            // Ignores pinches with the fingers within 10 px, where the ratio to
                            // oldDist would jump wildly.
                            if (newDist > 10f) {
                                float[] m = new float[9];
                                matrix.getValues(m);
                                // m[0] and m[4] are the x and y scale factors as last applied.
                                // Example: scale 0.5 on a 300 px wide image gives 150 px.
                                float currentXScaled = m[0] * imageWidth;
                                float currentYScaled = m[4] * imageHeight;

                                // Scale is relative to the distance at the second finger down: 200
                                // px growing to 300 px gives 1.5.
                                float scale = newDist / oldDist;
                                // Blocks further shrinking once either displayed side is under 200
                                // px: a 300 px image at scale 0.6 shows 180 px, so a scale below
                                // the previous one returns early, while a larger one still zooms
                                // in.
                                if(lastScale != 0f && scale < lastScale && (currentXScaled < 200f || currentYScaled < 200f)) {
                                    //Stop shrinking once the image is too small.
                                    return true;
                                }else{
                                    matrix.set(savedMatrix);
                                    scale = newDist / oldDist;
                                    lastScale = scale;
                                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP: //Secondary Action Lift Up Event
                        // Lifting either finger ends the gesture; the remaining finger does not
                        // drag until the next ACTION_DOWN.
                        mode = 0;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN: //Secondary Action Press Down Event
                        // Baseline distance for this pinch; savedMatrix and the pivot are taken
                        // only when the fingers are more than 10 px apart.
                        oldDist = spacing(event);
                        if (spacing(event) > 10f) {
                            savedMatrix.set(matrix);
                            pointMiddle(midPoint, event);
                            lastScale = 0f;
                            mode = MODE_ZOOM;
                        }
                        break;
                }//switch
                // Applied after every event, including ones that changed nothing.
                setImageMatrix(matrix); //Transform Image View
                return true;
            }//onTouch
        });//setOnTouchListener
    }

    //第一次attach時候，先拿到bitmap & 初始化
    public void attachActivity(Activity activity){
        mActivity = activity;
        // Requires a BitmapDrawable; with no drawable, neither the layout nor the touch listener
        // is set up.
        BitmapDrawable bmpDraw = (BitmapDrawable)getDrawable();
        if(bmpDraw != null){
            mBitmap = bmpDraw.getBitmap();
            imageWidth = mBitmap.getWidth();
            imageHeight = mBitmap.getHeight();
            initImage();
        }//if
    }//attachActivity


}
