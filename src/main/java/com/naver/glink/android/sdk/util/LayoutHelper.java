/*
 * Static helpers for view layout in pixels. The dp converters scale by the display metrics of
 * ActivityUtils' context and return 0 when there is none. setSize and setMargins overwrite
 * existing layout params through pickSize, which treats MATCH_PARENT and WRAP_CONTENT as "keep the
 * current value". createSpacer builds on setSize.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.glink.android.sdk.ActivityUtils;
import com.naver.glink.android.sdk.R;

import java.util.List;

public class LayoutHelper {
    public static int dpToPx(float dp) {
        Context context = ActivityUtils.getContext();
        if (context == null) {
            return 0;
        }

        // The result is truncated, not rounded: 1.5 dp at a density of 3 gives 4.5, which becomes
        // 4.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Chooses landDp or portraitDp from the current orientation before converting.
     */
    public static int dpToPxAdaptive(float landDp, float portraitDp) {
        Context context = ActivityUtils.getContext();
        if (context == null) {
            return 0;
        }
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, ActivityUtils.isLandscape() ? landDp : portraitDp, context.getResources()
                        .getDisplayMetrics());
    }

    /**
     * The view must already have layout params; each requested side is written unless it is one of
     * the keep markers.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = pickSize(width, params.width);
        params.height = pickSize(height, params.height);
        view.setLayoutParams(params);
    }

    // MATCH_PARENT or WRAP_CONTENT keeps the current value
    static int pickSize(int requested, int current) {
        return requested == ViewGroup.LayoutParams.MATCH_PARENT ||
                requested == ViewGroup.LayoutParams.WRAP_CONTENT ? current : requested;
    }

    /**
     * Only LinearLayout and RelativeLayout params are updated; views with any other params are
     * left unchanged.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            layoutParams.setMargins(pickSize(left, layoutParams.leftMargin),
                    pickSize(top, layoutParams.topMargin),
                    pickSize(right, layoutParams.rightMargin),
                    pickSize(bottom, layoutParams.bottomMargin));
            view.setLayoutParams(layoutParams);

        } else if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            layoutParams.setMargins(pickSize(left, layoutParams.leftMargin),
                    pickSize(top, layoutParams.topMargin),
                    pickSize(right, layoutParams.rightMargin),
                    pickSize(bottom, layoutParams.bottomMargin));
            view.setLayoutParams(layoutParams);

        }
    }

    /**
     * A rule value of -1 is RelativeLayout.TRUE; the view's params must be RelativeLayout params,
     * or the cast throws.
     */
    public static void addRules(View view, List<Integer> rules) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        for (Integer rule : rules) {
            params.addRule(rule, -1);
        }
        view.setLayoutParams(params);
    }

    public static View createSpacer(Context context, ViewGroup parent, int height, @DrawableRes int drawable) {
        // The parent is used only to build the layout params, so the spacer is not attached; the
        // caller adds it.
        View spacer = LayoutInflater.from(context).inflate(R.layout.item_empty_space, parent, false);
        setSize(spacer, ViewGroup.LayoutParams.MATCH_PARENT, height);
        spacer.setBackgroundResource(drawable);
        return spacer;
    }
}
