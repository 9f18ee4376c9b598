package com.talrino.JbakTaskMan;

import java.nio.ByteBuffer;

/**
 * Keeps one int stored as 4 big-endian bytes, e.g. 1 becomes 00 00 00 01.
 */
final class SortSetting implements ByteStore
{
	int value;

	@Override
	public final void write(byte[] data)
	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		value = buffer.getInt();
	}

	@Override
	public final byte[] read()
	{
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(value);
		return buffer.array();
	}

	/**
	 * Stored 1 maps to order 1, 2 to order 0; any other value gives -1.
	 */
	final int sortOrder()
	{
		int order = -1;
		switch (value)
		{
			case 1:
				order = 1;
				break;
			case 2:
				order = 0;
				break;
		}
		return order;
	}
}
