/*
 * Builds FrameLayout layout parameters for an ad view that spans the full width and wraps its
 * content. An integer ad position code selects the gravity, and the display cutout's safe insets
 * become margins. createLayoutParams first resolves the gravity, which rejects unknown codes, then
 * reads the insets from the window and applies them as margins.
 */
package com.brarinex.connectedshowcase;

import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class AdPositionHelper {
    private static class SafeInsets {
        int top = 0, bottom = 0, left = 0, right = 0;
    }

    /**
     * Scales by the system display density, so at density 2.0, 10dp gives 20px; callers cast the
     * result to int, which truncates.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    private static int gravityForPosition(int position) {
        // Codes -1 and 2 both map to top-left; any code outside -1..6, such as 7, throws.
        switch (position) {
            case -1:
            case 2:
                return Gravity.LEFT | Gravity.TOP;
            case 0:
                return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            case 1:
                return Gravity.CENTER | Gravity.BOTTOM;
            case 3:
                return Gravity.RIGHT | Gravity.TOP;
            case 4:
                return Gravity.LEFT | Gravity.BOTTOM;
            case 5:
                return Gravity.RIGHT | Gravity.BOTTOM;
            case 6:
                return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            default:
                throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }
    }

    public static FrameLayout.LayoutParams createLayoutParams(int adPosition, Window window) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.gravity = gravityForPosition(adPosition);

        SafeInsets insets = getSafeInsets(window);
        int left = insets.left;
        int top = insets.top;
        int bottom = insets.bottom;
        int right = insets.right;

        // Bottom and right insets apply for every position, but a top margin is set only for codes
        // -1, 0, 2 and 3.
        params.bottomMargin = bottom;
        params.rightMargin = right;
        if (adPosition == -1) {
            // With padding 0, dpToPx yields 0, so each margin becomes the larger of zero and the
            // inset: a left inset of 80px gives a left margin of 80px.
            int padding = 0;
            int modifiedLeft = (int) dpToPx(padding);
            if (modifiedLeft < left) {
                modifiedLeft = left;
            }
            int modifiedTop = (int) dpToPx(padding);
            if (modifiedTop < top) {
                modifiedTop = top;
            }
            params.leftMargin = modifiedLeft;
            params.topMargin = modifiedTop;
        } else {
            params.leftMargin = left;
            if (adPosition == 0 || adPosition == 2 || adPosition == 3) {
                params.topMargin = top;
            }
        }

        return params;
    }

    // Safe insets of the display cutout; all zero below API 28 or when unavailable.
    private static SafeInsets getSafeInsets(Window window) {
        SafeInsets result = new SafeInsets();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return result;
        if (window == null) return result;
        // getRootWindowInsets returns null while the decor view is not attached, so a window that
        // is not yet shown yields zero insets.
        View decorView = window.getDecorView();
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) return result;
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) return result;

        result.top = displayCutout.getSafeInsetTop();
        result.left = displayCutout.getSafeInsetLeft();
        result.bottom = displayCutout.getSafeInsetBottom();
        result.right = displayCutout.getSafeInsetRight();

        return result;
    }
}
