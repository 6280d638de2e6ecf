/*
 * Row of ScoreDot children used as a rating bar. setInfo creates the dots and sets their images.
 * onLayout spaces them evenly across the width and centres them vertically. When clicks are
 * enabled, clicking a dot makes its one-based position the current index and repaints the dots up
 * to it as focused. Layout does nothing until setInfo has supplied both drawables and a positive
 * count.
 */
package com.dorbelor.pm.views.component.score;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ScoreLayout extends ViewGroup implements View.OnClickListener{

    private int mDotSize;
    private Drawable mFocus;
    private Drawable mUnfocus;
    private Drawable mHalffocus;
    private int mDotCount;
    private int mCurrIndex;
    private int mWidth;
    private int mHeight;
    private boolean enable = true;
    /**
     * Top edge shared by every dot, recomputed on each layout pass.
     */
    int offsetY;
    public ScoreLayout(Context context) {
        super(context);
    }

    public ScoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfo(int unFocusRes, int focusRes, int total) {
        this.mDotCount = total;
        this.mFocus = getResources().getDrawable(focusRes);
        this.mUnfocus = getResources().getDrawable(unFocusRes);
        // Dot size defaults to the focused drawable's intrinsic width; setDotSize can override it
        // afterwards.
        mDotSize = mFocus.getIntrinsicWidth();
        for (int i = 0; i < total; i++) {
            ScoreDot dot = new ScoreDot(getContext());
            dot.setImageDrawable(mUnfocus);
            dot.mIndex = i;
            dot.setOnClickListener(this);
            addView(dot);
        }
        requestLayout();
    }
    public void setInfo(int unFocusRes, int focusRes, int halffocusRes,int total, double score) {
        this.mDotCount = total;
        this.mFocus = getResources().getDrawable(focusRes);
        this.mUnfocus = getResources().getDrawable(unFocusRes);
        this.mHalffocus = getResources().getDrawable(halffocusRes);
        mDotSize = mFocus.getIntrinsicWidth();
        for (int i = 0; i < total; i++) {
            ScoreDot dot = new ScoreDot(getContext());
            // Example with score 3.5 of 5: dots 0 to 2 are focused, and dot 3 gets the half image
            // because 3.5 % 1 is 0.5. Dot 4 is unfocused. With score 3.0, dot 3 is unfocused
            // instead.
            if(i < (int)score){
                dot.setImageDrawable(mFocus);
            }else if(i == (int)score){
                if(score % 1 != 0){
                    dot.setImageDrawable(mHalffocus);
                }else{
                    dot.setImageDrawable(mUnfocus);
                }
            }else{
                dot.setImageDrawable(mUnfocus);
            }
            dot.mIndex = i;
            dot.setOnClickListener(this);
            addView(dot);
        }
        requestLayout();
    }
    public void setDotSize(int size) {
        this.mDotSize = size;
        requestLayout();
    }


    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The size is recorded before the early return, so it is kept even when no dots exist yet.
        mWidth = getWidth();
        mHeight = getHeight();
        if (mUnfocus == null || mFocus == null || mDotCount <= 0)
            return;
        int dotSize = mDotSize;
        if (dotSize < mHeight) {
            // Dots smaller than the height are centred vertically. Otherwise they shrink to the
            // height for this layout pass, and offsetY is 0.
            offsetY = (mHeight - dotSize) >> 1;
        } else {
            dotSize = mHeight;
            offsetY = 0;
        }
        int width = mWidth;
        // 实际白点所占长度
        int realWidth = dotSize * mDotCount;
        // 空白长度分成点数+1份
        int dis = (width - realWidth) / (mDotCount + 1);
        // 第一个白点的偏移值
        int offset = dis;
        int childcount = getChildCount();
        for (int i = 0; i < childcount; i++) {
            View view = getChildAt(i);
            view.layout(offset, offsetY, offset + dotSize, offsetY + dotSize);
            offset += dotSize + dis;
        }
    }

    public void setCurrIndex(int index) {
        // Accepts 0 up to the child count: 0 clears every dot, the count fills them all, and other
        // values are ignored. Only the full and empty images are used, so a half image set by
        // setInfo is replaced.
        if (index >= 0 && index <= getChildCount()) {
            mCurrIndex = index;
            for (int i = 0; i < getChildCount(); i++) {
                ScoreDot view = (ScoreDot) getChildAt(i);
                if (i < index) {
                    view.setImageDrawable(mFocus);
                } else {
                    view.setImageDrawable(mUnfocus);
                }
            }
        }
    }

    /**
     * Returns 0 until a click or a setCurrIndex call; the score passed to setInfo does not set it.
     */
    public int getCurrIndex() {
        return mCurrIndex;
    }

    public void onClick(View v) {
        if (enable && v instanceof ScoreDot) {
            // The index is one-based, so clicking the third dot (mIndex 2) gives 3 and fills dots
            // 0 to 2.
            mCurrIndex = ((ScoreDot) v).mIndex + 1;
            setCurrIndex(mCurrIndex);
        }
    }

    public void setClickEnabled(boolean enable) {
        this.enable = enable;
    }
}
