/*
 * Lists the stored alarms and opens the add-alarm screen from either of two buttons. Alarms are
 * read from DbManager and drawn into the ListView by SetAlarmClass, which is also handed this
 * fragment as its delete listener. onResume reloads the alarms and switches between an empty state
 * (center button only) and a filled state (top button plus list). onEntityDeleted switches back to
 * the empty state when the count drops to zero. The views and mSetAlarmClass are set in
 * onCreateView and tvGoAdsFree in onActivityCreated, and both run before onResume uses them.
 */
package com.tormemex.alarmpuzzle.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.tormemex.alarmpuzzle.AddAlarmScreen;
import com.tormemex.alarmpuzzle.R;
import com.tormemex.alarmpuzzle.SetAlarmClass;
import com.tormemex.alarmpuzzle.db.DbManager;
import com.tormemex.alarmpuzzle.models.AlarmDetails;
import com.tormemex.alarmpuzzle.utils.ShimmerTextClass;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.List;

public class TabletAlarmClockScreen extends Fragment implements View.OnClickListener, SetAlarmClass.OnDeleteHappened {
	
	private ImageButton centerImageButton, topImageButton;
	private ListView list;
	private DbManager dbManager;
	private List<AlarmDetails> mAlarmList;
	/**
	 * Helper that draws and refreshes the list; this fragment is passed to it at creation so it
	 * can report deletions through onEntityDeleted.
	 */
	SetAlarmClass mSetAlarmClass;
	private ShimmerTextView tvGoAdsFree;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View mAlarmClockFragmentView = inflater.inflate(R.layout.activity_tablet_alarm_clock_screen, container, false);
		dbManager = DbManager.getInstance(getActivity());
		mAlarmList = dbManager.getAllAlarms();
		
		centerImageButton = (ImageButton) mAlarmClockFragmentView.findViewById(R.id.centerImageButton);
		topImageButton = (ImageButton) mAlarmClockFragmentView.findViewById(R.id.topImageButton);
		list = (ListView) mAlarmClockFragmentView.findViewById(R.id.lv_all_alarms);

		centerImageButton.setOnClickListener(this);
		topImageButton.setOnClickListener(this);

		mSetAlarmClass = SetAlarmClass.getInstance(getActivity(), this);
		mSetAlarmClass.showAlarmList(getActivity(), list, mAlarmList);

		return mAlarmClockFragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tvGoAdsFree = (ShimmerTextView) getView().findViewById(R.id.shimmer_tv);
	}

	@Override
	public void onClick(View v) {
		// Both buttons lead to the same add-alarm screen, with the flag_of_alarm_clock extra
		// passed as false.
		if (v == centerImageButton || v == topImageButton) {
			Intent mIntent = new Intent(getActivity(), AddAlarmScreen.class);
			mIntent.putExtra("flag_of_alarm_clock", false);
			startActivity(mIntent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (dbManager == null) dbManager = DbManager.getInstance(getActivity());
		
		// The list is reloaded on every resume, so alarms added in AddAlarmScreen show up on
		// return rather than only the ones read in onCreateView.
		mAlarmList = dbManager.getAllAlarms();
		// Zero alarms shows only the center button; any alarm hides it and shows the top button
		// and the list instead.
		if (mAlarmList.size() == 0) {
			centerImageButton.setVisibility(View.VISIBLE);
			topImageButton.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
		} else {
			centerImageButton.setVisibility(View.GONE);
			topImageButton.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}
		mSetAlarmClass.updateAlarmList(getActivity(), list, mAlarmList);
		ShimmerTextClass.startShimmer(tvGoAdsFree);
		
	}

	@Override
	public void onEntityDeleted(int size) {
		Log.d("TAG", "on delete happened");
		// Only a drop to zero changes the views; a nonzero size leaves the list as it is.
		if (size == 0) {
			centerImageButton.setVisibility(View.VISIBLE);
			topImageButton.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
		}
	}

}
