/*
 * Grid that, while its drag flag is set, handles touches itself and floats a bitmap copy of the
 * touched cell in a separate window. ACTION_DOWN records the pressed cell and its offsets,
 * snapshots the cell's drawing cache and adds the copy through the WindowManager. ACTION_MOVE
 * repositions the copy. Any other action clears the flag, records the position under the finger
 * and removes the copy. Both helpers do nothing when there is no drag window. While the flag is
 * clear, GridView handles the event.
 */
package com.talrino.JbakTaskMan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class QuickLaunchGridView extends GridView {

	private int pressedPosition, draggedPosition;
	private boolean dragging = false;
	private int dragOffsetX, dragOffsetY;
	private ImageView dragView;

	public QuickLaunchGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuickLaunchGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Hides and detaches the window, then clears its image so the view no longer holds the
	 * snapshot bitmap.
	 */
	private void removeDragView() {
		if (dragView != null) {
			dragView.setVisibility(GONE);
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
					.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
	}
	
	private void moveDragView(int x, int y) {
		if (dragView != null) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) dragView
					.getLayoutParams();
			lp.x = x;
			// Only y follows the finger, less the vertical offset, and the snapshot window is laid
			// out from the top.
			lp.y = y - dragOffsetY;
			WindowManager wm = (WindowManager) (getContext()
					.getSystemService(Context.WINDOW_SERVICE));
			wm.updateViewLayout(dragView, lp);
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (dragging) {
			final int action = ev.getAction();
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			
			if(action == MotionEvent.ACTION_DOWN) {
				dragging = true;
			}

			if (!dragging)
				return super.onTouchEvent(ev);

			switch (action) {
			case MotionEvent.ACTION_MOVE: {
				moveDragView(x, y);
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				pressedPosition = pointToPosition(x, y);
				if (pressedPosition != AdapterView.INVALID_POSITION) {

					// getChildAt counts only the visible children, so position 12 with first
					// visible position 8 is child 4.
					int fvp = pressedPosition - getFirstVisiblePosition();
					dragOffsetX = x - getChildAt(fvp).getLeft();
					// Subtracts the view's screen offset (rawX - x) from the touch offset inside
					// the cell: x 50, cell left 40 and rawX 150 give -90.
					dragOffsetX -= ((int) ev.getRawX() - x);
					dragOffsetY = y - getChildAt(fvp).getTop();
					dragOffsetY -= ((int) ev.getRawY() - y);

					removeDragView();
					
					// делаем превью вьюшки вместо вью по позиции
					View v = getChildAt(fvp);

					if (v != null) {
						v.setDrawingCacheEnabled(true);
						Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
						
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

						lp.gravity = Gravity.TOP;
						lp.x = 0;
						lp.y = y - dragOffsetY;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
						lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
						lp.format = PixelFormat.TRANSLUCENT;
						lp.windowAnimations = 0;
						Context context = getContext();
						ImageView iv = new ImageView(context);
						iv.setImageBitmap(b);
						WindowManager wm = (WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);
						wm.addView(iv, lp);
						dragView = iv;
					}
					// вот тут и покажем вью

					moveDragView(x, y);
				}
				break;
			}
			default: {
				dragging = false;
				draggedPosition = pointToPosition(x, y);
				
				int top = getFirstVisiblePosition();
				
				removeDragView();
				break;
			}
			}

			// Every event is consumed while dragging, so GridView's own scrolling and clicking do
			// not run.
			return true;
		}

		return super.onTouchEvent(ev);
	}

}
