/*
 * Keeps one int that the ByteStore methods store as four big-endian bytes, and maps that int to a
 * screen orientation.
 */
package com.talrino.JbakTaskMan;

import android.content.pm.ActivityInfo;

import java.nio.ByteBuffer;

final class SortSetting implements ByteStore
{
	int value;

	@Override
	public final void write(byte[] data)
	{
		// Reads the first four bytes big-endian; a shorter array throws BufferUnderflowException,
		// and extra bytes are ignored. Example: {0,0,0,2} gives 2.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		value = buffer.getInt();
	}

	@Override
	public final byte[] read()
	{
		// Produces a new four-byte array, so value 1 becomes {0,0,0,1}.
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(value);
		return buffer.array();
	}

	/**
	 * Stored 1 is portrait and 2 landscape; any other value leaves the orientation unspecified.
	 */
	final int orientation()
	{
		int order = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		switch (value)
		{
			case 1:
				order = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case 2:
				order = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
		}
		return order;
	}
}
