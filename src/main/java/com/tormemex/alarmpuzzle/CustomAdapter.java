/*
 * A list adapter for saved alarms: each row shows the alarm time in 12-hour form with the digital
 * font and a summary of its repeat days. Rows of alarms whose active mode is "Deactive" get a
 * translucent colour, a visible marker image and the unselected background; other rows are opaque
 * with the selected background. Recycled row views are reused, and every visual property is set on
 * each call, so no state from a previous row carries over.
 */
package com.tormemex.alarmpuzzle;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormemex.alarmpuzzle.models.AlarmDetails;

import java.util.List;

public class CustomAdapter extends BaseAdapter{
	private Context mActivity;
	private List<AlarmDetails> mAlarmList;
	/**
	 * Static, so it is shared by every instance and replaced by each new constructor call.
	 */
	private static LayoutInflater inflater = null;
	private Typeface mTypeFace;
	
	public CustomAdapter(Context pActivity, List<AlarmDetails> pList) {
		mActivity = pActivity;
		mAlarmList = pList;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTypeFace = Typeface.createFromAsset(pActivity.getAssets(), "fonts/digital-7 (mono).ttf");
	}


	@Override
	public int getCount() {
		return mAlarmList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AlarmDetails at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_view_items, null);


        RelativeLayout rlText=(RelativeLayout) vi.findViewById(R.id.rlText);
        Drawable unselecteddrawable=vi.getResources().getDrawable(R.drawable.lv_bg_unselected);
        Drawable selectedDrawable=vi.getResources().getDrawable(R.drawable.lv_bg);

		ImageView mImageView = (ImageView) vi.findViewById(R.id.iv_de_select);
		TextView tvAlarmTime = (TextView) vi.findViewById(R.id.tv_alarm_time);
		TextView tvRepeatDays = (TextView) vi.findViewById(R.id.tv_repeat_days);
		String time = getTime(position);
		String repeatDays = getRepeatDays(position);
		String activeMode = mAlarmList.get(position).getActiveMode();
		
		tvAlarmTime.setTypeface(mTypeFace);
		tvAlarmTime.setText(time);
		tvRepeatDays.setText(repeatDays);
		// Matches the "Deactive" value that the alarm screen writes for fired one-time alarms, and
		// ignores letter case.
		if(activeMode.equalsIgnoreCase("Deactive")){
			// Same blue as the active colour, but alpha 0x77 (about 47% opaque) against 0xff
			// (fully opaque).
			tvAlarmTime.setTextColor(0x7747B2FE);
			tvRepeatDays.setTextColor(0x7747B2FE);
			mImageView.setVisibility(View.VISIBLE);
            rlText.setBackgroundDrawable(unselecteddrawable);

		}else{
			tvAlarmTime.setTextColor(0xff47b2fe);
			tvRepeatDays.setTextColor(0xff47b2fe);
			mImageView.setVisibility(View.GONE);
            rlText.setBackgroundDrawable(selectedDrawable);

		}
		return vi;
	}

	
	/**
	 * Decodes the repeat-days string in priority order: exactly "1" gives ONCE, eight or more
	 * characters gives DAILY, any "2" gives WEEK DAYS, and otherwise each digit 3 to 9 adds one of
	 * S through Sa. For example, "358" builds "S,T,F," and the last comma is cut, giving "S,T,F".
	 * The input must match at least one branch, or lastIndexOf returns -1 and substring throws.
	 */
	private String getRepeatDays(int position) {
		String repeatDays = mAlarmList.get(position).getAlarmRepeatDays();
		StringBuilder days = new StringBuilder();
		if (repeatDays.equals("1")) {
			days.append("ONCE,");
		}else if(repeatDays.length() >= 8){		
			days.append("DAILY,");
		}else if(repeatDays.contains("2")){
			days.append("WEEK DAYS,");
		}else{
			for (int i = 3; i <= 9; i++) {
				if (repeatDays.contains(String.valueOf(i))) {
					if(i == 3)
						days.append("S,");
					else if(i == 4)
						days.append("M,");
					else if(i == 5)
						days.append("T,");
					else if(i == 6)
						days.append("W,");
					else if(i == 7)
						days.append("Th,");
					else if(i == 8)
						days.append("F,");
					else if(i == 9)
						days.append("Sa,");
				}
			}
		}		
		return days.toString().substring(0, days.toString().lastIndexOf(","));
	}

	/**
	 * Same 24-to-12-hour rule as the alarm screen: 21:05 gives "09:05 PM", 12 stays "12 PM", and
	 * hour 0 gives "00 AM". The period string carries its own leading space.
	 */
	private String getTime(int position) {
		String period, minutes, time;
		String hours;
		int mHour = mAlarmList.get(position).getHour();
		int mMinute = mAlarmList.get(position).getMinute();

		if (mHour > 12) {
			mHour = mHour - 12;
			period = " PM";
		} else if (mHour < 12) {
			period = " AM";
		} else {
			period = " PM";
		}
		hours = String.valueOf(mHour);
		if (mHour < 10) {
			hours = "0" + hours;
		}

		minutes = String.valueOf(mMinute);
		if (mMinute < 10) {
			minutes = "0" + minutes;
		}

		time=new StringBuilder().append(hours).append(":").append(minutes).append(period).toString();
		return time;
	}

}
