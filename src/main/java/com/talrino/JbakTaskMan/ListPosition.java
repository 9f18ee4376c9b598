package com.talrino.JbakTaskMan;

import android.widget.ListView;

/**
 * A start and end range plus a selection that starts as "no position".
 */
final class ListPosition {
	int start = 0;
	int end = 0;
	int selected = ListView.INVALID_POSITION;
}
