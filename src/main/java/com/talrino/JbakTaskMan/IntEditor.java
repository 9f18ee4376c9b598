/*
 * Compound control for editing an integer from 0 to a styled maximum, using a text field, a seek
 * bar and a label inflated from the int_editor layout. The constructor reads the label, the
 * maximum and the range flag from styled attributes, attaches listener objects to both widgets,
 * then shows the starting value through setValue, which moves the bar and rewrites the text.
 * notifyListener passes the current value and this editor to the callback when one is set.
 */
package com.talrino.JbakTaskMan;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class IntEditor extends LinearLayout {

	EditText editText;
	SeekBar seekBar;
	private TextView label;
	boolean updatingText = false;
	int value = 0;
	ActionCallback listener;
	int maxValue = 0;
	
	public IntEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = li.inflate(R.layout.int_editor, this);
		editText = (EditText)root.findViewById(R.id.integer_edit);
		seekBar = (SeekBar)root.findViewById(R.id.integer_bar);
		label = (TextView)root.findViewById(R.id.integer_edit_label);

		TypedArray a = context.obtainStyledAttributes(attrs, ResIds.resIds);
		// The attribute indices follow the order of ResIds.resIds: 0 is the label, 1 the maximum
		// (default 100), 2 the show-range flag (default true).
		maxValue = a.getInt(1, 100);
		String name = a.getString(0);
		boolean showRange = a.getBoolean(2, true);
		a.recycle();
		// With a maximum of 100, a label X becomes "X (0-100)".
		if(showRange) {
			//добавим описание границ в скобках
			name += String.format(" (%d-%d)", 0 ,maxValue);
		}
		
		label.setText(name);
		
		seekBar.setMax(maxValue);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		
		editText.addTextChangedListener(new TextChangeListener(this));
		
		//TODO возможно, будем устанавливать value
		setValue(value);
	}

	final void notifyListener() {
		if(listener != null) {
			listener.invoke(value, this);
		}
	}

	final void setValue(int value) {
		this.value = value;
		// Only the upper bound is clamped, so 150 with a maximum of 100 stores 100.
		if(value > maxValue) this.value = maxValue;
		
		seekBar.setProgress(value);
		updateText(this.value);
	}

	final void updateText(int value) {
		String s = String.format("%d", value);
		// The flag is set first because setText notifies the text watchers while it runs.
		updatingText = true;
		editText.setText(s);
		editText.setSelection(s.length());
	}
}
