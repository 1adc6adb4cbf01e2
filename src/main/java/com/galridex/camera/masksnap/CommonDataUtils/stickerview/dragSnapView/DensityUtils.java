package com.galridex.camera.masksnap.CommonDataUtils.stickerview.dragSnapView;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context,float dipValue)
    {
        return (int) (context.getResources().getDisplayMetrics().density * dipValue + 0.5F);
    }
}
