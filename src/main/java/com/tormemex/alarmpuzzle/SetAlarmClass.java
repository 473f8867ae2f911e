/*
 * Shows the stored alarms in a list and, on a tap, opens a quick-action menu to activate or
 * deactivate, delete or edit that alarm. One shared instance keeps the list, adapter and context
 * from the last showAlarmList call. Each menu handler changes the in-memory list, the database and
 * the scheduled system alarm together, then refreshes the adapter. getInstance must come before
 * the list methods, and showAlarmList before any item click, because the click path reads the
 * stored context and database manager.
 */
package com.tormemex.alarmpuzzle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.tormemex.alarmpuzzle.actiondialog.ActionItem;
import com.tormemex.alarmpuzzle.actiondialog.QuickAction;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;
import com.tormemex.alarmpuzzle.services.AddAlarmService;
import com.tormemex.alarmpuzzle.tablet.TabletAlarmClockScreen;
import com.tormemex.alarmpuzzle.tablet.TabletHomeScreenTabs;
import com.tormemex.alarmpuzzle.utils.Constants;
import com.tormemex.alarmpuzzle.utils.DisplayAddClass;

import java.util.Calendar;
import java.util.List;

public class SetAlarmClass {

	private DbManager dbManager;
	private Context mContext;
    /**
     * The id, mode and menu label of the last tapped row are set in the item-click handler and
     * read when a menu action fires.
     */
    private int mId;
	private String activeMode = "";
	private String activeModeString = "Deactive alarm";
	private List<AlarmDetails> mAlarmList;
	private CustomAdapter mCustomAdapter;
	/**
	 * Lazily created shared instance; the constructor does not keep the context it is given.
	 */
	private static SetAlarmClass mSetAlarmClass;
	private static OnDeleteHappened mOnDeleteHappened;
	public interface OnDeleteHappened{
		public void onEntityDeleted(int length);
	}
	private SetAlarmClass(Context context) {
	}
	
	public static SetAlarmClass getInstance(Context context,TabletAlarmClockScreen tabs) {
		if (mSetAlarmClass == null) {
			mSetAlarmClass = new SetAlarmClass(context);
		}
		Log.v("context",""+context);
		// Each call replaces the delete listener, so only the most recent caller is told about
		// deletions.
		mOnDeleteHappened = tabs;
		return mSetAlarmClass;
	}

	public void updateAlarmList(Context context, ListView list,
			List<AlarmDetails> mAlarmList) {
		Log.d("TQAG", "XXXXXX" + mAlarmList.size());
		// With an adapter already built, the new rows are copied into the list the adapter holds
		// and the adapter is refreshed; otherwise the adapter is built from scratch.
		if (mCustomAdapter != null) {
			if(this.mAlarmList != null)
			{
				this.mAlarmList.clear();
				this.mAlarmList.addAll(mAlarmList);
			}
			mCustomAdapter.notifyDataSetChanged();
		} else {
			showAlarmList(context, list, mAlarmList);
		}
	}

