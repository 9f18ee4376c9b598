/*
 * Lays out a task label as centered, wrapping text at a given width and records a tight box around
 * its widest line, so callers get both the layout to draw and its bounds.
 */
package com.talrino.JbakTaskMan;

import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class LabelMeasure {
	StaticLayout layout;
	RectF bounds;
	
	public LabelMeasure(TaskEntry te, int width, TextPaint t) {
		//внести сюда автоматическую установку шрифтов
		StaticLayout l = new StaticLayout(te.label, t, width, Layout.Alignment.ALIGN_CENTER, 0.85f, 0.0f, true);
		float w = 0;
		int loc;
		for(loc = l.getLineCount() - 1; loc >= 0; loc--) {
			float f = l.getLineWidth(loc);
			if(w < f) {
				w = f;
				continue;
			}
		}
		
		int h = l.getHeight();
		float w2 = width / 2;
		// With width 100, a widest line of 40 and a height of 20, the bounds are 29 to 71 across
		// and 0 to 22 down, with one pixel of padding per side.
		RectF r = new RectF(w2 - w / 2 - 1, 0, w2 + w / 2 + 1, h + 2);
		this.bounds = r;
		
		this.layout = l;
	}
}
