/*
 * Scales ViewPager pages down by up to 20% as they move away from the centre. setupPager installs
 * the transformer with side padding and clipping turned off, so neighbouring pages stay visible.
 */
package app.helper;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    float scale = .8f;

    public void setupPager(ViewPager pager, int padding, int margin) {
        pager.setPageTransformer(false, this);
        pager.setPadding(padding, 0, padding, 0);
        pager.setPageMargin(margin);
        pager.setClipChildren(false);
        pager.setClipToPadding(false);
    }

    @Override
    public void transformPage(View view, float position) {
        float shrink = 1 - scale;
        float pageW = view.getWidth();
        float pageH = view.getHeight();
        // Positions less than 0.1 from centre snap to 0, and the rest are clamped to [-1, 1]. At
        // 0.5 the scale is 1 - 0.5 * 0.2 = 0.9, pivoting on the left edge; at -2 it is 0.8,
        // pivoting on the right edge.
        float itemPos = (int) (position * 10) == 0
                ? 0
                : position < -1 ? -1 : (position > 1 ? 1 : position);
        view.setPivotX(pageW * (itemPos < 0 ? 1 : 0));
        view.setPivotY(pageH * .5f);
        float scaleXY = 1 - Math.abs(itemPos) * shrink;
        view.setScaleX(scaleXY);
        view.setScaleY(scaleXY);
    }
}
