/*
 * An adapter for a list of laps; each row shows the lap counter, the hour-minute part and the
 * millisecond part taken from the LapTimePojo at that position, reusing a recycled row view when
 * one is given.
 */
package com.tormemex.alarmpuzzle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormemex.alarmpuzzle.models.LapTimePojo;

import java.util.ArrayList;

public class CustomAdapterLap extends BaseAdapter {
    private ArrayList<LapTimePojo> lapList;
    private Activity mActivity;
    /**
     * Static, so every instance shares it and each construction replaces it.
     */
    private static LayoutInflater inflater = null;


    public CustomAdapterLap(Activity pActivity, ArrayList<LapTimePojo> pLapList) {
        mActivity = pActivity;
        lapList = pLapList;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return lapList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the LapTimePojo; callers that need the lap read the list
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled view already has the row layout, so only a null one is inflated; all three
        // labels are rewritten below in either case.
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_view_lap_items, null);

        TextView tvLapCounter = (TextView) vi.findViewById(R.id.tv_lap_counter);
        TextView tvLapHourMinutes = (TextView) vi.findViewById(R.id.tv_time_hour_seconds);
        TextView tvLapMilliSeconds = (TextView) vi.findViewById(R.id.tv_milliseconds_seconds);


        tvLapCounter.setText(lapList.get(position).getLapCouter());
        tvLapHourMinutes.setText(lapList.get(position).getLapTimeHourMinutes());
        tvLapMilliSeconds.setText(lapList.get(position).getLapMilliSeconds());

        return vi;
    }
}
