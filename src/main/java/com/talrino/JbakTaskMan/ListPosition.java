package com.talrino.JbakTaskMan;

import android.content.pm.ActivityInfo;

/**
 * Screen timeout, brightness and orientation for the Helper; the orientation starts unspecified.
 */
final class ListPosition {
	int timeout = 0;
	int brightness = 0;
	int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
}
