/*
 * Screen where the user types a four-character ACS code while a countdown runs. OK is enabled only
 * when the field holds exactly four characters. OK returns the code in the launching intent with
 * RESULT_OK, Cancel and Up finish without setting a result, and Resend finishes with result code
 * 4. The countdown starts at one minute. The time left is saved in onSaveInstanceState and read
 * back in onCreate, so a recreated screen continues where it stopped. In landscape the window goes
 * full screen, and this is reapplied on each configuration change.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;

import java.util.Locale;

public class AcsAuthenticatorActivity extends Activity implements View.OnClickListener {
  private Context mContext;
  private EditText mEditTextAuthCode;
  private Button mButtonReSend;
  private TextView mButtonOK, mButtonCancel;
  private TextView mTextTimeCount;
  protected static final String TAG =
      AcsAuthenticatorActivity.class.getSimpleName();
  public static final String EXTRA_ACS_CODE = "acs_code";
  private CountDownTimer mTimer;
  /**
   * Milliseconds left, updated on every tick so it can be saved; 60000 on a fresh start.
   */
  private int mRemainingTime;
  private static final String KEY_REMAINING_TIME = "remaining_time";

  private void checkIsReady() {
    // Exact length check: three or five characters both keep OK disabled, and the text color
    // follows the enabled state.
    if (null != mEditTextAuthCode && mEditTextAuthCode.length() == 4) {
      mButtonOK.setEnabled(true);
      mButtonOK.setTextColor(getResources().getColor(R.color.bottom_button_enable_color));
    } else {
      mButtonOK.setEnabled(false);
      mButtonOK.setTextColor(getResources().getColor(R.color.bottom_button_disable_color));
    }
  }

  protected static String getRemainingTime(long countDownInterval) {
    // Splits milliseconds into whole minutes and seconds, dropping fractions of a second. For
    // 75500, minutes is 1 and the remainder of 15500 becomes 15 seconds, giving "01:15".
    int minutes = (int) countDownInterval / 60000;
    int seconds = (int) countDownInterval - minutes * 60 * 1000;
    seconds = seconds / 1000;

    return String.format("%02d:%02d", minutes, seconds);
  }

  @SuppressWarnings("deprecation")
  private void hideStatusbarInLandscape() {
    final Window window = getWindow();

    // Reads the current configuration, so the same check serves onCreate and later rotations.
    if(getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE) {
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  protected void cancelTimer() {
    if (null != mTimer) {
      mTimer.cancel();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(id == R.id.button_right) {
      Intent intent = getIntent();
      // The launching intent is reused, so any extras the caller put in it come back along with
      // the code.
      intent.putExtra(EXTRA_ACS_CODE, mEditTextAuthCode.getText().toString());
      setResult(RESULT_OK, intent);
      finish();
    } else if(id == R.id.button_left) {
      finish();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    hideStatusbarInLandscape();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ELog.i("onCreate", TAG);
    hideStatusbarInLandscape();

    mContext = this;

    setContentView(R.layout.layout_acs_authenticator);

    ActionBar aBar = getActionBar();
    if (null != aBar) {
      aBar.setDisplayShowHomeEnabled(false);
      aBar.setDisplayHomeAsUpEnabled(true);
      aBar.setHomeButtonEnabled(true);
      aBar.setTitle(R.string.enter_code);
    }

    mEditTextAuthCode = (EditText) findViewById(R.id.acs_code);
    mEditTextAuthCode.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips the button update once the activity is finishing.
        if (validateActivity()) {
          checkIsReady();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    mButtonReSend = (Button) findViewById(R.id.resend_acs);
    mButtonReSend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // result code asking the caller to resend the ACS code
        setResult(4);
        finish();
      }
    });

    mButtonOK = (TextView) findViewById(R.id.button_right);
    mButtonCancel = (TextView) findViewById(R.id.button_left);

    // Upper-cases with Locale.ENGLISH, so the device locale's casing rules do not change the
    // labels.
    mButtonOK.setText(getString(R.string.ok).toUpperCase(Locale.ENGLISH));
    mButtonCancel.setText(getString(R.string.cancel).toUpperCase(Locale.ENGLISH));

    mButtonOK.setOnClickListener(this);
    mButtonCancel.setOnClickListener(this);

    // Sets the initial disabled state before any text is typed.
    checkIsReady();

    // A fresh launch starts at 60 seconds; a recreated one resumes from the saved time.
    if (null == savedInstanceState) {
      mRemainingTime = 60000;
    } else {
      mRemainingTime = savedInstanceState.getInt(KEY_REMAINING_TIME);
    }

    mTextTimeCount = (TextView) findViewById(R.id.regi_countdown);

    runCountDown();
  }

  @Override
  protected void onDestroy() {
    ELog.i("onDestroy", TAG);

    // Stops the timer so its ticks no longer update views after the activity is destroyed.
    cancelTimer();

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret;
    if (item.getItemId() == android.R.id.home) {
      finish();
      ret = true;
    } else {
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_REMAINING_TIME, mRemainingTime);
  }

  public void runCountDown() {
    // Starts a timer from mRemainingTime with one-second ticks; a restored value of 0 finishes at
    // once.
    mTimer = new CountDownTimer(mRemainingTime, 1000) {
      @Override
      public void onFinish() {
        cancelTimer();
        // Zero is saved, so a later recreation does not restart the countdown; Resend is enabled
        // at the same time.
        mRemainingTime = 0;
        mTextTimeCount.setText(getRemainingTime(0));
        mButtonReSend.setEnabled(true);
      }
      @Override
      public void onTick(long millisUntilFinished) {
        mRemainingTime = (int) millisUntilFinished;
        mTextTimeCount.setText(getRemainingTime(millisUntilFinished));
      }
    }.start();
  }

  public boolean validateActivity() {
    // Returns false before onCreate sets mContext or once the activity is finishing.
    if (null == mContext || ((Activity)mContext).isFinishing()) {
      return false;
    }

    return true;
  }
}
