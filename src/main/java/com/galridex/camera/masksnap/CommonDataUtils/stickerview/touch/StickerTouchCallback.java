package com.galridex.camera.masksnap.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/** Told about every touch on an unlocked photo (see {@link LockTouchListener}). */
public interface StickerTouchCallback {

    void onStickerTouch(View view, MotionEvent event);
}
