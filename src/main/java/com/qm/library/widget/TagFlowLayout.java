package com.qm.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qm.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Places children left to right and wraps to a new line when a child, margins included, no longer
 * fits the content width. Children must carry MarginLayoutParams.
 */
public class TagFlowLayout extends ViewGroup {
    private static final String TAG = "TagFlowLayout";
    public static final int GRAVITY_LEFT = -1;
    public static final int GRAVITY_CENTER = 0;
    public static final int GRAVITY_RIGHT = 1;

    private int lineCount;


    protected List<List<View>> lines = new ArrayList<>();
    protected List<Integer> lineHeights = new ArrayList<>();
    protected List<Integer> lineWidths = new ArrayList<>();

    private int maxLine = 0;
    private boolean singleLine = false;
    private List<View> currentLine = new ArrayList<>();

    private int gravity; // The gravity of all lines: GRAVITY_LEFT, GRAVITY_CENTER or GRAVITY_RIGHT.

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);

        gravity = a.getInt(R.styleable.TagFlowLayout_gravity, GRAVITY_LEFT);
        singleLine = a.getBoolean(R.styleable.TagFlowLayout_singline, false);

        a.recycle();

    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }
    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);


    }


    public TagFlowLayout(Context context) {
        this(context, null);
    }

    /**
     * Max line of tag flow layout
     * @param maxLine max line count, 0 for no limit
     */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;

        requestLayout();
    }

    public int getLineCount() {
        return lineCount;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //This method for setting child view from parent view

        //Resolve width
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        //Resolve height
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //Record the width used of each line
        int lineWidthUsed = 0;
        //Remain height
        int lineheight = 0;

        int viewWidth = 0;

        int usefulHeight = 0;

        // Lines are counted from 1, so lineCount is 1 even with no children.
        int line = 1; //current line

        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // Once past maxLine, the remaining children are not measured. The child that opened
            // the extra line was measured, but its height is never added.
            if (line > maxLine && maxLine != 0) {
                break;
            }

            View child = this.getChildAt(i);


            // A GONE last child never reaches the end-of-loop flush below, so the open line's
            // totals are added here.
            if (child.getVisibility() == GONE) {
                if (i == childCount - 1) {
                    viewWidth = Math.max(lineWidthUsed, viewWidth);
                    usefulHeight += lineheight;
                }
                continue;
            }

            //Measure child size
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            //Calculate margin, height and width of child view
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            //If can't placed in this line,turn to next line
            if (lineWidthUsed + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                //line height change and line width change
                viewWidth = Math.max(viewWidth, lineWidthUsed);
                // Wrap case. For example, width 300 with padding 10 on each side leaves 280; 200
                // already used plus a 100-wide child is 300, which exceeds 280.
                usefulHeight += lineheight;
                // A single line keeps only the first line, as onLayout does.
                if (singleLine) {
                    break;
                }
                lineWidthUsed = childWidth;
                lineheight = childHeight;
                line++;

            } else {
                //able to place in one line add width to current line
                lineWidthUsed += childWidth;
                lineheight = Math.max(lineheight, childHeight);
            }

            //deal with last
            if ((line <= maxLine || maxLine == 0) && i == childCount - 1) {
                // Adds the final line's width and height. This is skipped when the last child
                // landed on a line beyond maxLine.
                viewWidth = Math.max(lineWidthUsed, viewWidth);
                usefulHeight += lineheight;
            }

        }

        //If width is dynamic set to width as viewWidth
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = viewWidth + getPaddingLeft() + getPaddingRight();
        }

        //Height dynamic then estimate height
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = usefulHeight + getPaddingTop() + getPaddingBottom();
        }

        //Set measured dimension
        setMeasuredDimension(widthSize, heightSize);
        // Can be maxLine + 1 when children were cut off, because line also counts the line that
        // was opened but not kept.
        lineCount = line;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int startLeft;
        int startTop = 0;

        // Layout wraps against the actual width, and margins count toward each line, just as in
        // onMeasure.
        int parentWidth = getWidth();

        //record default line height
        int lineHeightUsed = 0;

        //current line's used width
        int currentLineWidth = 0;
        // Rebuilt on every layout pass from the currently visible children.
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();

        currentLine.clear();

        int childCount = this.getChildCount();

        for (int j = 0; j < childCount; j++) {
            View child = this.getChildAt(j);

            if (child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

            //get each child view width, height
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            //Switch to next line
            if (currentLineWidth + params.leftMargin + params.rightMargin + cWidth > parentWidth - getPaddingLeft() - getPaddingRight()) {

                //Record each line's height
                lineHeights.add(lineHeightUsed);
                //record each row views
                lines.add(currentLine);
                //record each row width used
                lineWidths.add(currentLineWidth);

                // If the first visible child alone is too wide, the line recorded just above is
                // empty with height 0, and it still counts toward maxLine.
                lineHeightUsed = cHeight + params.topMargin + params.bottomMargin;
                currentLineWidth = 0;

                // A new list rather than clear(), because the old list object is now stored in
                // lines.
                currentLine = new ArrayList<>();

                //only the first line is kept
                if (singleLine) {
                    // The overflowing child and every child after it get no layout() call.
                    break;
                }
            }
            currentLineWidth = currentLineWidth + params.leftMargin + params.rightMargin + cWidth;
            //Record each line's max height
            lineHeightUsed = Math.max(lineHeightUsed, cHeight + params.topMargin + params.bottomMargin);
            currentLine.add(child);
        }

        //The last line
        lineHeights.add(lineHeightUsed);
        lineWidths.add(currentLineWidth);
        lines.add(currentLine);

        startLeft = getPaddingLeft();
        startTop = getPaddingTop();

        int lineSum = lines.size();
        // Number of lines laid out: all of them when maxLine is 0, otherwise min(maxLine,
        // lines.size()).
        lineSum = maxLine == 0 ? lineSum : maxLine < lineSum ? maxLine : lineSum;

        for (int k = 0; k < lineSum; k++) {
            currentLine = lines.get(k);

            int lineHeight = lineHeights.get(k);
            int lineWidth = lineWidths.get(k);

            //Adjust left of each line depend on gravity
            switch (gravity) {
                case GRAVITY_LEFT:
                    startLeft = getPaddingLeft();
                    break;
                case GRAVITY_CENTER:
                    startLeft = (parentWidth - getPaddingLeft() - getPaddingRight() - lineWidth)/2 + getPaddingLeft();
                    break;
                case GRAVITY_RIGHT:
                    startLeft = parentWidth - lineWidth - getPaddingRight();
                    break;

            }

            for (int m = 0; m < currentLine.size(); m++) {
                View view = currentLine.get(m);

                if (view.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();

                int childLeft = startLeft + params.leftMargin;
                int childTop = startTop + params.topMargin;

                int childRight = childLeft + view.getMeasuredWidth();
                int childBottom = childTop + view.getMeasuredHeight();

                view.layout(childLeft, childTop, childRight, childBottom);

                startLeft += params.leftMargin + params.rightMargin + view.getMeasuredWidth();

            }

            // Lines stack by their recorded height, which includes vertical margins.
            startTop += lineHeight;
        }
    }



    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // MarginLayoutParams here make the casts in onMeasure and onLayout valid for children
        // inflated from XML.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
