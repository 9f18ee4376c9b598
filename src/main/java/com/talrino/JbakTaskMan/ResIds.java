/*
 * Fixed list of the three background theme attribute ids, ordered bottom, middle, top.
 */
package com.talrino.JbakTaskMan;

public final class ResIds {
	public static final int[] resIds = new int[]
	{
	    R.attr.backgroundBottom,
	    R.attr.backgroundMiddle,
	    R.attr.backgroundTop,
	};
}
