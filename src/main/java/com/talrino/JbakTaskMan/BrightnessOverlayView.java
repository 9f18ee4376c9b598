/*
 * Overlay view group that lays out no children and draws only what the base class draws. Its paint
 * is set up for antialiased red text at size 10.
 */
package com.talrino.JbakTaskMan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;

final class BrightnessOverlayView extends ViewGroup {
    private Paint paint = new Paint();
    
    public BrightnessOverlayView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setTextSize(10.0f);
        paint.setARGB(255, 255, 0, 0);
    }
    
    @Override
    protected final void onDraw(Canvas canvas){
        super.onDraw(canvas);
    }
    
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom){
        
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event){
        // Returning true for every event claims the whole gesture, so touches on it do not reach
        // views beneath.
        return true;
    }
}
