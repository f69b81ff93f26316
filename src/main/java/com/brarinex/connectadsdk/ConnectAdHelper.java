/*
 * Builds FrameLayout layout parameters that place an ad view at one of several screen positions
 * while keeping it clear of a display cutout. getLayoutParams turns a position code into a gravity
 * through getLayoutGravityForPositionCode, reads the cutout's safe insets through getSafeInsets,
 * and applies those insets as margins. convertDpToPixel scales density-independent values by the
 * system display density.
 */
package com.brarinex.connectadsdk;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class ConnectAdHelper {
  /**
   * Position codes accepted by getLayoutGravityForPositionCode and getLayoutParams; any other
   * value makes them throw IllegalArgumentException.
   */
  public static final int POSITION_BOTTOM = 1;
  public static final int POSITION_BOTTOM_LEFT = 4;
  public static final int POSITION_BOTTOM_RIGHT = 5;
  public static final int POSITION_CENTER = 6;
  public static final int POSITION_CUSTOM = -1;
  public static final int POSITION_TOP = 0;
  public static final int POSITION_TOP_LEFT = 2;
  public static final int POSITION_TOP_RIGHT = 3;

  /**
   * Safe-area margins in pixels; all four stay zero when no cutout information is available.
   */
  private static class Insets {
    int top = 0;
    int bottom = 0;
    int left = 0;
    int right = 0;
  }

  /**
   * Multiplies by the system density, so 10 dp on a density-2.0 screen gives 20 pixels; callers
   * truncate the result with an int cast.
   */
  public static float convertDpToPixel(float dp) {
    return dp * Resources.getSystem().getDisplayMetrics().density;
  }

  /**
   * Maps a position code to a FrameLayout gravity. Custom shares top-left, so its margins count
   * from that corner. Unknown codes throw.
   */
  public static int getLayoutGravityForPositionCode(int position) {
    switch (position) {
      default:
        throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
      case POSITION_CUSTOM:
      case POSITION_TOP_LEFT:
        return Gravity.TOP | Gravity.LEFT;
      case POSITION_TOP:
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      case POSITION_BOTTOM:
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      case POSITION_TOP_RIGHT:
        return Gravity.TOP | Gravity.RIGHT;
      case POSITION_BOTTOM_LEFT:
        return Gravity.BOTTOM | Gravity.LEFT;
      case POSITION_BOTTOM_RIGHT:
        return Gravity.BOTTOM | Gravity.RIGHT;
      case POSITION_CENTER:
        return Gravity.CENTER;
    }
  }

  /**
   * Width always matches the parent and height wraps the content. Bottom, right and left margins
   * always take the cutout insets, while the top inset is applied only for the three top positions
   * and the custom position, so bottom and centered placements get no top margin.
   */
  public static FrameLayout.LayoutParams getLayoutParams(int position, Activity activity) {
    FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = getLayoutGravityForPositionCode(position);

    Insets insets = getSafeInsets(activity);
    int left = insets.left;
    int top = insets.top;

    params.bottomMargin = insets.bottom;
    params.rightMargin = insets.right;

    if (position == POSITION_CUSTOM) {
      // Custom position: use the larger of the custom offset and the safe inset
      int customLeft = (int) convertDpToPixel(0);
      if (customLeft >= left) left = customLeft;
      int customTop = (int) convertDpToPixel(0);
      if (customTop >= top) top = customTop;
      params.leftMargin = left;
      params.topMargin = top;
      return params;
    }

    params.leftMargin = left;
    if (position == POSITION_TOP || position == POSITION_TOP_LEFT || position == POSITION_TOP_RIGHT)
      params.topMargin = top;
    return params;
  }

  /**
   * Returns all-zero insets below API 28, where DisplayCutout does not exist, and also when the
   * window, its root insets or the cutout is null, for example before the decor view is attached.
   */
  private static Insets getSafeInsets(Activity activity) {
    Insets insets = new Insets();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return insets;
    Window window = activity.getWindow();
    if (window == null) return insets;
    WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
    if (windowInsets == null) return insets;
    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
    if (displayCutout == null) return insets;

    insets.top = displayCutout.getSafeInsetTop();
    insets.left = displayCutout.getSafeInsetLeft();
    insets.bottom = displayCutout.getSafeInsetBottom();
    insets.right = displayCutout.getSafeInsetRight();

    return insets;
  }
}
