package com.qualera.gen;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * position is the page offset from centre in page widths, with -1..1 on or next to the screen.
 */
public class ZoomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
            // Shrinks pages near centre down to at least 0.85; |position| 0.1 gives 0.9.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Pulls the shrunk page back toward centre, less half the vertical margin.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between 0.85 and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            /* Fade the page relative to its size. */
            float scaleRange = 1.0f - 0.85f;
            float scaleAboveMin = scaleFactor - 0.85f;
            // Maps scale 0.85..1 to alpha 0.5..1; scale 0.9 gives (0.05/0.15)*0.5+0.5 ≈ 0.67.
            view.setAlpha((scaleAboveMin / scaleRange) * 0.5f + 0.5f);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
