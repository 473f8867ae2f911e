/*
 * A captcha puzzle: it shows a random five-character code and checks the user's typed text against
 * it, finishing with RESULT_OK on a match or RESULT_CANCELED with a toast on a mismatch. Either
 * way the screen closes, so the caller decides whether to offer the puzzle again. Like the alarm
 * screen, it shows over the lock screen, keeps the screen bright with a wake lock released in
 * onDestroy, and ignores Back. The reload button swaps in a new code.
 */
package com.tormemex.alarmpuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class CaptchaPuzzleScreen extends Activity {

    private Button btnCheckString;
    private EditText eTxtString;
    private ImageButton iBtnReloadString;
    private TextView captchaString;
    private String randomString;
    private PowerManager.WakeLock wl;

    @SuppressLint({"Wakelock", "InlinedApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha_puzzle_screen);

        // Masks out the size bits and compares them with LARGE only, so sensor landscape is forced
        // on large screens but not on extra-large or smaller ones.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held while this screen lives; onDestroy releases it.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        wl.acquire();

        setProgressBarVisibility(true);

        eTxtString = (EditText) findViewById(R.id.eTvCaptchaCode);
        btnCheckString = (Button) findViewById(R.id.btnCheckCaptcha);
        captchaString = (TextView) findViewById(R.id.tvCaptcha);
        iBtnReloadString = (ImageButton) findViewById(R.id.iBtnReloadCaptcha);

        // The shown code is also kept in randomString, because moveToNextScreen compares the input
        // against this field, not against the label.
        randomString = RandomString.randomString(5);
        captchaString.setText(randomString);

        btnCheckString.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.playSoundEffect(SoundEffectConstants.CLICK);
                moveToNextScreen();
            }
        });

        iBtnReloadString.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the stored value as well as the label, so a code typed for the previous
                // string no longer matches.
                randomString = RandomString.randomString(5);
                captchaString.setText(randomString);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void moveToNextScreen() {
        String resultOfEditText = eTxtString.getText().toString();
        // String.equals is case-sensitive and nothing is trimmed, so "aB3x9" does not match
        // "ab3x9", and a trailing space fails the check.
        if (resultOfEditText.equals(randomString)) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            Toast.makeText(CaptchaPuzzleScreen.this, "Wrong, try Again", Toast.LENGTH_SHORT).show();
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }

    }

    /**
     * Empty so Back cannot skip the puzzle and return a default result.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wl.release();
    }
}
