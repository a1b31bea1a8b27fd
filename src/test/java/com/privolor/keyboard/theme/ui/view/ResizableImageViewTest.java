/*
 * Checks how ResizableImageView measures with no aspect ratio set: the height follows the
 * drawable's proportions at the given width, and a drawable without intrinsic size still measures
 * at the exact width it is given.
 */
package com.privolor.keyboard.theme.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResizableImageViewTest {

    @Test
    public void withoutARatioTheHeightFollowsTheDrawableAndASizelessDrawableMeasuresAsAnImage() {
        ResizableImageView view = new ResizableImageView(RuntimeEnvironment.getApplication());
        // A 0:0 ratio means no ratio, so only the drawable decides the height.
        view.setAspectRatio(0, 0);
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The width is exact at 300 and the height unconstrained, so the view picks its own
        // height.
        view.measure(width, height);
        // Height is intrinsic height times the width over intrinsic width; for example a 200 by
        // 100 drawable at 300 wide gives 100 * 300 / 200 = 150.
        assertEquals(view.getDrawable().getIntrinsicHeight() * 300 / view.getDrawable().getIntrinsicWidth(),
                view.getMeasuredHeight());

        // a shape without a size has an intrinsic width of 0
        view.setImageDrawable(new ShapeDrawable());
        view.measure(width, height);
        // The test only requires that measuring finishes and keeps the exact width of 300.
        assertEquals(300, view.getMeasuredWidth());
    }
}
