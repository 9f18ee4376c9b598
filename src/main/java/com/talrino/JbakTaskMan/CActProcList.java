/*
 * Runs the task manager's main screen as an Activity. It inflates one of three layouts, chosen by
 * screen orientation and panel settings, each holding a task grid, a quick-launch grid and an ad
 * container, and keeps a stack of pushed screens so that Back returns through them. Home-key
 * intents arrive in onNewIntent and cycle the selected task or launch the configured apps. The
 * actionFlags bits are shared between onNewIntent, onActivityResult, onPause and onResume, and
 * decide whether a resume rebuilds the main screen, keeps the current one, or sends the task to
 * the background. Context and options menu choices are dispatched by item id and by the current
 * view type.
 */
package com.talrino.JbakTaskMan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Lifecycle order matters here: onCreate builds the layout and pushes the main view, and onResume
 * then attaches adapters and loads data.
 */
public class CActProcList extends Activity {
	AppListController appListController;
	/**
	 * Set when the screen on display must survive the next onResume; onResume clears it instead of
	 * rebuilding the main view.
	 */
	public static final int EStateKeepView 		= 1 << 0;
	/**
	 * onResume consumes this bit; if it is absent, the task is moved to the background. It is set
	 * by every intent that is not a shortcut request and by a successful contact pick.
	 */
	public static final int EStateReturnBack	= 1 << 1;
	/**
	 * Turned on or off by toggleTaskMode and cleared in both onPause and onResume; while it is
	 * set, updateAdapter shows the RunningTasksAdapter.
	 */
	public static final int EStateTaskMode 		= 1 << 2;
	/**
	 * buildLayout maps panel setting 1 to the horizontal layout, 2 to the full-screen layout and
	 * any other value to this one.
	 */
	private static final int LayoutAll 				= R.layout.main;
	private static final int LayoutHorizontal 		= R.layout.main_horz;
	private static final int LayoutFullscreen	 	= R.layout.main_full_screen;

	Activity context;
	RunningTasksAdapter appAdapter;
	/**
	 * The adapter most recently attached to taskGrid by updateAdapter; Home-key cycling in
	 * onNewIntent reads its count and selectedIndex.
	 */
	AppAdapterBase currentAdapter; 
	AppAdapterBase taskAdapter;

	QuickLaunchAdapter quickLaunchAdapter;

	FileBrowser fileAdapter;

	/// Home task 
	private TaskSwitcher taskSwitcher;
	
	/**
	 * A bit set built from the EState* constants above.
	 */
	int actionFlags = 0;
	
	GridView taskGrid;
	SettingsController settings;
	TaskListManager taskListManager;
	
	DatabaseHelper dbHelper;

	private Intent lastIntent;
	
	ItemStyle itemStyle;

	View curView;
	/**
	 * Run once, then set to null, either at the next window-focus gain or in onResume when the
	 * keep-view bit is not set.
	 */
	ActionCallback pendingCallback = null;

	private LinearLayout adContainer;
	private AdView adView;

	/**
	 * Holds the RunningTasksAdapter that updateAdapter uses when tasks are shown; it is created
	 * once and reloaded on later calls.
	 */
	private RunningTasksAdapter appListAdapter;

	/**
	 * Holds the RecentTasksAdapter that updateAdapter uses when the tasks conditions are all off.
	 */
	private RecentTasksAdapter runningTasksAdapter;

	/**
	 * Found only when the full-screen layout is inflated, since only that layout has the
	 * task/quick-launch switcher.
	 */
	private RadioGroup switchGroup;

	private Object pendingItem;

	/**
	 * Отображает окно со свойствами приложения
	 * 
	 * @param component
	 */
	private void showAppProperties(ComponentName component) {
		// The property view is pushed as PropertiesView with no callback, so Back pops it without
		// any save step.
		LinearLayout v  = (LinearLayout) getLayoutInflater().inflate(R.layout.app_property_layout, null);
		pushView(PropertiesView, v, null);
		AppProperties prop = (AppProperties) v.findViewById(R.id.table_app_properties);
		prop.showAppInfo(component,v);
	}
	/**
	 * Устанавливает режимы кнопок панели
	 */
	final void setButtonModes() {
		CommonButton cb;
		// Requires curView to be the freshly inflated layout; buildLayout calls this right after
		// inflation.
		cb = (CommonButton) curView.findViewById(R.id.buttonSelTasks);
		cb.setMode(4);
		cb = (CommonButton) curView.findViewById(R.id.buttonLaunchApps);
		cb.setMode(2);
		cb = (CommonButton) curView.findViewById(R.id.buttonFullInfo);
		cb.setMode(1);
		cb = (CommonButton) curView.findViewById(R.id.buttonDiskInfo);
		cb.setMode(3);
	}

