/*
 * Builds a tinted copy of a drawable resource whose colour changes while the view is pressed, and
 * sets it as a view's background. setStateBackground resolves the two colours and passes them,
 * with matching state arrays, to createTintedDrawable, which copies, wraps and mutates the
 * drawable before attaching the tint list.
 */
package com.bratera.site.hhjs.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

public class BackgroundUtils {

    private static Drawable createTintedDrawable(Drawable drawable, int[] colors,
                                                 int[][] states) {
        //创建颜色状态列表-状态和颜色值是对应的
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // Starting from a new instance and mutating it keeps the tint from reaching other users of
        // the same resource.
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState != null) {
            //根据常量状态创建一个新的Drawable
            drawable = constantState.newDrawable();
        }
        //包装这个Drawable。
        drawable = DrawableCompat.wrap(drawable);
        //创建一个mutable版本的drawable
        drawable = drawable.mutate();
        //设置着色列表
        DrawableCompat.setTintList(drawable, colorStateList);
        return drawable;
    }


    /**
     * 根据状态对drawable进行染色、
     * 对透明区域无效
     * <p>
     * * @param context
     * * @param view
     * * @param resIcon background drawable resId
     * * @param colorNormal 默认状态 color resId
     * * @param colorPressed 点击状态 color resId
     */
    public static void setStateBackground(Context context, View view, int resIcon, int colorNormal, int colorPressed) {
        Drawable drawable = ContextCompat.getDrawable(context, resIcon);
        // Colours and states pair by index. The empty state matches every state, so it must stay
        // after state_pressed, or the pressed colour would never apply.
        drawable = createTintedDrawable(drawable, new int[]{ContextCompat.getColor(context, colorPressed), ContextCompat.getColor(context, colorNormal)}, new int[][]{{android.R.attr.state_pressed}, new int[0]});
        //给view设置具有该颜色的drawable背景
        view.setBackgroundDrawable(drawable);
        view.setPadding(0, 0, 0, 0);
    }
}
