/*
 * Actions that a list tap or long-press can trigger, chosen per menu and run by ClickActionMenu.
 */
package com.talrino.JbakTaskMan;

public enum ClickActions {
	EClickNone,
	EClickSelectQuickLaunch,
	EClickRunTask,
	EClickShowDetails,
	EClickContextMenu,
	EClickAppSelection,
}
