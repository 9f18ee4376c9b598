/*
 * Draws one task cell at the fixed size taken from style.itemSize. Layers are drawn in order, each
 * over the last: a cyan fill when this is the adapter's selected item, the icon scaled to a
 * multiple of 4 and centered, a storage marker, a memory size label, a check mark, and the cached
 * label layout below the icon. Style, mode and adapter are shared with the owner.
 */
package com.talrino.JbakTaskMan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.View;

public final class TaskItemView extends View {

	private TaskEntry item;
	private ItemStyle style;
	private int mode;
	private AppAdapterBase adapter;

	public TaskItemView(Context context, TaskEntry taskItem, ItemStyle itemStyle, int modeIn, AppAdapterBase adapterBase) {
		super(context);
		this.bind(taskItem, itemStyle);
		this.mode = modeIn;
		this.adapter = adapterBase;
	}

	/**
	 * Only swaps the references; it does not request a redraw.
	 */
	public final void bind(TaskEntry ti, ItemStyle is) {
		item = ti;
		style = is;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		Rect bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
		Rect textRect = null;
		RectF iconBounds = null;

		super.onDraw(canvas);

		// selection
		boolean isSelected = false;
		{
			TaskEntry selItem = null;
			AppAdapterBase adapter2 = this.adapter;
			// An index of -1 or past the end means nothing is selected; the item match is by
			// identity.
			if (adapter2.selectedIndex >= 0 && adapter2.selectedIndex < adapter2.getCount())
				selItem = adapter2.items.get(adapter2.selectedIndex);
			
			isSelected = selItem == item;
		}
		if (isSelected) {
			canvas.drawColor(Color.CYAN);
		}

		// This is the cell size, not style.rowSize. It sets the text box bottom and the marker's
		// right edge.
		final Point rowSize = this.style.itemSize; 

		// The paint is shared by all views, so its color and size are reset before every draw.
		this.style.textPaint.setColor(this.style.textColor);
		this.style.textPaint.setTextSize(this.style.textSize);

		TextPaint paint = this.style.textPaint;

		int rowContentHeight = this.style.iconSize;
		// Quick-launch entries, those with flag 0x20 and package "ql:", use their own icon height.
		if ((item.flags & 0x20) > 0 && "ql:".equals(item.packageName)) {
			rowContentHeight = item.icon.getMinimumHeight();
		}

		int textVerticalOffset = rowContentHeight;
		textRect = new Rect(bounds.left, textVerticalOffset, bounds.right, rowSize.y);

		// draw the icon
		if (item.icon != null) {
			int width = bounds.width();
			float desiredWidth = width;
			float desiredHeight = rowContentHeight;

			float originalWidth = item.icon.getMinimumWidth();
			float originalHeight = item.icon.getMinimumHeight();

			if (originalWidth > 0 && originalHeight > 0) {

				{ // adjust to the icon size
					// Height is rounded down to a multiple of 4 and width follows the aspect
					// ratio: 50 becomes 48, and a 96 by 72 icon gets 64 wide. If the width passes
					// the view width, say 60, it is clamped to 60 and the height becomes 45.
					while (((int) desiredHeight) % 4 > 0)
						desiredHeight--;
					desiredWidth = desiredHeight * originalWidth / originalHeight;
					if (desiredWidth > width) {
						desiredWidth = width;
						while (((int) desiredWidth) % 4 > 0)
							desiredWidth--;
						desiredHeight = desiredWidth * originalHeight / originalWidth;
					}
				}

				// width / 2 is integer division, done before the float math.
				float left = width / 2 - desiredWidth / 2;
				iconBounds = new RectF(left, 0, width / 2 + desiredWidth / 2, desiredHeight);
				item.icon.setBounds((int) iconBounds.left, (int) iconBounds.top, (int) iconBounds.right, (int) iconBounds.bottom);
				item.icon.draw(canvas);
			}
		}

		// storage mark in the top right corner
		ItemStyle style = this.style;
		final int mode_ = this.mode;
		boolean showFlag = false;
		// Marker bits are separate from those hasFlag checks: mode 13 always shows the marker,
		// mode 2 needs bit 1, mode 11 needs bit 2, and modes 10 or 16 need bit 4.
		showFlag = mode_ == 13
				|| (mode_ == 2 && (style.flags & 1) > 0)
				|| (mode_ == 11 && (style.flags & 2) > 0)
				|| (mode_ == 16 && (style.flags & 4) > 0);
		showFlag = showFlag
				|| mode_ == 10 && (style.flags & 4) > 0;
		if (showFlag) {
			// Items with flag 32 get no marker. Otherwise sd-card (bit 1) takes precedence over
			// system (256), which takes precedence over phone.
			if (FlagUtils.hasFlag(item.flags, 32) == false) {
				Bitmap bitmap;
				if ((item.flags & 1) > 0)
					bitmap = style.sdCardIcon;
				else if (FlagUtils.hasFlag(item.flags, 256))
					bitmap = style.systemIcon;
				else
					bitmap = style.phoneIcon;

				Rect r1 = new Rect(rowSize.x - bitmap.getWidth(), 0, rowSize.x, bitmap.getHeight());
				canvas.drawBitmap(bitmap, null, r1, null);
			}
		}

		// memory size label under the icon
		if (iconBounds != null && item.component != null && this.style.hasFlag(this.mode)) {

			// memorySize is in bytes; zero or negative hides it.
			if (item.memorySize > 0) {
				paint.setTextAlign(Paint.Align.LEFT);
				String taskSize = CommonButton.formatSize(item.memorySize);

				// The box is the text width plus 4 px, clamped to the view's right edge.
				float max = bounds.left + paint.measureText(taskSize) + 4;
				if (max > bounds.right)
					max = bounds.right;
				// The box is one textSize tall, with its bottom on the icon's bottom.
				RectF r1 = new RectF(bounds.left, iconBounds.bottom - this.style.textSize, max, iconBounds.bottom);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setARGB(200, 200, 200, 200);
				canvas.drawRoundRect(r1, 3, 3, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.BLACK);
				// The baseline is the box top minus ascent, so the top of the text meets the top
				// of the box.
				canvas.drawText(taskSize, r1.left + 2, r1.top - paint.ascent(), paint);
				paint.setColor(this.style.foregroundColor);
			}
		}

		// checked mark
		if (FlagUtils.hasFlag(item.flags, 64)) {
			BitmapDrawable dw = style.getIcon(android.R.drawable.checkbox_on_background);
			if (dw != null && dw.getBitmap() != null) {
				dw.setBounds(0, 0, dw.getBitmap().getWidth(), dw.getBitmap().getHeight());
				dw.draw(canvas);
			}
		}

		// The label layout is measured once per item and cached in item.labelMeasure; a text width change
		// is not picked up later.
		if (item.labelMeasure == null)
			item.labelMeasure = new LabelMeasure(item, textRect.width(), paint);
		canvas.translate(0, textRect.top);
		paint.setColor(0xaa222222);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Draws a dark translucent box behind the label; after the translate, the bounds and
		// layout are relative to the text top.
		canvas.drawRoundRect(item.labelMeasure.bounds, 5, 5, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffffffff);
		item.labelMeasure.layout.draw(canvas);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, so every view takes the style's item size.
		Point point = this.style.itemSize;
		setMeasuredDimension(point.x, point.y);
	}

}
