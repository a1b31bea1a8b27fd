/*
 * ImageView that takes its width from the parent's measure spec and derives its height from a
 * fixed aspect ratio when one is set, otherwise from the drawable's intrinsic proportions. Each
 * measured size is reported to an optional listener. The ratio defaults to 240 by 175.
 * setAspectRatio does not request a new layout, so callers must do that for a new ratio to take
 * effect.
 */
package com.privolor.keyboard.theme.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {

    /**
     * Width and height parts of the ratio: 240 by 175 means the height is 175/240 of the width.
     */
    private int aspectWidth = 240;
    private int aspectHeight = 175;
    private OnSizeChangedListener sizeListener = null;

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A zero or negative value in either argument turns off ratio sizing, and onMeasure then falls
     * back to the drawable's own proportions, or to ImageView's measuring for a drawable without
     * an intrinsic size.
     */
    public void setAspectRatio(int aspectWidth, int aspectHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec's size whatever its mode. The height spec is ignored in the first two
        // branches, so the result can exceed a height limit set by the parent.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;

        if (aspectWidth > 0 && aspectHeight > 0) {
            float ratio = (float) aspectHeight / aspectWidth;
            // Float ratio, then truncation: a width of 1080 gives 1080 * 175 / 240 = 787.5, stored
            // as 787.
            height = (int) (width * ratio);
            Log.d("ResizableImage", "expected height = " + height + " width " + width + " mH " + getMeasuredHeight() + " mW " + getMeasuredWidth());
            setMeasuredDimension(width, height);
        } else if (getDrawable() != null && getDrawable().getIntrinsicWidth() > 0
                && getDrawable().getIntrinsicHeight() > 0) {
            // Multiplies before dividing so integer math keeps precision: width 1080 with a 400 by
            // 300 drawable gives 1080 * 300 / 400 = 810.
            height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            Log.d("ResizableImage", "drawable intrinsic height = " + height + " width " + width + " mH " + getMeasuredHeight() + " mW " + getMeasuredWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        if(sizeListener != null) {
            // Called on every measure pass, not only when the size changes, so the listener may
            // receive the same values repeatedly.
            sizeListener.onSizeChanged(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeListener = listener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h);
    }
}
