/*
 * Draws a circular progress ring. A full circle is drawn in the track colour, and an arc in the
 * progress colour is laid over it, starting at twelve o'clock and sweeping clockwise in proportion
 * to progress out of max. Colours, ring width, max and the other settings come from the
 * CustomProgressBar styleable attributes, with fallback defaults. setProgress clamps the value and
 * schedules a redraw. setMax only stores the new limit for the next draw.
 */
package com.qm.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.qm.library.R;

public class KmCircleProgressBar extends View {

    /**
     * 画笔对象
     */
    private Paint paint;

    /**
     * 圆环的颜色
     */
    private int roundColor;

    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    public int progress;
    /**
     * 是否显示中间的进度
     */
    private boolean textShow;

    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    /**
     * Attributes are read once here, and a single Paint is created for reuse by every onDraw; this
     * AttributeSet constructor is the only one.
     */
    public KmCircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // Any attribute missing from the XML falls back to the default passed to its getter: max
        // 100, ring width 5 px and text size 55 px, since getDimension returns the default as
        // given.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);

        // 获取自定义属性值
        max = typedArray.getInteger(R.styleable.CustomProgressBar_max, 100);
        roundColor = typedArray.getColor(R.styleable.CustomProgressBar_roundColor, Color.GRAY);
        roundProgressColor = typedArray.getColor(R.styleable.CustomProgressBar_roundProgressColor, Color.BLUE);
        textColor = typedArray.getColor(R.styleable.CustomProgressBar_textColor, Color.GREEN);
        textSize = typedArray.getDimension(R.styleable.CustomProgressBar_textSize, 55);
        roundWidth = typedArray.getDimension(R.styleable.CustomProgressBar_roundWidth, 5);
        textShow = typedArray.getBoolean(R.styleable.CustomProgressBar_textShow, true);
        // recycle hands the TypedArray back to the framework, so nothing may be read from it after
        // this line.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //圆心坐标
        float centre = (getWidth()) / 2;
        // 半径
        float radius = centre - roundWidth / 2;

        // 画出圆环
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        // Centre and radius come from the width alone, and the height is not used. The radius is
        // inset by half the stroke so the ring stays inside the bounds: width 200 with roundWidth
        // 10 gives centre 100 and radius 95, so the stroke covers 90 to 100 px from the centre.
        canvas.drawCircle(centre, centre, radius, paint);

        //画圆弧 ，画圆环的进度
        //用于定义的圆弧的形状和大小的界限
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);

        paint.setColor(roundProgressColor);

        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE);  //关键：把圆弧变成弧形
        // The same Paint is reconfigured for the arc, and the round cap gives both ends of the arc
        // rounded tips.
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The max > 0 check keeps the sweep from dividing by zero, so with max at zero or below
        // only the track is drawn. The sweep is in whole degrees starting at 270: progress 25 of
        // 100 gives 360*25/100 = 90, a quarter ring, and progress 33 gives 118 because the integer
        // division truncates.
        if (max > 0) {
            // 根据进度画圆弧
            canvas.drawArc(oval, 270, 360 * progress / max, false, paint);
        }
    }

    public void setMax(int max) {
        // Stores the limit without requesting a redraw or clamping the current progress again; the
        // new value takes effect on the next onDraw.
        this.max = max;
    }

    public void setProgress(int progress) {
        // Negative values throw. Values above max are clamped, so 150 with max 100 stores 100.
        if (progress < 0) {
            throw new IllegalArgumentException("进度progress不能小于0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate queues the redraw through the view's handler, so this can be called
            // off the UI thread.
            postInvalidate();
        }
    }

}