	public void showAlarmList(final Context context, ListView list,
			final List<AlarmDetails> mAlarmList) {
		dbManager = DbManager.getInstance(context);

		mContext = context;
		this.mAlarmList = mAlarmList;

		mCustomAdapter = new CustomAdapter(context,
				mAlarmList);
		list.setAdapter(mCustomAdapter);

		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {

				// activeModeString keeps its previous value if the mode is neither "Active" nor
				// "Deactive".
				mId = mAlarmList.get(position).getId();
				final int listItemPosition = position;
				activeMode = mAlarmList.get(position).getActiveMode();

				if (activeMode.equalsIgnoreCase("Active")) {
					activeModeString = "Deactivate";
				} else if (activeMode.equalsIgnoreCase("Deactive")) {
					activeModeString = "Activate";
				}

				addQuickActionSettings(context, view, mAlarmList,
						listItemPosition);
			}
		});

	}

	private void addQuickActionSettings(final Context context, final View v,
			final List<AlarmDetails> mAlarmList, final int listItemPosition) {

		// The add order fixes the menu positions used below: 0 toggles the mode, 1 deletes and 2
		// edits.
		final ActionItem activeAlarmAction = new ActionItem();
		activeAlarmAction.setTitle(activeModeString);
		// The icon follows the action offered: Activate gets the active icon, and any other label
		// gets the deactive one.
		if (activeModeString.contentEquals("Activate")) {
			activeAlarmAction.setIcon(context.getResources().getDrawable(
					R.drawable.qa_active_alarm));
		} else {
			activeAlarmAction.setIcon(context.getResources().getDrawable(
					R.drawable.qa_deactive_alarm));
		}
		final ActionItem deleteAlarmAction = new ActionItem();
		deleteAlarmAction.setTitle("Delete");
		deleteAlarmAction.setIcon(context.getResources().getDrawable(
				R.drawable.qa_delete));

		final ActionItem editAlarmAction = new ActionItem();
		editAlarmAction.setTitle("Edit");
		editAlarmAction.setIcon(context.getResources().getDrawable(
				R.drawable.qa_edit));
		final QuickAction mQuickAction = new QuickAction(context);
		mQuickAction.addActionItem(activeAlarmAction);
		mQuickAction.addActionItem(deleteAlarmAction);
		mQuickAction.addActionItem(editAlarmAction);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(int pos) {
						Log.d("clicked", "clicked   " + pos);
						if (pos == 0) {

							// Deactivating cancels the pending alarm before the list row and
							// database record are marked "Deactive".
							if (activeMode.equalsIgnoreCase("Active")) {
								cancelAlarm(mId, mContext);
								mAlarmList.get(listItemPosition).setActiveMode("Deactive");
								dbManager.updateActiveMode("Deactive", mId);

							} else {
								String repeatDay = mAlarmList.get(
										listItemPosition).getAlarmRepeatDays();
								// The firing time is built from today's date with the alarm's hour
								// and minute and zeroed seconds; e.g. at 14:30 an alarm for 07:15
								// is already past, so it is moved to 07:15 the next day.
								Calendar mCalNow = Calendar.getInstance();
								Calendar mCalSet = (Calendar) mCalNow.clone();
								mCalSet.set(Calendar.HOUR_OF_DAY, mAlarmList.get(
										listItemPosition).getHour());
								mCalSet.set(Calendar.MINUTE, mAlarmList.get(
										listItemPosition).getMinute());
								mCalSet.set(Calendar.SECOND, 0);
								mCalSet.set(Calendar.MILLISECOND, 0);

								// if user selects a time that has passed
								// already, fire it next day
								if (mCalSet.before(mCalNow)) {
									mCalSet.add(Calendar.DATE, 1);
								}

								dbManager.updateActiveMode("Active", mId);
								FireAlarm.fireAlarm(mContext, mCalSet, mId,
										repeatDay);
								mAlarmList.get(listItemPosition).setActiveMode(
										"Active");
								// Assumes the stored context is a TabletHomeScreenTabs; the cast
								// fails for any other activity.
								TabletHomeScreenTabs tabs = (TabletHomeScreenTabs) mContext;
								DisplayAddClass.displayAdd(tabs, Constants.FROM_ACTIVATE, tabs.getInterstitialAd());
							}
							mCustomAdapter.notifyDataSetChanged();

						} else if (pos == 1) {
							// Deleting cancels the scheduled alarm, removes the row and the
							// database record, refreshes, then reports the new row count to the
							// listener set in getInstance.
							cancelAlarm(mId, mContext);
							mAlarmList.remove(listItemPosition);
							dbManager.deleteAlarmDetails(mId);
							mCustomAdapter.notifyDataSetChanged();
							mOnDeleteHappened.onEntityDeleted(mAlarmList.size());
						} else if (pos == 2) {
							// Editing opens AddAlarmScreen with the alarm id and a flag marking
							// the launch from this list.
							Intent mIntent = new Intent(mContext,AddAlarmScreen.class);
							mIntent.putExtra("flag_of_alarm_clock", true);
							mIntent.putExtra("id_from_alarm_clock", mId);
							mContext.startActivity(mIntent);
						}

					}
				});
		mQuickAction.show(v);

	}

	private void cancelAlarm(int pId, Context c) {
		// AlarmManager.cancel only finds a PendingIntent that matches on component, action and
		// request code, so the intent is rebuilt with the alarm id as both the action and the
		// request code.
		String alarmId = String.valueOf(pId);
		Intent alarmIntent = new Intent(c, AddAlarmService.class);
		alarmIntent.setAction(alarmId);
		PendingIntent pendingIntent = PendingIntent.getService(c, pId,
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		pendingIntent.cancel();
		am.cancel(pendingIntent);
	}
}