	/**
	 * Same as the three-argument form, with no callback to run when Back pops the entry.
	 */
	final void pushView(int id,View v) {
		pushView(id, v, null);
	}
	/**
	 * View type ids stored in curViewType and in each history entry; pushing MainView empties the
	 * history first.
	 */
	final static int MainView = 1;
	final static int FileListView = 8;
	public static final int ApplicationsView = 2;
	final static int RulesView = 18;
	final static int PropertiesView = 12;
	final static int RunningTasksView = 13;
	
	/**
	 * Shows v and records it on the history stack. If v is already on the stack, that record and
	 * every later one are dropped first, so v ends up on top exactly once. Example: with history
	 * [main, rules, props], pushing the rules view again leaves [main, rules] with the new record
	 * on top. The callback runs when Back pops this entry.
	 */
	final void pushView(int id,View v,ActionCallback callback) {
		if (id == MainView) {
			// The main view always starts a fresh history, so it is the only entry at index 0.
			history.clear();
		}
		curViewType = id;
		setContentView(v);
		int cnt = history.size() - 1;
		// Scans from the top down, so records below index i are not disturbed by the removals
		// above them.
		for(int i = cnt; i >=0; i--) {
			if (history.get(i).view == v) {
				/// Удаляем запись с этим view и все последующие
				for(int j = i; j < history.size();) {
					// j is not incremented because each removal shifts the next record into slot
					// j; the loop ends once the size drops to j.
					history.remove(j);
				}
			}
		}
		RowHolder e = new RowHolder(this, id, v, callback);
		history.add(e);
	}
	/**
	 * Stack of RowHolder records (view type, view, back callback). Index 0 is the main view, and
	 * buildLayout replaces that record's view after a rebuild.
	 */
	private ArrayList<RowHolder> history = new ArrayList<RowHolder>();
	public int curViewType;
	/**
	 * Отображает меню выбора приложения
	 * @param items - список приложений для отображения
	 */
	final void showClickMenu(ClickActionMenu items) {
		// Created lazily and reused afterwards, so its request and filterGrid stay available to
		// onSearchRequested, onPrepareOptionsMenu and onCreateContextMenu.
		if (appListController == null)
			appListController = new AppListController(this);
		appListController.show(items);
	}
	/**
	 * Выбирает адаптер списка по текущему режиму и устанавливает его
	 */
	final void updateAdapter(boolean scroll) {
		// Tasks are shown when either settings bit 32 or bit 64 is set, or when task mode is on.
		boolean showTasks = 
				FlagUtils.hasFlag(settings.flags, 32) 
				|| FlagUtils.hasFlag(settings.flags, 64)
				|| FlagUtils.hasFlag(actionFlags, EStateTaskMode);
		
		if (showTasks) {	
			if (appListAdapter == null) {
				appListAdapter = new RunningTasksAdapter(this, 16);
			}
			appListAdapter.loadItems();
			currentAdapter = appListAdapter;
		}
		else {
			if (runningTasksAdapter==null) {
				runningTasksAdapter = new RecentTasksAdapter(this);
			}
			runningTasksAdapter.loadItems();
			currentAdapter = runningTasksAdapter;			
			// Only the recent-tasks path registers an InvalidateViewTask on taskListManager for
			// the task grid.
			InvalidateViewTask scrollTask = new InvalidateViewTask(taskGrid);
			taskListManager.setCallback(scrollTask);
		}
			
		taskGrid.setAdapter(currentAdapter);
		// The switch happens only with settings bit 4 and a non-empty list. Example: with a count
		// of 3 the switcher selects position 1, and with a count of 1 it selects position 0.
		if (scroll && FlagUtils.hasFlag(settings.flags, 4) 
				&& currentAdapter.getCount() > 0) {
			/// Выделяем вторую задачу, если она есть, иначе первую
			int pos;
			if (currentAdapter.getCount() > 1) {
				pos = 1;
			}
			else {
				pos = 0;
			}
			taskSwitcher.switchToTask(pos);
		}
	}
	/**
	 * @param trySetTasks
	 * @param tasksSelected true если показать quick launch, в противном случае
	 * показать список заданий
	 */
	final void updateFullScreenPanels(boolean trySetTasks,boolean tasksSelected) {
		/// Если текущий view это полноэкранный, то скрываем 
		/// quick launch или tasks, в зависимости от выбора в radiobutton-е
		 if (layoutId == LayoutFullscreen) {
			 // With trySetTasks only the radio button is checked: true checks show_ql and false
			 // checks show_tasks. Otherwise the grid heights are changed directly.
			 if (trySetTasks) {
				 switchGroup.check(tasksSelected ?  
						 R.id.show_ql : 
							 R.id.show_tasks);
			 }
			 else {
				 if(tasksSelected) {
					// A height of 0 hides the task grid, while FILL_PARENT gives the quick-launch
					// grid the whole panel.
					taskGrid.getLayoutParams().height = 0;
					quickLaunchGrid.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
				 }
				 else {
					taskGrid.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
					quickLaunchGrid.getLayoutParams().height = 0;
				 }
				// Pushing the main view again resets the history and re-sets the content view, so
				// the new heights take effect.
				pushView(MainView, curView, null);
			 }
		 }
	}
	QuickLaunchGridView quickLaunchGrid;
	GridView fileGrid;
	LinearLayout delimiterView;
	/**
	 * Starts at 0, which no layout resource id equals, so the first buildLayout always inflates.
	 */
	private int layoutId = 0;
	/**
	 * Создает или обновляет текущий лэйаут
	 */
	final void buildLayout(boolean reload) {
		// True on the first build. At that point adView has no container yet and the adapters have
		// not been created.
		boolean isCreate = false;
		if (curView == null) {
			isCreate = true;
		}
		/// Выбираем лэйаут в зависимости от ориентации экрана
		SettingsController s = settings;
		Display display = ((WindowManager) s.activity.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int portraitMode = s.portPanel;
		int newLayout;
		// Landscape is decided by comparing the display's width and height. Example: with a width
		// of 800 and a height of 480, landPanel is used; a landPanel of 2 selects the full-screen
		// layout.
		switch (display.getWidth() > display.getHeight() ? s.landPanel : portraitMode) {
		case 1:
			newLayout = LayoutHorizontal;
			break;
		case 2:
			newLayout = LayoutFullscreen;
			break;
		default:
			newLayout = LayoutAll;
			break;
		}
		// Inflation happens only when the chosen layout changes or a reload is forced, so
		// orientation changes that keep the same layout cost nothing.
		if (newLayout != layoutId || reload) {
			layoutId = newLayout;
			if (!isCreate) {
				// The single adView is moved between layouts. It must leave its old parent first,
				// because Android throws if a view that already has a parent is added elsewhere.
				adContainer.removeView(adView);
			}
			Point itemSize = itemStyle.itemSize;
			curView = getLayoutInflater().inflate(layoutId, null);
			taskGrid = (GridView) curView.findViewById(R.id.grid_proc);
			// Registration routes long presses on the grids to onCreateContextMenu.
			registerForContextMenu(taskGrid);
			quickLaunchGrid = (QuickLaunchGridView) curView.findViewById(R.id.grid_ql);
			registerForContextMenu(quickLaunchGrid);
			delimiterView = (LinearLayout) curView.findViewById(R.id.main_delimeter);
			setButtonModes();
			
			// A click runs the task and a long click opens the context menu; the quick-launch grid
			// gets the same pairing below.
			ClickActionMenu clickItems = new ClickActionMenu(this);
			clickItems.setClickActions(ClickActions.EClickRunTask, 
					ClickActions.EClickContextMenu,0);
			
			taskGrid.setOnItemClickListener(clickItems);
			taskGrid.setOnItemLongClickListener(clickItems);
			
			ClickActionMenu appSelectItems = new ClickActionMenu(this);
			appSelectItems.setClickActions(ClickActions.EClickRunTask,
					ClickActions.EClickContextMenu,0);
			
			quickLaunchGrid.setOnItemClickListener(appSelectItems);
			quickLaunchGrid.setOnItemLongClickListener(appSelectItems);
			
			adContainer = (LinearLayout) curView.findViewById(R.id.add_view_layout);
			adContainer.addView(adView, 0);
			
			// A new ad is requested every time the layout is rebuilt.
			adView.loadAd(new AdRequest());
			
			taskGrid.setColumnWidth(itemSize.x);
			quickLaunchGrid.setColumnWidth(itemSize.x);
			
			/// Заполнение списков снизу, если включено в настройках
			if (FlagUtils.hasFlag(settings.flags, 8)) {					
				// Settings bit 8 fills both grids from the bottom and keeps them scrolled to the
				// end.
				taskGrid.setStackFromBottom(true);
				taskGrid.setTranscriptMode(GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				
				quickLaunchGrid.setStackFromBottom(true);
				quickLaunchGrid.setTranscriptMode(GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
			
			// On a rebuild the existing adapters are re-attached to the new grids. On first
			// creation they are attached later, by onResume and updateAdapter.
			if (!isCreate) {
				taskGrid.setAdapter(currentAdapter);
				quickLaunchGrid.setAdapter(quickLaunchAdapter);
			}
			if (layoutId == LayoutFullscreen) {
				switchGroup = (RadioGroup) curView.findViewById(R.id.task_ql_switcher);
				switchGroup.setOnCheckedChangeListener(new CheckedListener(this));
			}
			// A reload notifies both adapters, so it needs currentAdapter and quickLaunchAdapter
			// to exist already, which is the case after onResume has run.
			if (reload) {
				currentAdapter.notifyDataSetChanged();
				quickLaunchAdapter.notifyDataSetChanged();
			}
			// Points the bottom history record at the new layout, so Back to the main screen shows
			// it.
			if (history.size() > 0) {
				history.get(0).view = curView;
			}
			
		}
		
	}
	/**
	 * Переключение между режимами списка приложений и списка tasks
	 * @param force
	 */
	final void toggleTaskMode(boolean force) {
		// With force the task-mode bit is flipped. Without it the bit is only cleared, which is
		// how onPause leaves task mode.
		if (force) {
			actionFlags ^= EStateTaskMode;
		}
		else {
			actionFlags = FlagUtils.clearFlag(actionFlags, EStateTaskMode);
		}
		updateAdapter(false);
		// Leaving task mode clears the selection marks on the adapter that is now current.
		if (!FlagUtils.hasFlag(actionFlags, EStateTaskMode)) {
			currentAdapter.clearSelectionFlags();
		}
		curView.invalidate();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 1 is the contact pick started from mm_add_contact. Setting the return-back
		// bit stops the following onResume from sending the task to the background.
		if (requestCode==1 && resultCode==RESULT_OK) {
			TaskEntry entry = TaskEntry.fromContact(this, data.getData());
			if (entry!=null) {
				quickLaunchAdapter.addItem(entry);
				actionFlags |= EStateReturnBack;
			}
		}
	}

	@Override
	public void onBackPressed() {
		/// Если это QUICK LAUNCH кнопка BACK вызывает открытие предыдущей папки или action BACK
		
		if (curViewType != MainView && history.size() > 1) {
			RowHolder entry = history.get(history.size() - 1);
			if (entry.callback != null) {
				entry.callback.execute();
			}
			history.remove(history.size() - 1);
			entry = history.get(history.size() - 1);
			setContentView(entry.view);
			curViewType = entry.viewType;
		}
		else if (quickLaunchAdapter.parentRowId!=0) { 
			TaskEntry item = (TaskEntry) quickLaunchAdapter.getItem(quickLaunchAdapter.toSourceIndex(0));
			item.open(context);
		}
		
		else { 
			// Otherwise the task goes to the background rather than finishing, so this activity
			// instance is kept.
			moveTaskToBack(true);
		}
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// The target entry is read from taskAdapter at taskIndex before dispatching, and every
		// branch below acts on it.
		final TaskEntry entry = (TaskEntry) taskAdapter.getItem(taskIndex);
		if (id == R.id.al_add_quick_launch 
				|| id == R.id.al_details 
				|| id == R.id.al_app_property) {
			if (id == R.id.al_app_property)
				showAppProperties(entry.component);
			if (id == R.id.al_details)
				TaskUtils.openAppDetails(this, entry.packageName, false);
			if (id == R.id.al_add_quick_launch) {
				quickLaunchAdapter.addItem(entry);
			}
		}
		else if (id == R.id.cm_tasks_select 
				|| id == R.id.cm_tasks_add_quick_launch
				|| id == R.id.cm_tasks_kill
				|| id == R.id.cm_tasks_add_quick_launch
				|| id == R.id.cm_tasks_details
				|| id == R.id.cm_tasks_rules
				|| id == R.id.cm_tasks_info) {
			
			if (id == R.id.cm_tasks_info)
				showAppProperties(entry.component);
			if (id == R.id.cm_tasks_details)
				TaskUtils.openAppDetails(this, entry.packageName, false);
			else if (id == R.id.cm_tasks_kill) {					
				// Killing requires a known component and no rule 4 stored for it; the same rule
				// also hides the kill item in onCreateContextMenu. The kill Method from settings
				// is invoked reflectively on ActivityManager with the package name, and the list
				// then refreshes. Any exception is only logged.
				if (entry.component != null) {
					ActivityManager aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					if (!dbHelper.queryByComponent(entry.component).hasRule(4L)) {
						Method killMethod = settings.primaryMethod;
						if (killMethod != null) {
							try {
								killMethod.invoke(aManager, entry.packageName);
								updateAdapter(true);
							} catch (Exception e) {
								FlagUtils.logException(e);
							}
						}
					}
				}
			} else if (id == R.id.cm_tasks_rules){
				// Builds a rules editor for the one entry, binds its widgets from the rules
				// layout, pre-fills them and pushes RulesView with a RulesSaveCallback that runs
				// when Back pops the screen.
				TaskEntryEditor d = new TaskEntryEditor();
				d.entryList.add(entry);
				d.rootView = getLayoutInflater().inflate(R.layout.rules, null);
				ImageView ruleIcon = (ImageView) d.rootView.findViewById(R.id.rules_task_icon);
				TextView ruleTitle = (TextView) d.rootView.findViewById(R.id.rules_task_text);
				d.selectSpinner = (Spinner) d.rootView.findViewById(R.id.rules_task_select);
				d.neverKillCheck = (CheckBox) d.rootView.findViewById(R.id.rules_task_never_kill);
				d.lightCheck = (CheckBox) d.rootView.findViewById(R.id.rules_screen_light_enable);
				d.lightDuration = (IntEditor) d.rootView.findViewById(R.id.rules_screen_light_duration);
				d.lightIntensity = (IntEditor) d.rootView.findViewById(R.id.rules_screen_light_intensity);
				d.orientationSpinner = (Spinner) d.rootView.findViewById(R.id.rules_orientation);
				/// Если выбрано одно приложение, заполняем поля его текущими правилами
				if (d.entryList.size() == 1) {
					TaskEntry ent = d.entryList.get(0);
					ruleIcon.setImageBitmap(((BitmapDrawable)ent.icon).getBitmap());
					ruleTitle.setText(ent.label);
					d.entries = dbHelper.queryByComponent(ent.component);
					// Rule 1 selects spinner item 1 and rule 2 selects item 2; with neither, the
					// spinner keeps its default.
					if (d.entries.hasRule(1L))
						d.selectSpinner.setSelection(1);
					else if (d.entries.hasRule(2L))
						d.selectSpinner.setSelection(2);
					if (d.entries.hasRule(4L))
						d.neverKillCheck.setChecked(true);
					
					// Orientation rule 32: no rule selects item 0, a portrait handler selects 1,
					// and any other orientation selects 2.
					TaskEntry2 ent1 = d.entries.findRule(32L);
					if (ent1 == null)
						d.orientationSpinner.setSelection(0);						
					else {
						SortSetting holder = (
								SortSetting) ent1.handler;
						if (holder.orientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
							d.orientationSpinner.setSelection(1);
						else
							d.orientationSpinner.setSelection(2);
					}
					// A rule 8 found for the package turns on the light checkbox and copies the
					// stored intensity and duration.
					ent1 = d.entries.findByPackage(ent.packageName, 8L);
					if (ent1 != null) {
						d.lightCheck.setChecked(true);
						LaunchOptions vals = (LaunchOptions) ent1.handler;
						d.lightIntensity.setValue(vals.intensity);
						d.lightDuration.setValue(vals.duration);						
					}				
				}
				pushView(RulesView, d.rootView, new RulesSaveCallback(d, this));
			}
			else if (id == R.id.cm_tasks_select) {
				entry.open(context);
			}
			else if (id == R.id.cm_tasks_add_quick_launch) {
				quickLaunchAdapter.addItem(entry);
			}
		}
		else if (id == R.id.ql_create_shortcut 
				|| id == R.id.ql_rename 
				|| id == R.id.ql_remove) {
			
			// Asks for confirmation first. The yes and no buttons share one DialogClickListener
			// that wraps the DeleteAction, and the dialog's text and context are read back from
			// action.argument.
			if (id == R.id.ql_remove) {
				String msg = String.format(getString(R.string.remove_ql_item), entry.label);
				DialogHolder holder = DialogHolder.create(msg, null, this);
				ItemAction action  = new DeleteAction(this, holder);
				holder = (DialogHolder) action.argument;
				AlertDialog.Builder builder = new AlertDialog.Builder(holder.context);
				builder.setMessage(holder.title);
				AlertDialog dlg = builder.create();
				DialogClickListener listener = new DialogClickListener(action);
				dlg.setButton(AlertDialog.BUTTON_POSITIVE, holder.context.getString(R.string.yes), listener);dlg.setButton(AlertDialog.BUTTON_NEGATIVE, holder.context.getString(R.string.no), listener);
				dlg.show();
			}
			else if (id == R.id.ql_rename) {
				/// Показываем диалог ввода нового имени
				DialogHolder holder = DialogHolder.createWithMessage(
						getString(R.string.ql_rename), 
						entry.label, entry, this);
				// The input box starts with the current label.
				DialogUtils.showInputBox(new RenameAction(this, holder));
			}
			else if (id == R.id.ql_create_shortcut) {
				// With no shortcut intent the method returns false without calling super;
				// broadcast failures are ignored.
				Intent shortcut = entry.createShortcut(this);
				if (shortcut == null) return false;
				try {
					sendBroadcast(shortcut);
				} catch (Exception e) {
				}		
			}
		}
		
		// Every handled item other than the shortcut case still falls through to the superclass
		// result.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: settings must exist before the theme is picked from mainBackground, and
		// the theme is set before any layout is inflated.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dbHelper = new DatabaseHelper(this);
		taskSwitcher = new TaskSwitcher(this);
		settings = new SettingsController(this);
		switch (settings.mainBackground) {
		case 0:
			setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
			break;
		case 1:
			setTheme(android.R.style.Theme_Black_NoTitleBar);
			break;
		case 2:
			setTheme(android.R.style.Theme_Light_NoTitleBar);
			break;
		default:
			break;
		}
		itemStyle = new ItemStyle(this);
		taskListManager = new TaskListManager(this);
		// The launch intent is processed before the layout exists. It sets the return-back bit and
		// lastIntent, which onResume reads; with currentAdapter still null, a Home intent is not
		// treated as handled here.
		onNewIntent(getIntent());
				
		// Must exist before buildLayout, which adds it to the layout's ad container.
		adView = new AdView(this, AdSize.a, "YOUR_AD_UNIT_ID");
		buildLayout(false);
		pushView(MainView, curView, null);
		
		context = this;
		super.onCreate(savedInstanceState);
	}
	/**
	 * Read by onContextItemSelected to find the entry the menu acts on.
	 */
	int taskIndex;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		android.widget.AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		
		if (v == delimiterView) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_add_ql, menu);
		}
		/// Устанавливаем cтандартное контекстное меню
		if (v == taskGrid || curViewType == RunningTasksView) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.tasks_context_menu, menu);
			GridView target = (GridView) v;
			final TaskEntry ent = (TaskEntry) target.getAdapter().getItem(info.position);
			if (dbHelper.queryRules("pkgName = '"+ent.packageName + "'").hasRule(4L))
				menu.removeItem(R.id.cm_tasks_kill);
		}
		else if (appListController!=null && v==appListController.filterGrid) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.app_list_context_menu, menu);
		}
		else if (v == quickLaunchGrid) {
			TaskEntry entry = (TaskEntry) quickLaunchGrid.getAdapter().
						getItem(info.position);
			MenuInflater inflater = getMenuInflater();
			// Entry flag 4, or a package name starting with a contacts content URI, hides Details;
			// flag 8 hides both Details and Create shortcut.
			inflater.inflate(R.menu.quick_launch_context_menu,menu);
			//// Настраиваем, какие меню должны быть скрыты                                                        
			if ((entry.flags & 4) > 0 
					|| 
				(entry.packageName != null 
				&& entry.packageName.startsWith("content://com.android.contacts/"))
				 ) menu.removeItem(R.id.cm_tasks_details);
			if ((entry.flags & 8) > 0) {
				menu.removeItem(R.id.cm_tasks_details);
				menu.removeItem(R.id.ql_create_shortcut);
			}
		}
		
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// The superclass result is ignored; handled is computed here.
		super.onMenuItemSelected(featureId, item);
		boolean handled = true;
		// In the application list, the sort dialog pre-checks the current sort option, and its two
		// buttons choose ascending or descending through SortDialogSorter.
		if (curViewType == ApplicationsView) {
			AppListController controller = appListController;
			switch (item.getItemId()) {
			case R.id.am_sort:
				View v = controller.activity.getLayoutInflater().inflate(R.layout.app_list_sort, null);
				int res = AppListController.convertSortOption(
						controller.appSort, 
						false);
				RadioGroup grp  = (RadioGroup)v.findViewById(R.id.app_sort);
				grp.check(res);
				DialogUtils.showButtonDialog(
						controller.activity, 
						v, 
						controller.activity.getString(R.string.sort_asc), 
						controller.activity.getString(R.string.sort_desc), 
						new SortDialogSorter(controller, v));				
				break;
			default:
				break;
			}
		}
		else {
			// Cases that break fall through to handled = false; only mm_add_app and mm_add_contact
			// return true.
			switch (item.getItemId()) {
			case R.id.mm_add_folder:
				DialogUtils.showInputBox(new FolderAddAction(this, 
						DialogHolder.createWithMessage(
								getString(R.string.input_folder_name), 
								"", null, this))
								);
				break;
			case R.id.mm_settings:
				SettingsController view = settings;
				view.buildView();
				break;
			case R.id.mm_exit:
				finish();
				break;
			case R.id.mm_about_dialog:
				View dialog = getLayoutInflater().inflate(R.layout.about_dialog,null);
				TextView ver = (TextView)dialog.findViewById(R.id.about_version);
				try {
					PackageInfo in = getPackageManager().getPackageInfo(getPackageName(), 0);
					ver.setText(getString(R.string.ap_version) + ": " + in.versionName);
				} catch (PackageManager.NameNotFoundException e) {}
				DialogUtils.showButtonDialog(this, dialog, getString(R.string.ok), null, null);
				break;
			case R.id.mm_add_url:
				View v = getLayoutInflater().inflate(R.layout.select_url_dialog, null);
				EditText edit = (EditText) v.findViewById(R.id.input_url);
				ClipboardManager manager = 
				(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				CharSequence clip = manager.getText();
				String str = clip == null ? "" : clip.toString();
				if (str.startsWith("http://") || str.startsWith("https://"))
					edit.setText(str);
				else edit.setText("http://");
				UrlInputAction action = new UrlInputAction(this, v);
				DialogUtils.showButtonDialog(this,v,getString(R.string.yes),getString(R.string.no), action);
				break;
			// Opens a file picker as FileListView. The input field is collapsed to height 0, the
			// column width comes from itemStyle, and settings bit 8 fills the grid from the
			// bottom.
			case R.id.mm_add_file:
				LinearLayout fileView = (LinearLayout) getLayoutInflater().
							inflate(R.layout.file_list, null);
				fileGrid = (GridView) fileView.findViewById(R.id.file_list);
				EditText editInput = (EditText) fileView.
						findViewById(R.id.user_input);  
				editInput.getLayoutParams().height = 0;
				pushView(FileListView, fileView);
				fileGrid.setColumnWidth(itemStyle.itemSize.x);
				boolean stackFromBottom = FlagUtils.hasFlag(settings.flags, 8); 
				fileGrid.setStackFromBottom(stackFromBottom);
				if (stackFromBottom) {
					fileGrid.setTranscriptMode(GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}			
				ClickActionMenu clickListener = new ClickActionMenu(context);
				clickListener.setClickActions(ClickActions.EClickAppSelection, ClickActions.EClickNone,0);
				
				fileAdapter = new FileBrowser(this);
				fileAdapter.navigateTo("");
				fileGrid.setAdapter(fileAdapter);
				fileGrid.setOnItemClickListener(clickListener);
				fileGrid.setOnItemLongClickListener(clickListener);
				break;
			case R.id.mm_add_app:
				ClickActionMenu appListView = new ClickActionMenu(context);
				appListView.setClickActions(ClickActions.EClickSelectQuickLaunch,
						ClickActions.EClickShowDetails,0);
				showClickMenu(appListView);
				return true;
			case R.id.mm_add_contact:
				// The keep-view bit stops onResume from rebuilding the main screen when the picker
				// returns; the result arrives in onActivityResult with request code 1.
				actionFlags |= EStateKeepView;
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 1);
				return true;
			default:
				break;
			}
			handled = false;
		}
		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
			// Answers only when an item is waiting to become a shortcut.
			if (pendingItem != null)
				setResult(RESULT_OK, 
						((TaskEntry)pendingItem).createShortcut(this));
		}
		else {
			// Every intent other than a shortcut request marks the next resume as a wanted return,
			// and lastIntent is kept for onResume's folder lookup.
			actionFlags |= EStateReturnBack;
			lastIntent = intent;
			TaskSwitcher switcher = taskSwitcher;
			Intent current = lastIntent;
			boolean handled;
			// Home press, when an adapter exists. With settings bit 4 and focus, selection moves
			// to the next task and wraps around; otherwise a press within 700 ms of the last
			// single press launches homeDoubleIntent, and any other press launches homeIntent.
			if (current.hasCategory(Intent.CATEGORY_HOME)) {
				/// Нажатие HOME: переключение задач или запуск назначенных приложений
				long now = System.currentTimeMillis();
				boolean hasFocus = switcher.activity.hasWindowFocus();
				if (switcher.activity.currentAdapter != null) {
					if (FlagUtils.hasFlag(switcher.activity.settings.flags, 4) & hasFocus) {
						/// Переходим к следующей задаче в списке
						int count = switcher.activity.currentAdapter.getCount();
						// Example: with a count of 3 and selectedIndex 2, next becomes 3, which is
						// not below 3, so it wraps to 0.
						int next = switcher.activity.currentAdapter.selectedIndex + 1;
						if (next >= count) {
							next = 0;
						}
						switcher.activity.taskGrid.smoothScrollToPosition(
								switcher.activity.currentAdapter.toSourceIndex(next));
						switcher.switchToTask(next);
						switcher.activity.taskGrid.invalidate();
						switcher.activity.actionFlags |= EStateKeepView;
						handled = true;
					}
					else if (now - switcher.lastHomePress < 700L) {
						/// Двойное нажатие
						switcher.pendingSwitch = false;
						if (switcher.activity.hasWindowFocus()) {
							switcher.activity.actionFlags |= EStateKeepView;
						}
						if (switcher.activity.settings.homeDoubleIntent != null 
								&& !switcher.isTopTask(switcher.activity.settings.homeDoubleIntent)) {
							switcher.activity.actionFlags |= EStateKeepView;
							TaskEntry.launch(switcher.activity, switcher.activity.settings.homeDoubleIntent);
							handled = true;
						}
						else {
							handled = false;
						}
					}
					else {
						// Only this single-press path updates lastHomePress, so the 700 ms window
						// is measured from the last single press.
						switcher.lastHomePress = now;
						if (hasFocus) {
							switcher.activity.actionFlags |= EStateKeepView;
						}
						if (switcher.activity.settings.homeIntent == null 
								|| switcher.isTopTask(switcher.activity.settings.homeIntent)) {
							switcher.pendingSwitch = false;
							handled = false;
						}
						else {
							List<ActivityManager.RecentTaskInfo> recentTasks = 
									((ActivityManager) switcher.activity.getSystemService(ACTIVITY_SERVICE))
									.getRecentTasks(1, 0);
							// Checked before launching: it tells whether the most recent task
							// already has homeIntent's component.
							boolean isLastTask = recentTasks.size() > 0 
									&& recentTasks.get(0).baseIntent != null
									&& recentTasks.get(0).baseIntent.getComponent()
										.equals(switcher.activity.settings.homeIntent.getComponent());
							if (TaskEntry.launch(switcher.activity, switcher.activity.settings.homeIntent)) {
								switcher.activity.actionFlags |= EStateKeepView;
							}
							if (isLastTask) {
								// When the home app was already the last task, a second such press
								// clears pendingSwitch; otherwise a RefreshTask is scheduled for
								// 100 ms later and marks the switch as pending.
								if (switcher.pendingSwitch) {
									switcher.pendingSwitch = false;
								}
								else {
									switcher.pendingSwitch = true;
									Timer timer = new Timer();
									timer.schedule(new RefreshTask(switcher, timer), 100L);
								}
							}
							handled = true;
						}
					}
				}
				else {
					handled = false;
				}
			}
			else {
				// With the KLHClk extra, focus and settings bit 4, the currently selected entry is
				// opened. This path is never counted as handled.
				if (current.hasExtra("KLHClk")) {
					switcher.pendingSwitch = false;
					if (switcher.activity.hasWindowFocus() 
							&& FlagUtils.hasFlag(switcher.activity.settings.flags, 4)) {
						TaskEntry entry = (TaskEntry) switcher.activity.currentAdapter.getItem(
								switcher.activity.currentAdapter.selectedIndex);
						if (entry != null) {
							entry.open(switcher.activity);
						}
					}
				}
				handled = false;
			}
			// A handled intent runs this activity's onPause, which leaves task mode, and returns
			// before super.onNewIntent.
			if (handled) {	
				onPause();
				return;
			}
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Leaving task mode here means the next display starts from the normal list.
	 */
	@Override
	public void onPause() {		
		// Если текущий режим - списка задач, переключаемся на список 
		// приложений
		if (FlagUtils.hasFlag(actionFlags, EStateTaskMode))
			toggleTaskMode(false);
		super.onPause();
		if ((actionFlags & EStateKeepView) > 0) {
			
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the receivers held by taskListManager before the activity is destroyed.
		taskListManager.unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt on every preparation. In the application list it stays empty when
		// there is no request or the request's flags are above 0. Example: after one search key
		// press, flags 1 leaves no menu.
		if (curViewType == ApplicationsView) {
			AppListController controller = appListController;
			menu.clear();
			if (controller.request == null || controller.request.flags > 0)
				return true;
			MenuInflater inflater = controller.activity.getMenuInflater();
			inflater.inflate(R.menu.apps_menu, menu);
		}
		else {
			menu.clear();
			getMenuInflater().inflate(R.menu.main_menu, menu);
		}
		return true;
	}
	@Override
	public void onResume() {
		
		super.onResume();
		// Each resume leaves task mode. The return-back bit is consumed: XOR clears it because it
		// is known to be set.
		actionFlags = FlagUtils.clearFlag(actionFlags, EStateTaskMode);
		if (!FlagUtils.hasFlag(actionFlags, EStateReturnBack)) {
			moveTaskToBack(false);
		}
		else actionFlags ^= EStateReturnBack;
		// A kept view is resumed as-is and its bit consumed. Otherwise a pending callback runs
		// once. Otherwise the main screen is rebuilt: history is reset, the quick-launch folder
		// comes from lastIntent's "folder" extra (default 0), and the task list reloads.
		if ((actionFlags & EStateKeepView) > 0) {
			actionFlags ^= EStateKeepView;
		}
		else if (pendingCallback != null) {
			pendingCallback.execute();
			pendingCallback = null;
		}
		else {
			adView.loadAd(new AdRequest());
			pushView(MainView, curView, null);
			
			long folderId = lastIntent.getLongExtra("folder", 0);
			// The quick-launch adapter is created once, on the first full resume; later resumes
			// only switch its folder when the id differs.
			if (quickLaunchAdapter==null) {
				quickLaunchAdapter = new QuickLaunchAdapter(
						this, 
						folderId);
				quickLaunchGrid.setAdapter(quickLaunchAdapter);
			}
			else if (quickLaunchAdapter.parentRowId != folderId) {
				quickLaunchAdapter.openFolder(folderId);
			}
			// Example: a folder extra of 5 gives true, which checks show_ql in the full-screen
			// layout.
			updateFullScreenPanels(true, 
					folderId != 0L);
			updateAdapter(true);
			TaskListManager mgr = taskListManager;
			// Installed apps load in the background only while visibleApps is still null, and
			// state bit 4 is set before the task starts.
			if (mgr.visibleApps == null) {	
				mgr.stateFlags |= 4;
				new LoadAppsTask(mgr).execute();
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		ClickActionMenu actions;
		// In the application list with an existing request, that request is reused and shown
		// again; otherwise a new run-task menu is created with argument 1. The method always
		// returns true.
		if (curViewType == ApplicationsView 
				&& appListController.request != null) {
			actions = appListController.request;
			// Flips request flag 1, the search box, on each search key press.
			actions.flags = 1 ^ actions.flags;
		}
		else {
			actions = new ClickActionMenu(context);
			actions.setClickActions(ClickActions.EClickRunTask, ClickActions.EClickContextMenu,
					1);
		}
		showClickMenu(actions);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A callback left pending runs once when focus returns and is then cleared, so onResume
		// will not run it a second time.
		if (hasFocus && pendingCallback != null) {
			pendingCallback.execute();
			pendingCallback = null;
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
}
