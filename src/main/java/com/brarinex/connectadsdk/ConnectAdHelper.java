package com.brarinex.connectadsdk;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Position codes accepted by getLayoutParams; -1 (custom) is the only negative one.
 */
public class ConnectAdHelper {
  public static final int POSITION_BOTTOM = 1;
  public static final int POSITION_BOTTOM_LEFT = 4;
  public static final int POSITION_BOTTOM_RIGHT = 5;
  public static final int POSITION_CENTER = 6;
  public static final int POSITION_CUSTOM = -1;
  public static final int POSITION_TOP = 0;
  public static final int POSITION_TOP_LEFT = 2;
  public static final int POSITION_TOP_RIGHT = 3;

  private static class Insets {
    int top = 0;
    int bottom = 0;
    int left = 0;
    int right = 0;
  }

  /**
   * Scales by the system display density, not that of a given Activity. For example, 50 dp at
   * density 2.0 gives 100.0 px.
   */
  public static float convertDpToPixel(float paramFloat) {
    return paramFloat * (Resources.getSystem().getDisplayMetrics()).density;
  }

  /**
   * Maps a position code to a FrameLayout gravity built from android.view.Gravity bits, e.g. 51 =
   * TOP (48) | LEFT (3). Custom shares top-left, so its margins count from that corner. Unknown
   * codes throw.
   */
  public static int getLayoutGravityForPositionCode(int paramInt) {
    switch (paramInt) {
      default:
        throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
      case POSITION_CUSTOM:
      case POSITION_TOP_LEFT:
        return 51;
      case POSITION_TOP:
        return 49;
      case POSITION_BOTTOM:
        return 81;
      case POSITION_TOP_RIGHT:
        return 53;
      case POSITION_BOTTOM_LEFT:
        return 83;
      case POSITION_BOTTOM_RIGHT:
        return 85;
      case POSITION_CENTER:
        return 17;
    }
  }

  /**
   * Returns full-width, wrap-height params anchored by the position code. Left, bottom and right
   * safe insets always become margins.
   */
  public static FrameLayout.LayoutParams getLayoutParams(int paramInt, Activity paramActivity) {
    FrameLayout.LayoutParams localLayoutParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    localLayoutParams.gravity = getLayoutGravityForPositionCode(paramInt);

    Insets localInsets = getSafeInsets(paramActivity);
    int i = (localInsets).left;
    int j = (localInsets).top;

    localLayoutParams.bottomMargin = (localInsets).bottom;
    localLayoutParams.rightMargin = (localInsets).right;

    if (paramInt == -1) {
      // Custom position: use the larger of the custom offset and the safe inset
      int customLeft = (int) convertDpToPixel(0);
      if (customLeft >= i) i = customLeft;
      int customTop = (int) convertDpToPixel(0);
      if (customTop >= j) j = customTop;
      localLayoutParams.leftMargin = i;
      localLayoutParams.topMargin = j;
      return localLayoutParams;
    }

    localLayoutParams.leftMargin = i;
    // Only top-anchored positions take the top inset; bottom and center ones do not.
    if (paramInt == 0 || paramInt == 2 || paramInt == 3)
      localLayoutParams.topMargin = j;
    return localLayoutParams;
  }

  private static Insets getSafeInsets(Activity paramActivity) {
    Insets localInsets = new Insets();
    // DisplayCutout needs API 28. Older devices, a missing window, a detached decor view or no
    // cutout all give zero insets.
    if (Build.VERSION.SDK_INT < 28) return localInsets;
    Window localWindow = paramActivity.getWindow();
    if (localWindow == null) return localInsets;
    WindowInsets localWindowInsets = localWindow.getDecorView().getRootWindowInsets();
    if (localWindowInsets == null) return localInsets;
    DisplayCutout localDisplayCutout = localWindowInsets.getDisplayCutout();
    if (localDisplayCutout == null) return localInsets;

    (localInsets).top = localDisplayCutout.getSafeInsetTop();
    (localInsets).left = localDisplayCutout.getSafeInsetLeft();
    (localInsets).bottom = localDisplayCutout.getSafeInsetBottom();
    (localInsets).right = localDisplayCutout.getSafeInsetRight();

    return localInsets;
  }
}
