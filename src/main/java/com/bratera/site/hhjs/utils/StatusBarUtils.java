/*
 * setStatusBarColor first darkens the colour with blend, then applies it the way the running API
 * level allows; below API 19 it changes nothing.
 */
package com.bratera.site.hhjs.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarUtils {

    /**
     * Colours the status bar. alpha (0 to 255) is how much black is laid over the colour: 0 gives
     * the colour itself, so the bar matches a title bar of the same colour; 255 gives black.
     * From API 21 the window draws the bar; on API 19 and 20 the bar turns translucent and a
     * StatusBarView of its height is laid over the top of the window.
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        // E.g. colour (255, 128, 0) with alpha 64: keep is 1 - 64/255, about 0.749, giving (191,
        // 96, 0). The result is always opaque.
        int barColor = blend(color, alpha);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be off for the window's status bar colour to show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(barColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            StatusBarView barView = null;
            // Reuses a bar view left by an earlier call, so calling again only recolours it
            // instead of stacking views.
            for (int i = 0; i < decorView.getChildCount(); i++) {
                if (decorView.getChildAt(i) instanceof StatusBarView) {
                    barView = (StatusBarView) decorView.getChildAt(i);
                }
            }
            if (barView == null) {
                barView = new StatusBarView(activity);
                // Sized to the status bar and placed at the top of the decor view, under the
                // translucent bar.
                barView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
                decorView.addView(barView);
            }
            barView.setBackgroundColor(barColor);
        }
    }

    private static int blend(int color, int alpha) {
        float keep = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * keep + 0.5);
        int green = (int) (Color.green(color) * keep + 0.5);
        int blue = (int) (Color.blue(color) * keep + 0.5);
        return Color.rgb(red, green, blue);
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system dimension is missing, which leaves a bar view with no height.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
