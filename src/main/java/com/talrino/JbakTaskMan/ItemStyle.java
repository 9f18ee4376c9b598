/*
 * Gathers the drawing settings shared by task item views: text paint and size, theme colors, icon
 * size, cell sizes and three storage marker bitmaps. init computes these from the settings, the
 * theme and the display. Drawables decoded by resource id are cached for reuse, and hasFlag
 * decides, from the view mode and theme flags, whether the memory label is drawn. The constructor
 * decodes the bitmaps before calling init because init reads the phone icon's height.
 */
package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;

public final class ItemStyle {
	private HashMap<Integer, BitmapDrawable> iconCache = new HashMap<>();
	int flags = 0;
	TextPaint textPaint;
	float lineHeight;
	float textSize;
	int textColor;
	private int secondaryColor;
	int foregroundColor;
	Point rowSize;
	Point itemSize;
	int iconSize;
	Bitmap phoneIcon;
	Bitmap sdCardIcon;
	Bitmap systemIcon;
	
	private CActProcList activity;
	private ActivityManager activityManager;
	private BitmapDrawable defaultIcon = null;

	public ItemStyle(CActProcList activity) {
		phoneIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.phone16);
		sdCardIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sd_card16);
		systemIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sistem_stor);
		init(activity);
	}

	/**
	 * The cache is never evicted and depends on the activity set in init. Two calls with the same
	 * id return the same BitmapDrawable.
	 */
	final BitmapDrawable getIcon(int id) {
		Integer intId = id;

		BitmapDrawable drawable = iconCache.get(intId);
		if (drawable == null) {
			drawable = new BitmapDrawable(BitmapFactory.decodeResource(this.activity.getResources(), id));
			iconCache.put(intId, drawable);
		}

		return drawable;
	}

	final void init(CActProcList ap) {
		activity = ap;

		activityManager = (ActivityManager) ap.getSystemService(Context.ACTIVITY_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		display.getMetrics(displayMetrics);
		

		TextView dummy1 = new TextView(ap);
		flags = ap.settings.themeFlags;
		// An icon size setting of zero falls back to the app's own icon height.
		if (ap.settings.iconSize == 0) {
			iconSize = ap.getPackageManager().getApplicationIcon(ap.getApplicationInfo()).getMinimumHeight();
		} else {
			iconSize = ap.settings.iconSize;
		}
		float defaultFontSize = 11;
		{
			defaultFontSize = dummy1.getTextSize();
			textSize = ap.settings.fontSize;
			// A font size of zero means the default TextView size minus 3 px, so 14 becomes 11.
			if (textSize == 0)
				textSize = defaultFontSize - 3;
		}

		lineHeight = defaultFontSize;
		int metrics = displayMetrics.widthPixels;
		rowSize = new Point();
		// The row width is a quarter of the screen width less 12 px: a 480 px screen gives 117.
		rowSize.x = (metrics - 12) / 4;
		rowSize.y = (int) (lineHeight * 3);
		// The row height is the larger of three default lines and two phone icons plus 14. Lines
		// of 14 give 42, a 16 px icon gives 46, so 46 wins.
		int lineMultiplier = (phoneIcon.getHeight() * 2) + 14;
		if (lineMultiplier > rowSize.y)
			rowSize.y = lineMultiplier;

		// textSize is in pixels, as TaskItemView draws it.
		dummy1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textPaint = new TextPaint(dummy1.getPaint());
		textPaint.setAntiAlias(true);

		int[] attrArray = new int[] { android.R.attr.colorForeground, android.R.attr.textColorSecondary, android.R.attr.colorForeground };
		TypedArray typedArray = ap.getTheme().obtainStyledAttributes(attrArray);
		// colorForeground is read into both textColor and foregroundColor; a missing attribute
		// yields 0.
		textColor = typedArray.getColor(0, 0);
		secondaryColor = typedArray.getColor(1, 0);
		foregroundColor = typedArray.getColor(2, 0);
		typedArray.recycle();

		int width = iconSize;
		// Icons under 100 px get a third added to their width, so 48 gives 64.
		if (width < 100)
			width = iconSize + (iconSize/3);
		
		// icon height plus two text lines
		int height = iconSize;
		{
			TextPaint paint = textPaint;
			final float htext = paint.descent() - paint.ascent();
			// The int cast applies before doubling, so a line height of 13.5 adds 26, and a 48 px
			// icon then gives a 74 px cell.
			height += (int) htext * 2;
		}
		this.itemSize = new Point(width, height);
	}

	final boolean hasFlag(int mode_) {
		int flag = this.flags;

		// Mode 13 always shows the label. Mode 2 needs bit 8, mode 11 needs bit 0x10, and modes 10
		// or 16 need bit 0x20; any other mode returns false.
		if (mode_ == 13) {
			return true;
		} else if (mode_ == 2 && (flag & 8) > 0) {
			return true;
		} else if (mode_ == 11 && (flag & 0x10) > 0) {
			return true;
		} else if (mode_ == 10 && (flag & 0x20) > 0) {
			return true;
		}

		return (mode_ == 16 && (flag & 0x20) > 0);
	}
}
