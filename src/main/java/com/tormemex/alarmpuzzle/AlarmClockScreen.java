/*
 * A fragment that shows a live digital clock: it inflates its layout, and once the activity exists
 * it looks up every label, gives them a monospaced digital font from assets and starts a
 * one-second timer. Each tick reads the current time and writes the hour and minute, the seconds,
 * AM/PM, the weekday name, the date, a GMT offset and a short zone name, and it highlights today
 * among seven weekday labels. The view lookups must come before setTypeFace and startTime, because
 * both use the fields they fill. onResume starts a shimmer effect on one label, and onDestroyView
 * stops the timer.
 */
package com.tormemex.alarmpuzzle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormemex.alarmpuzzle.utils.ShimmerTextClass;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmClockScreen extends Fragment implements View.OnClickListener {
    private TextView tvSeconds, tvTime, tvDay, tvDate, tvLocation, tvGMT,tvTime_background,tvSeconds_background,tvPeriod;
    /**
     * Slot 0 is never used; slots 1 to 7 line up with Calendar.DAY_OF_WEEK, where SUNDAY is 1 and
     * SATURDAY is 7, so the tick can index this array with the calendar value directly.
     */
    private TextView day[] = new TextView[8];
    private Typeface mTypeFace;
    private ShimmerTextView tvGoAdsFree;
    /** Refreshes the clock every second; onDestroyView cancels it. */
    private CountDownTimer clockTimer;

    public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    public static final AlarmClockScreen newInstance() {
        AlarmClockScreen f = new AlarmClockScreen();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mAlarmClockFragmentView = inflater.inflate(R.layout.activity_alarm_clock_screen, container, false);
        return mAlarmClockFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The font is loaded on each view creation; setTypeFace applies it to every clock label,
        // including the two background labels that never get text here.
        mTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7 (mono).ttf");

        tvTime = (TextView) getView().findViewById(R.id.tv_time);
        tvSeconds = (TextView) getView().findViewById(R.id.tvSeconds);
        tvDay = (TextView) getView().findViewById(R.id.tvDay);
        day[1] = (TextView) getView().findViewById(R.id.tvSunday);
        day[2] = (TextView) getView().findViewById(R.id.tvMonday);
        day[3] = (TextView) getView().findViewById(R.id.tvTuesday);
        day[4] = (TextView) getView().findViewById(R.id.tvWednesday);
        day[5] = (TextView) getView().findViewById(R.id.tvThursday);
        day[6] = (TextView) getView().findViewById(R.id.tvFriday);
        day[7] = (TextView) getView().findViewById(R.id.tvSaturday);
        tvDate = (TextView) getView().findViewById(R.id.tvDate);
        tvLocation = (TextView) getView().findViewById(R.id.tvLocation);
        tvGMT = (TextView) getView().findViewById(R.id.tvGMT);
        tvTime_background = (TextView) getView().findViewById(R.id.tv_time_background);
        tvSeconds_background = (TextView) getView().findViewById(R.id.tvSeconds_background);
        tvPeriod=(TextView) getView().findViewById(R.id.tvPeriod);
        tvGoAdsFree=(ShimmerTextView) getView().findViewById(R.id.shimmer_tv);

        // Runs after all lookups, since a null field here would throw on the first setTypeface or
        // on the first tick.
        setTypeFace();
        startTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        ShimmerTextClass.startShimmer(tvGoAdsFree);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this cancel, ticks would keep writing into labels of a view that has been
        // destroyed.
        clockTimer.cancel();
    }

    /**
     * The timer runs for 10,000,000 ms, about 2.8 hours, ticking every 1000 ms; onFinish starts
     * it again, so the display keeps updating until the view is destroyed.
     */
    private void startTime() {
        clockTimer = new CountDownTimer(10000000L, 1000L) {

            @Override
            public void onFinish() {
                start();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getDefault());
                TimeZone mTimeZone = calendar.getTimeZone();
                // %tz yields the zone offset as sign, hours and minutes, for example "+0530"; the
                // next line splits it after three characters into "+05" and "30", giving
                // "GMT+05:30".
                String gmt = String.format("%tz", calendar);
                String mDisplayName = "GMT" + gmt.substring(0, 3) + ":" + gmt.substring(3, gmt.length());
                // Ranges from 1 (Sunday) to 7, which setCurrentDayColor uses as an index into day.
                int mCurrentDay = calendar.get(Calendar.DAY_OF_WEEK);
                setCurrentDayColor(mCurrentDay);

                // %tI gives a two-digit 12-hour hour and %tM gives two-digit minutes, so 14:07
                // shows as "02:07", with the seconds and the period in their own labels.
                tvTime.setText(new StringBuilder().append(String.format("%tI", calendar)).append(":").append(String.format("%tM", calendar)).toString());
                tvSeconds.setText(":" + String.format("%tS", calendar));
                // The upper-case %Tp conversion prints "AM" or "PM" instead of "am" or "pm".
                tvPeriod.setText(String.format("%Tp", calendar));
                tvDay.setText(String.format("%tA", calendar));
                // %tF prints the date as year-month-day, for example "2023-09-04".
                tvDate.setText(String.format("%tF", calendar));
                tvGMT.setText(mDisplayName);
                // Only the first word of the zone's display name is kept; "Central European Time"
                // gives "Central". The calendar argument has no specifier to fill, so it does not
                // appear in the text.
                tvLocation.setText(String.format(mTimeZone.getDisplayName().split(" ")[0], calendar));
            }
        }.start();

    }

    /**
     * Runs on every tick, so the highlight moves to the next label at midnight without any other
     * trigger; exactly one label gets the bright colour and the other six get the dark one.
     */
    private void setCurrentDayColor(int pCurrentDay) {
        for (int i = 1; i < 8; i++) {
            if (pCurrentDay == i) {
                day[i].setTextColor(Color.parseColor("#47b2fe"));
            } else
                day[i].setTextColor(Color.parseColor("#1c3143"));
        }
    }

    private void setTypeFace() {
        tvTime.setTypeface(mTypeFace);
        tvSeconds.setTypeface(mTypeFace);
        tvDay.setTypeface(mTypeFace);
        for (int i = 1; i < 8; i++) {
            day[i].setTypeface(mTypeFace);
        }
        tvDate.setTypeface(mTypeFace);
        tvLocation.setTypeface(mTypeFace);
        tvGMT.setTypeface(mTypeFace);
        tvPeriod.setTypeface(mTypeFace);
        tvTime_background.setTypeface(mTypeFace);
        tvSeconds_background.setTypeface(mTypeFace);
    }

    @Override
    public void onClick(View v) {
        // Opens the add-alarm screen with flag_of_alarm_clock set to false, then finishes the host
        // activity so Back does not return to it.
        Intent mIntent = new Intent(getActivity(), AddAlarmScreen.class);
        mIntent.putExtra("flag_of_alarm_clock", false);
        startActivity(mIntent);
        getActivity().finish();
    }
}
