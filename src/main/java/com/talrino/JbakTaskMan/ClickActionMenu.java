/*
 * Listens for item clicks and long-clicks on the activity's lists and turns each one into the
 * ClickActions action chosen by setClickActions. Both listeners take the TaskEntry from the list's
 * adapter and pass it through handleClick; its result becomes the long-click's consumed value.
 * prepareIntent puts the menu into selection mode by storing an intent plus an extras bundle
 * holding an id and a string. The app-selection case then uses these to build a quick-launch entry
 * for the chosen app. Without extras, selection on the file list navigates folders or offers to
 * open files.
 */
package com.talrino.JbakTaskMan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.io.File;

public final class ClickActionMenu implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
   
	private CActProcList activity;
	private ClickActions clickAction;
	ClickActions longClickAction;    
	public Intent intent = null;
	public Bundle extras = null;
	public  int flags = 0;
    String pendingLabel;
    /**
     * When set, receives this menu and the chosen task in place of the default return to the main
     * view.
     */
    ActionCallback listener = null;
    
    
    public ClickActionMenu(Activity activity){
    	this.activity = (CActProcList)activity;
    }
    
    /**
     * Returns false for EClickNone, for the default case and for context-menu taps on rows without
     * bit 8, so such a long-click is not consumed.
     */
    private boolean handleClick(TaskEntry task, ClickActions action, 
    		int pos, AdapterView<?> parentView){
    	boolean handled = true;
    	
    	switch (action){
    		case EClickNone: {
    			handled = false;
    		}
    		break;
    		case EClickSelectQuickLaunch: {
    			activity.quickLaunchAdapter.addItem(task);
    			// After the task is added, the view stack returns to the main view.
    			activity.pushView(CActProcList.MainView, activity.curView, null);
    		}
    		break;
    		case EClickRunTask: {
	    		// In task mode, a tap flips task bit 0x40 (the bit
	    		// clearSelectionFlags clears) instead of opening the task. The list is then
	    		// redrawn to show the change.
	    		if ((activity.actionFlags & CActProcList.EStateTaskMode) != 0){
	    			task.flags = task.flags ^ 0x40;
	    			parentView.invalidate();
	    		} else {
                    activity.pushView(CActProcList.MainView, activity.curView, null); 
	    			task.open(activity);
	    		}
    	    }
    	    break;
    		case EClickShowDetails: {
    			TaskUtils.openAppDetails(activity, task.packageName, false);
    		}
    		break;
    		case EClickContextMenu: {
    			// Rows with bit 8 consume the long-click and get no menu. Other rows store their
    			// adapter and position on the activity and report the click as unhandled.
    			if ((task.flags & 8) > 0){
    				handled = true;
    			} else {
	    			activity.taskAdapter = (AppAdapterBase)parentView.getAdapter();
	    			activity.taskIndex = pos;
	    			handled = false;
    			}
    		}
    		break;
    		case EClickAppSelection: {
    		   	// В режиме документов без параметров выбора: переход в папку или открытие файла
    		   	if (extras == null && activity.curViewType == CActProcList.FileListView){
	    			// Bits 8 or 4 make the row's path a place to navigate into. Any other row is
	    			// treated as a file.
	    			if ((task.flags & 8) > 0 || 
	    					(task.flags & 4) > 0)
	    			{
	    				activity.fileAdapter.navigateTo(task.packageName);
	    			} else {
		    			File file = new File(task.packageName);
		    			String mtype = AppUtils.getMimeType(file, null);
		    			if (mtype == null) mtype = "*/*";
		    			Intent open = new Intent(Intent.ACTION_VIEW);
		    			open.addCategory(Intent.CATEGORY_DEFAULT);
		    			open.setDataAndType(Uri.fromFile(file), mtype);
		    			// A second menu in selection mode with id 8 and the file path is shown, so
		    			// the app picked there becomes a quick-launch entry for this file.
		    			ClickActionMenu actionMenu = 
		    					new ClickActionMenu(activity.context);
		    			actionMenu.prepareIntent(open, 8, task.packageName);
		    			activity.showClickMenu(actionMenu);
	    			}
	    		} else {
		    		boolean handledApp = true;
		    		if (extras != null){
			    		switch (extras.getInt("id")){
				    		case 8: {
				    			String fName = extras.getString("str");
				    			File file = new File(fName);
			    				// Id 8: the stored intent is pointed at the picked app's component
			    				// and labelled with the file name before being added to quick
			    				// launch.
			    				task.intent = intent;
			    				task.intent.setComponent(task.component);
			    				task.label = file.getName();
			    				activity.quickLaunchAdapter.addItem(task);
				    		}
				    		break;
				    		case 7: {
				    			// Id 7: builds a browsable VIEW intent for the URL in "str", aimed
				    			// at the picked component. The entry is named from "tn", and a
				    			// null result from fromUrl adds nothing.
				    			String uri = extras.getString("str");
				    			Intent intent = new Intent(Intent.ACTION_VIEW);
				    			intent.setComponent(task.component);
				    			intent.addCategory(Intent.CATEGORY_BROWSABLE);
				    			intent.addCategory(Intent.CATEGORY_DEFAULT);
				    			intent.setData(Uri.parse(uri));
				    			TaskEntry ntask = TaskEntry.fromUrl(
				    				activity.context, extras.getString("tn"), uri, intent);
				    			if (ntask != null) activity.quickLaunchAdapter.addItem(ntask);
				    		}
				    		break;	
			    		}
		    		}
		    		if (handledApp){
		    		    if (listener != null){
		    		        listener.invoke(this, task);
		    		    } else {
		    		        activity.pushView(CActProcList.MainView, activity.curView);
		    			}
		    		}
	    		}
    		}
    	    break;
    		default:
    			handled = false;
    			break;
    	}
    	
    	return handled;
    }

    /**
     * Switches taps to app selection and long-clicks to none, with flags 0. For example,
     * prepareIntent(open, 8, path) sends the next picked app through the id 8 branch.
     */
    final void prepareIntent(Intent intent, int id, String str){
    	setClickActions(ClickActions.EClickAppSelection, 
    				ClickActions.EClickNone, 0);
    	this.intent = intent;
    	extras = new Bundle();
    	extras.putInt("id", id);
    	extras.putString("str", str);
    }
    
    /**
     * Функция задает действия пунктов меню при нажатии на них.
     */
    public final void setClickActions(ClickActions click, ClickActions longClick, int flags){
    	this.flags = flags;
    	clickAction = click;
    	longClickAction = longClick;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, 
				int pos, long id) {
		Adapter adapter = parentView.getAdapter();
		// The adapter must return TaskEntry items, or the cast throws.
		handleClick((TaskEntry)adapter.getItem(pos), this.clickAction, pos, parentView);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parentView, View view, int pos, long id) {
		Adapter adapter = parentView.getAdapter();
		// The long-click counts as consumed only when handleClick reports it handled.
		return (handleClick((TaskEntry)adapter.getItem(pos), this.longClickAction, 
				pos, parentView));
	}
	
}
