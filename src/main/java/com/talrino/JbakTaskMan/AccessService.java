/*
 * Runs as an accessibility service that watches window-state changes and, for the package in
 * front, sends screen-timeout, brightness and orientation settings to the Helper service, or stops
 * Helper when no rule matches. onServiceConnected must run first, because it creates the database
 * helper, loads settings through handleIntent, creates the keyguard lock and registers the screen
 * on/off receiver. When the recent-apps dialog appears, the service launches either a pending
 * start intent or the configured IntentLH and closes system dialogs. m_stateFlags carries state
 * between events: value 1 while this app's own window is in front, value 2 once Helper has been
 * started.
 */
package com.talrino.JbakTaskMan;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.nio.ByteBuffer;
import java.util.List;

public class AccessService extends AccessibilityService
{	
	private DatabaseHelper m_dbHelper;
	private RuleList screenRules;
	private KeyguardManager.KeyguardLock m_KeyguardLock;
	private KeyguardManager m_KeyguardManager;
	private ConfigBroadcastReceiver screenReceiver;
	/**
	 * Last settings sent to Helper; it is null after Helper is stopped, so the next window with a
	 * matching rule always sends its settings again.
	 */
	private ListPosition lastState=null;
	private Intent helperIntent;
	private ComponentName recentAppsComponent = new ComponentName("android","com.android.internal.policy.impl.RecentApplicationsDialog");
	private ComponentName settingsComponent = new ComponentName("com.android.settings","com.android.settings.InstalledAppDetails");
	/**
	 * Copied from the "Flags" extra of the settings intent; onScreenChanged acts only when its
	 * lowest bit is set.
	 */
	private int m_flags=0;
	private int  m_stateFlags=0;
	private String nextAlarmFormatted; 
	/**
	 * Builds the close-system-dialogs broadcast that is sent when a launch takes the place of the
	 * recent-apps dialog.
	 */
	private static Intent closeSystemDialogsIntent()
	{
	    Intent i=new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    return i;
	}
	private Intent m_IntentLH = null;
	/**
	 * A null intent resets m_flags to 0 and clears IntentLH, which turns off keyguard handling and
	 * the IntentLH launch. The rules are reread from m_dbHelper on each call, so m_dbHelper must
	 * exist before this is called.
	 */
	public final void handleIntent(Intent intent)
	{
		if(intent!=null){
			m_flags=intent.getIntExtra("Flags",0);
			m_IntentLH=SettingsController.readIntentExtra("IntentLH",intent);
		}
		else{
			m_flags=0;
			m_IntentLH=null;
		}
		// 8 | 32: screen light and orientation rules
		screenRules = m_dbHelper.queryByFlags(40L);
	}
	/**
	 * Targets this package's CActProcList activity in a new task with no animation, and marks the
	 * launch with run_flags 1 and KLHClk true.
	 */
	public static Intent buildLauncherIntent(Context c)
	{
		Intent i=new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		String pkg = c.getPackageName();
		ComponentName cmp = new ComponentName(pkg,pkg+".CActProcList");
		i.putExtra("run_flags",1);
		i.setComponent(cmp);
		i.putExtra("KLHClk", true);
		
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return i;
	}
	/**
	 * On screen-on, disables the keyguard, reports user activity to the power manager, then asks
	 * to leave the keyguard securely through KeyguardListener. On screen-off, re-enables the
	 * keyguard so the lock is back in place before the next wake.
	 */
	public final void onScreenChanged(boolean on)
	{
		if((m_flags&1)==0)return;
		if(on){
			// If the next-alarm text equals the current time in the system's alarm format ("E kk:mm"
			// or "E h:mm aa"), the screen is taken to have been woken by the alarm and the keyguard
			// is left in place. For example, "Mon 07:30" matches only during that minute.
			String alarmItem = Settings.System.getString(getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
	        if(alarmItem!=null){
	        	String currentDate = (String) DateFormat.format(DateFormat.is24HourFormat(this) ? "E kk:mm" : "E h:mm aa",
	        			System.currentTimeMillis());
	        	Log.w("Jbtm","scr_on:"+alarmItem+">"+currentDate);
	        	if(alarmItem.equals(currentDate)){
	        		
	        		return;
	        	}
	        }
			m_KeyguardLock.disableKeyguard();
			PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);
			pm.userActivity(SystemClock.uptimeMillis(), true);
			m_KeyguardManager.exitKeyguardSecurely(new KeyguardListener(this));
		}
		else{
			
			nextAlarmFormatted = Settings.System.getString(getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
			Log.w("Jbtm","scr_off:"+nextAlarmFormatted);
			m_KeyguardLock.reenableKeyguard();
		}
	}
	@Override
	protected void onServiceConnected()
	{
		super.onServiceConnected();

		this.setForeground(true);

		m_dbHelper = new DatabaseHelper(AccessService.this);
		handleIntent (SettingsController.readSettingsIntent(m_dbHelper));
		m_KeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		Time t= new Time();
		t.setToNow();
		// The tag includes the current time in milliseconds, so locks made on different
		// connections get different names.
		m_KeyguardLock=m_KeyguardManager.newKeyguardLock("Jbtm "+t.toMillis(true));
		screenReceiver= new ConfigBroadcastReceiver(AccessService.this,AccessService.this);
		screenReceiver.RegisterONOFF();
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();

		// Events arrive from every package because packageNames is null, with at most one event of
		// a type every 10 ms; onAccessibilityEvent still keeps only window-state changes.
		info.notificationTimeout = 10;
		info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_VISUAL;
		info.packageNames = null;
		screenRules = m_dbHelper.queryByFlags(40L);
		this.setServiceInfo(info);
		helperIntent=new Intent(this, Helper.class);

	}
	Intent m_onStartIntent=null;
	/**
	 * Finds the light and orientation rules for the new window's package, then starts Helper with
	 * the packed settings or stops it, and last updates the recent-apps handling and the
	 * own-window bit.
	 */
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		if (event.getEventType()!=AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return;

		String pkgName = event.getPackageName().toString();
		String className = event.getClassName().toString();

		// Flag 8 marks screen light rules and flag 32 orientation rules.
		TaskEntry2 lightRule=screenRules.findByPackage(pkgName, 8L);
		TaskEntry2 orientationRule=screenRules.findByPackage(pkgName, 32L);

		if ((lightRule != null)||(orientationRule != null))
		{
			// Fields that no matching rule sets keep the initial values of ListPosition.
			ListPosition newListState = new ListPosition();
			if (lightRule != null)
			{
				LaunchOptions light= (LaunchOptions) lightRule.handler ;
				newListState.timeout = light.duration;
				newListState.brightness = light.intensity;
			}
			if (orientationRule != null)
			{
				SortSetting orientation = (SortSetting) orientationRule.handler;
				newListState.orientation = orientation.orientation();
			}

			// Bit 2 means the Helper has already been started. An unchanged timeout, brightness and
			// orientation is not sent again.
			if((FlagUtils.hasFlag(m_stateFlags, 2))&&(lastState!=null)&&(newListState.brightness == lastState.brightness)
					&&(newListState.timeout == lastState.timeout)&&(newListState.orientation == lastState.orientation))
			{
				//do nothing
			}
			else
			{
				lastState = newListState;

				// Three ints take 12 bytes, written big-endian in the order timeout, brightness, orientation.
				// The reader must use the same order.
				ByteBuffer buffer = ByteBuffer.allocate(12);
				buffer.putInt(lastState.timeout);
				buffer.putInt(lastState.brightness);
				buffer.putInt(lastState.orientation);
				helperIntent.putExtra("ds",buffer.array());
				startService(helperIntent);
				m_stateFlags|=2;
			}
		}
		else
		{
			// No rule applies to this package, so Helper is stopped and the last state is
			// forgotten; returning to a package with a rule then sends its settings again.
			lastState = null;
			stopService(helperIntent);
		}

		if (pkgName.contentEquals(settingsComponent.getPackageName()) && className.contentEquals(settingsComponent.getClassName()))
		{
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RecentTaskInfo> ll = am.getRecentTasks(1, 1);
			if (ll.size() > 0)
			{
				ActivityManager.RecentTaskInfo task = ll.get(0);
				if (task.baseIntent == null) return;
				task.baseIntent.getPackage();
			}
		}

		// A pending start intent is launched only if this app's window was in front before the
		// dialog, and it is then cleared so it runs once. Otherwise IntentLH is launched each time
		// the dialog appears, with dialogs closed first.
		if (pkgName.contentEquals(recentAppsComponent.getPackageName()) && className.contentEquals(recentAppsComponent.getClassName()))
		{
			if ((m_onStartIntent!=null)&&(FlagUtils.hasFlag(m_stateFlags, 1)))
			{
				TaskEntry.launch(this,m_onStartIntent);
				Intent i=closeSystemDialogsIntent();
				sendBroadcast(i);
				m_onStartIntent=null;
			}
			else if (m_IntentLH != null)
			{
				Intent i=closeSystemDialogsIntent();
				sendBroadcast(i);
				TaskEntry.launch(this,m_IntentLH);
			}
		}
		else if (pkgName.equals(getPackageName()))
		{
			// This bit records whether the window now in front belongs to this package. The
			// recent-apps branch reads it and leaves it unchanged, so the bit still reflects the
			// window before the dialog.
			m_stateFlags|=1;
		}
		else
		{

			m_stateFlags=FlagUtils.clearFlag(m_stateFlags,1);
		}
	}
	@Override
	public void onInterrupt()
	{
	}
	@Override
	public void onDestroy()
	{
		// The screen receiver lives as long as the service, since interrupts come routinely.
		if (screenReceiver != null)
			screenReceiver.Remove();
		super.onDestroy();
	}

}
