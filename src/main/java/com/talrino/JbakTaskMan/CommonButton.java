package com.talrino.JbakTaskMan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;

/**
 * Bottom button of the task list whose content depends on mode: 1 memory and battery, 2 apps, 3
 * free storage, 4 selection. The context must be a CActProcList, since the constructor reads its
 * itemStyle.
 */
public class CommonButton extends Button{
	private View.OnClickListener clickListener;
	int mode; //1 память, 2 приложения, 3 свободное место, 4 выбор
	private ActivityManager activityManager;
	private RunningTasksLongClickListener longClickListener;
	private ItemStyle settings;
	private TextPaint paint;
	int batteryLevel = 0;
	private String[] labels;
	private BatteryReceiver batteryReceiver;
	
	public CommonButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		clickListener = new ButtonClickListener(this);
		labels = new String[2];
		this.activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		settings = ((CActProcList)context).itemStyle;
		setOnClickListener(clickListener);
	}

	/**
	 * Uses binary units with a strict greater-than, so exactly 1024 bytes prints "1024.0 b" and 3
	 * MiB + 1 byte prints "3.0 Mb". Sizes of 0, 1 or negative skip formatting and print as an
	 * integer, for example "0 b".
	 */
	static String formatSize(long size)
	{
	    double value;
	    String suffix;

	    if (size > 0x40000000L)
	    {
	        suffix = "Gb";
	        value = size / 1073741824.0;
	    }
	    else if(size > 0x100000L)
	    {
	        suffix = "Mb";
	        value = size / 1048576.0;
	    }else if(size > 0x400L)
	    {
	        suffix = "Kb";
	        value = size / 1024.0;
	    }
	    else if(size > 1)
	    {
	        suffix = "b";
	        value = size / 1.0;
	    }
	    else
	    {
	        return size + " b";
	    }

	    return String.format("%.1f %s", value, suffix);
	}
	
	/**
	 * Wraps text to the button width minus 8 and centres it vertically when it fits; a taller
	 * layout is drawn from the top so its first line stays visible.
	 */
	private void drawCenteredText(Canvas c, String text) {
		StaticLayout l = new StaticLayout(text, paint,
				getWidth() - 8, Layout.Alignment.ALIGN_CENTER, 0.85f, 0.0f, false);
		
		Rect clip = c.getClipBounds();
		c.translate(0, 0);
		int actualHeight = l.getHeight();
		clip.left += 2;
		if(clip.height() > actualHeight) {
			// The extra 6 pixels up is a hand-tuned shift, not a font metric.
			c.translate(4, clip.height() / 2 - actualHeight / 2 - 6); //TODO это примерно 6
		} else {
			c.translate(4, 0);
		}
		l.draw(c);	
	}

	/**
	 * Draws two icon and text rows. The second row starts one icon width plus 4 below the first,
	 * so the layout assumes square icons.
	 */
	private void drawIconsWithText(Canvas c, String t1, String t2, Bitmap b1, Bitmap b2) {
		c.drawBitmap(b1, 8, 4, null);
		int b1x = 8;
		int b1y = 4;
		//TODO вот тут не похоже, чтобы выравнивание осуществлялось по какой-то из линий шрифта
		c.drawText(t1, b1x + 4 + b1.getHeight(), b1y - (int)paint.ascent(), paint);
		int b2x = 8;
		int b2y = 4 + b1.getWidth() + 4;
		c.drawBitmap(b2, b2x, b2y, null);
		c.drawText(t2, b2x + 4 + b2.getWidth(), b2y - (int)paint.ascent(), paint);
	}
	
	/**
	 * Must be called after the button has layout params, because getLayoutParams() is changed in
	 * place. Each call builds a new paint and, in mode 1, registers another battery receiver, so
	 * repeated calls stack receivers.
	 */
	public final void setMode(int mode) {
		paint = new TextPaint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		
		// Text is 4 pixels smaller than the style's line height so it fits inside a row.
		paint.setTextSize(settings.lineHeight - 4);
		//одна и та же кнопка общих функций, в зависимости от окна
		
		ViewGroup.LayoutParams layout = getLayoutParams();
		layout.width = settings.rowSize.x;
		layout.height = settings.rowSize.y;
		
		setLayoutParams(layout);
		
		this.mode = mode;
		if(this.mode == 2 || this.mode == 1) {
			//для окна запущенных программ, а также на кнопке возврата мы пока установили Long click / выбор
			longClickListener = new RunningTasksLongClickListener(this);
			this.setOnLongClickListener(longClickListener);
		}
		
		if(this.mode == 1 && batteryReceiver == null) {
			//будем обновлять значение батареи тут
			batteryReceiver = new BatteryReceiver(this);
		}
	}

	/** The battery receiver is registered only while the button is shown. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(batteryReceiver != null) {
			IntentFilter iff = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			getContext().registerReceiver(batteryReceiver, iff);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(batteryReceiver != null)
			getContext().unregisterReceiver(batteryReceiver);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Task mode is selection mode, which replaces the info display with the
		// selection action labels.
		boolean sel = FlagUtils.hasFlag(((CActProcList)getContext()).actionFlags, CActProcList.EStateTaskMode);
		
		getBackground().draw(canvas);
		//отличия только в содержимом
		switch(mode)
		{
		//TODO замечу - что много плаваюших цифр - потом измеряется результат - можно без процессора
		case 1: //информация о памяти
			if(sel) {
				drawCenteredText(canvas, getContext().getString(R.string.common_button_sel_kill_sel));
			} else {
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				// Memory is read on every draw, so the value stays current whenever the button is
				// invalidated.
				activityManager.getMemoryInfo(mi);
				String s1 = formatSize(mi.availMem) ;
				// batteryLevel stays 0 until the battery receiver from setMode(1) updates it.
				String s2 = "" + batteryLevel + "%";
				
				BitmapDrawable mem16 = settings.getIcon(R.drawable.memory16);
				BitmapDrawable batt16 = settings.getIcon(R.drawable.battery16);

				drawIconsWithText(canvas, s1, s2, mem16.getBitmap(), batt16.getBitmap());
			}
			break;
		case 2: //кнопка перехода к приложениям
			drawCenteredText(canvas, getContext().getString(R.string.common_button_apps));
			break;
		case 3: //информация о свободном месте в памяти телефона и на SD-карте
			if(sel) {
				drawCenteredText(canvas, getContext().getString(R.string.common_button_sel_kill_all));
			} else {
	
				BitmapDrawable phone16 = settings.getIcon(R.drawable.phone16);
				BitmapDrawable sd16 = settings.getIcon(R.drawable.sd_card16);

				String s1 = "N/A";
				// If either storage query throws, for example when no SD card is mounted, that
				// line shows "N/A" instead of failing the draw.
				try {
				    File path = Environment.getDataDirectory();
				    StatFs stat = new StatFs(path.getAbsolutePath());
				    long blockSize = stat.getBlockSize();
				    long availableBlocks = stat.getAvailableBlocks();
				    // Both factors are long, so a large volume does not overflow the
				    // multiplication.
				    s1 = formatSize(availableBlocks * blockSize);
				} catch (Exception e) {
					//TODO это можно и не обрабатывать? или всё же защитное программирование?
				}
	
				String s2 = "N/A";
				try {
				    File path = Environment.getExternalStorageDirectory();
				    StatFs stat = new StatFs(path.getAbsolutePath());
				    long blockSize = stat.getBlockSize();
				    long availableBlocks = stat.getAvailableBlocks();
				    s2 = formatSize(availableBlocks * blockSize);
				} catch (Exception e) {
					//TODO это можно и не обрабатывать? или всё же защитное программирование?
				}
	
				
				drawIconsWithText(canvas, s1, s2, phone16.getBitmap(), sd16.getBitmap());
			}
			break;
		case 4: //кнопка выбора
			if(sel) {
				drawCenteredText(canvas, getContext().getString(R.string.common_button_sel_tasks));
			}
			else
			{
				drawCenteredText(canvas, getContext().getString(R.string.common_button_sel));
			}
			break;
		}
	}
}
