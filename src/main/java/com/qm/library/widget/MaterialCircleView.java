/*
 * Spinner-style progress view that draws one stroked arc, which grows, shrinks and rotates on each
 * frame. onMeasure fixes the center and radius. onDraw advances the arc angles, the colour and the
 * rotation, then invalidates itself, so drawing repeats for as long as the view is drawn. With
 * gradient on, the stroke colour cycles through five phases; with it off, the colour stays at the
 * configured circle colour.
 */
package com.qm.library.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.qm.library.R;

public class MaterialCircleView extends View {


    /**
     * Circle paint
     */
    private Paint paint;

    /**
     * View width and height
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Center x and y
     */
    private int centerX;
    private int centerY;

    /**
     * Arc radius
     */
    private int arcRadius;

    /**
     * rotation at the center
     */
    private int rotateStep = 4;
    /**
     * rotation grows by rotateStep, 4 degrees, on each frame and is never reset.
     */
    private int rotation = 0;


    /**
     * Arc drawing variables to change always
     */
    private int arcOffset = 0;
    private int arcStart = 0;
    private int arcSweep = 120;

    /**
     * Color of each status and circle
     */
    private int red = 0;
    private int green = 0;
    private int blue = 255;

    int colorPhase = 0; //taken modulo 5 to pick the color phase
    /**
     * Each frame moves a channel by 2, so a full ramp from 0 to 255 takes 128 frames.
     */
    private int colorStep = 2;

    /**
     * User defined default color
     */
    private int circleColor;


    /**
     * Circle stroke width
     */
    private int circleWidth;
    /**
     * user define whether to set gradient effect
     */
    private boolean gradient;


    public MaterialCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = null;
        try {

            a = context.obtainStyledAttributes(attrs,
                    R.styleable.MaterialCircleView, 0, defStyle);
            // The attributes are read in try/finally so that the TypedArray is recycled even if a
            // lookup throws.
            setbGradient(a.getBoolean(
                    R.styleable.MaterialCircleView_bGradient, false));

            circleColor = a.getColor(
                    R.styleable.MaterialCircleView_circleColor, Color.parseColor("#ff7701"));
            // The fallback of 5 is already in pixels, not dp.
            circleWidth = a.getDimensionPixelSize(R.styleable.MaterialCircleView_circleWidth, 5);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        paint = new Paint();
        // In gradient mode the paint starts at pure blue, which is the first point of the cycle in
        // updateColor.
        if (isGradient()) {
            paint.setColor(Color.rgb(red, green, blue));
        } else {
            paint.setColor(circleColor);
        }
        paint.setAntiAlias(true);

        paint.setStrokeWidth(circleWidth);
        paint.setStyle(Paint.Style.STROKE);


        setBackgroundColor(getResources().getColor(
                android.R.color.transparent));


    }

    public MaterialCircleView(Context context) {
        this(context, null);

    }

    public MaterialCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // The radius uses only the width and leaves one stroke width of margin on each side. For
        // example, width 100 and stroke 5 give a radius of 45. The arc is centred vertically but
        // is not fitted to the height.
        arcRadius = (viewWidth - circleWidth * 2) / 2;

    }



    /**
     * Update color values
     */
    private void updateColor() {
        //Gradient effect determine
        if (isGradient()) {
            // Each phase moves channels by colorStep until one of them passes its limit, then
            // clamps it and advances colorPhase. Starting from (0,0,255), the colour goes blue,
            // cyan, magenta, red, green and back to blue, so phase 5 starts the cycle again.
            switch (colorPhase % 5) {
                case 0: //increse the g until 255
                    green += colorStep;

                    if (green > 255) {
                        green = 255;
                        colorPhase++;
                    }
                    break;
                case 1: //decrese the g until 0, increse the r until the 255
                    red += colorStep;
                    green -= colorStep;

                    if (red > 255) {
                        red = 255;
                        green = 0;
                        colorPhase++;
                    }
                    break;

                case 2: //decrese the b until 0
                    blue -= colorStep;

                    if (blue < 0) {
                        blue = 0;
                        colorPhase++;
                    }
                    break;
                case 3: //decrese the r until 0,increase G until to 255
                    red -= colorStep;
                    green += colorStep;

                    if (red < 0) {
                        red = 0;
                        green = 255;
                        colorPhase++;
                    }
                    break;
                case 4: //decrese the g until to 0, increse the b until to 255
                    green -= colorStep;
                    blue += colorStep;


                    if (green < 0) {
                        green = 0;
                        blue = 255;
                        colorPhase++;
                    }

                    break;
                default:
                    break;
            }
            // In gradient mode this runs on each frame and overwrites the paint colour. When
            // gradient is off, the paint keeps whatever colour it last had.
            paint.setColor(Color.rgb(red, green, blue));
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        //smooth the circle
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));



        //arc start and end animation
        if (arcStart == arcOffset) {
            // The sweep grows by 6 per frame while the start sits at the offset. From 120 it
            // reaches 282, and that same frame moves the start forward by 6 and trims the sweep
            // back to 276.
            arcSweep += 6;
        }


        // Once the start has left the offset, it keeps advancing 6 per frame while the sweep
        // shrinks by 6 until it is no longer above 20, bottoming out at 18.
        if (arcSweep >= 280 || arcStart > arcOffset) {
            arcStart += 6;
            if (arcSweep > 20)
                arcSweep -= 6;
        }

        // When the start passes offset + 280, which first happens at 282, the offset jumps to the
        // start and the sweep resets to 20. The next frame then begins a new growing phase from
        // that angle.
        if (arcStart > arcOffset + 280) {
            arcOffset = arcStart;
            arcStart = arcOffset;
            arcSweep = 20;
        }



        //centerX
        int cX = centerX;
        int cY = centerY;


        updateColor();

        // The canvas is rotated before drawing, so the arc angles are measured from the
        // accumulated rotation.
        canvas.rotate(rotation += rotateStep, cX, cY);

        RectF rectF = new RectF(cX - arcRadius, cY - arcRadius, cX + arcRadius, cY + arcRadius);
        canvas.drawArc(rectF, arcStart, arcSweep, false, paint);

        // Invalidating from onDraw schedules the next frame, which keeps the animation running
        // without a timer.
        invalidate();
    }



    /**
     * Return a px regarding to input dp
     */
    public static int dpToPx(float dp, Resources resources) {
        // applyDimension scales by display density and the cast truncates. For example, 3 dp at
        // density 1.5 gives 4.5, which becomes 4.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) pixels;
    }



    public boolean isGradient() {
        return gradient;
    }

    /**
     * This only stores the flag; the paint colour follows it from the next updateColor call on.
     */
    public void setbGradient(boolean gradient) {
        this.gradient = gradient;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

}
