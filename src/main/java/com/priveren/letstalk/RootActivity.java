/*
 * Hosts the app's fragment screens and controls entry into them: on a normal launch it shows the
 * set-password or enter-password activity, and it reveals the root layout only when a result code
 * comes back. Mood and medicine alarm notifications arrive as boolean intent extras or as an
 * ordered local broadcast. They either open the matching activity at once or restart the app
 * through the splash screen, with the alarm type parked in shared preferences and read back after
 * the PIN is entered. The isClosing flag makes onPause finish the activity unless a child activity
 * is being started. A device orientation listener swaps the portrait and landscape history
 * fragments.
 */
package com.priveren.letstalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import com.priveren.letstalk.alarms.AlarmData;
import com.priveren.letstalk.alarms.AlarmUtils;
import com.priveren.letstalk.alarms.MedicineAlarm;
import com.priveren.letstalk.alarms.MoodAlarm;
import com.priveren.letstalk.password.EnterPasswordActivity;
import com.priveren.letstalk.password.SetPasswordActivity;
import com.priveren.letstalk.sections.feedback.FeedbackActivity;
import com.priveren.letstalk.sections.historik.HistoryFragmentLandscape;
import com.priveren.letstalk.sections.historik.HistoryFragmentPortrait;
import com.priveren.letstalk.sections.mit_humor.RegisterMoodActivity;
import com.priveren.letstalk.sections.mit_humor.RegisterMoodFragment;
import com.priveren.letstalk.sections.q_a.AboutDepressionFragment;
import com.priveren.letstalk.sections.q_a.QuestionsFragment;
import com.priveren.letstalk.sections.reminders.MedicinListFragment;
import com.priveren.letstalk.sections.reminders.OnMedicineAlarmActivity;
import com.priveren.letstalk.sections.reminders.ReminderListFragment;
import com.priveren.letstalk.sections.reminders.RemindersFragment;
import com.priveren.letstalk.sections.self_care.SelfCareFragment;
import com.priveren.letstalk.splash.IntroFragment;
import com.priveren.letstalk.splash.SplashActivity;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;

public class RootActivity extends MyMoodFragmentActivity{

    /**
     * Result codes returned by child activities started with the default request code;
     * onActivityResult shows the layout, counts a start, finishes, or opens the reminder list
     * depending on which one arrives.
     */
    public static final int RESULT_NORMAL_RETURN_FROM_ACTIVITY = 100;
    public static final int RESULT_PIN_ENTERED = 101;
    public static final int RESULT_ROOT_SHOULD_FINISH = 102;
    public static final int RESULT_ROOT_SHOULD_CELAR_TASK = 103;
    public static final int RESULT_SHOW_REMINDER_LIST = 104;

    private BroadcastReceiver alarmLocalReceiver;
	
	/**
	 * Every child activity is started with this one request code, so onActivityResult tells them
	 * apart only by result code.
	 */
	private static final int ROOT_ACTIVITY_DEFAULT_REQUEST_CODE = 5;
	
	/**
	 * Last snapped device angle, one of 0, 90, 180 or 270, written by the orientation listener.
	 */
	private int iOrientation;

	private OrientationEventListener myOrientationEventListener;

    /**
     * When true, the next onPause finishes the activity; code that launches a child activity sets
     * it false first, and onPause sets it back to true afterwards.
     */
    private boolean isClosing = true;

    /**
     * Becomes true once the PIN has been entered or the password screen was skipped, so later
     * notifications can be handled in place instead of through the splash restart.
     */
    private boolean passEnterPinScreen = false;

    /**
     * Lets delayed orientation callbacks be ignored while the activity is not in the foreground.
     */
    private boolean isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);
        WebtrendsConfigurator.ConfigureDC(this);
        if(getIntent() != null && getIntent().getExtras() != null){
            CustomLog.d("onCreate() getNotificationType(): mood = "
                    +getIntent().getExtras().getBoolean(MoodAlarm.getMoodAlarmExtrasId(),false)+" medicine = "+getIntent().getExtras().getBoolean(MedicineAlarm.getMedicineAlarmExtrasId(),false));
        }
        CustomLog.d("RootActivity onCreate() "+this);
		setNavBar((ViewGroup) findViewById(R.id.navigation_bar));
        passEnterPinScreen = false;

		Util.init(getWindowManager());

        // Registered only between onResume and onPause, so it handles alarms only while this
        // screen is visible.
        alarmLocalReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				CustomLog.d("alarmLocalReceiver onReceive()");
				// Stops the ordered alarm broadcast here so lower-priority receivers do not also
				// act on it.
				abortBroadcast();
				
				if(intent.getExtras() != null) {
					AlarmData ad = intent.getExtras().getParcelable("alarm_data");
					if(ad != null) {
						handleNewNotification(ad.getExtrasId());
					}
				}
			}
		};
		
		myOrientationEventListener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int iAngle) {
				// Twenty-four 15-degree buckets that snap a raw angle to the nearest quarter turn,
				// e.g. 100 gives index 6, so 90, and 350 gives index 23, so 0.
				final int orientationLookup[] = { 
						0,0,0, // 0 - 45
						90, 90, 90, 90, 90, 90, // 45 - 135
						180, 180, 180, 180, 180, 180, // 135 - 225
						270, 270, 270, 270, 270, 270,// 225 - 315
						0,0,0 }; // 315 - 360
				if (iAngle != ORIENTATION_UNKNOWN) {
					int iNewOrientation = orientationLookup[iAngle / 15];
					if (iOrientation != iNewOrientation) {
						iOrientation = iNewOrientation;
						// The Runnable reads iOrientation when it runs 100 ms later, not the value
						// at posting time, so a quick second turn is applied with the newer angle.
						Handler h = new Handler();
						h.postDelayed(new Runnable() {

							@Override
							public void run() {
								boolean landscape = iOrientation == 90 || iOrientation == 270;
								// Only 90 is passed as reverse; 270 is landscape without reverse,
								// and 180 (upside down) is ignored entirely.
								boolean reverse = iOrientation == 90;
								if(iOrientation != 180) {
									onDisplayOrientationChange(landscape,reverse);
								}
							}
						}, 100);
					}

				}
			}
		};

		if (myOrientationEventListener.canDetectOrientation() == true) {
			myOrientationEventListener.enable();
		}

        boolean noPassword= false;
        if(getIntent().getExtras() != null){
           noPassword = getIntent().getExtras().getBoolean("noPassword",false);
        }
        // First we check if the root was opened via notification, not interested in opening pins :)
        String notifType = getNotificationType(getIntent());
        if(notifType != null){

            //remove this, we don't need it anymore
            getIntent().removeExtra(MoodAlarm.getMoodAlarmExtrasId());
            getIntent().removeExtra(MedicineAlarm.getMedicineAlarmExtrasId());

            clearTaskForExternalNotif(notifType);

		} else if(noPassword == false){

            // Cleared so that the onPause caused by opening the password activity does not finish
            // the root.
            isClosing = false;
            // at this point if we are not opening root from notification we need to redirect to pin screen if there is one
            Intent i;
            // With a PIN set, the dashboard is placed behind the password screen; without one, the
            // intro fragment sits behind the set-password screen. In both cases the root layout
            // stays hidden until onActivityResult.
            if(((MyMoodApplication) getApplication()).isPinSet()) {
                CustomLog.d("Rootactivity opening pwd screen from root onCreate() "+this);
                setFragment(new DashboardFragment());
                i = new Intent(this, EnterPasswordActivity.class);
            } else {
                setFragment(new IntroFragment());
                i = new Intent(this, SetPasswordActivity.class);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(i, ROOT_ACTIVITY_DEFAULT_REQUEST_CODE);
        } else{
            findViewById(R.id.rootLayout).setVisibility(View.VISIBLE);
            setFragment(new DashboardFragment());

            passEnterPinScreen = true;
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        CustomLog.d("RootActivity onResume() "+this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AlarmUtils.ALARM_ACTION);
        // High priority so this receiver gets the ordered alarm broadcast before lower-priority
        // ones, which lets it abort the broadcast.
        filter.setPriority(999);
        registerReceiver(alarmLocalReceiver, filter);
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();

        CustomLog.d("RootActivity onPause() "+this);

        if(alarmLocalReceiver != null){
            unregisterReceiver(alarmLocalReceiver);
        }

        // When the screen goes off, restart the root activity on top and finish this one
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();

        // Screen switched off: a new RootActivity is started with CLEAR_TOP and this one finishes.
        // If that intent reaches onCreate, it carries no extras, so it goes through the password
        // screen again.
        if(!isScreenOn){
            Intent i = new Intent(this, RootActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // No child activity was launched, so the user is leaving: the three tooltip flags are
        // reset and the activity finishes.
        if(isClosing) {
            MyMoodApplication.setChartTooltipShown(false,this);
            MyMoodApplication.setHistoryPortraitTooltipShown(false,this);
            MyMoodApplication.setMoodCommentTooltipShown(false,this);

            finish();
        }
        isClosing = true;
    }

    /**
     * Mood is checked before medicine, so if both extras are true the mood type wins. The extra
     * that was found is removed from the intent, so calling again with the same intent returns
     * null.
     */
    private String getNotificationType(Intent i){

        if(getIntent() !=null && getIntent().getExtras() != null){
            CustomLog.d("getNotificationType(): mood = "
                    +getIntent().getExtras().getBoolean(MoodAlarm.getMoodAlarmExtrasId(),false)+" medicine = "+getIntent().getExtras().getBoolean(MedicineAlarm.getMedicineAlarmExtrasId(),false));
        }

        String ret = null;
        if(i !=null){
            String moodId = MoodAlarm.getMoodAlarmExtrasId();

            if (i.getBooleanExtra(moodId,false)){
                ret = moodId;
            } else {
                // if it's not mood, check for medicine
                String medId = MedicineAlarm.getMedicineAlarmExtrasId();
                if (i.getBooleanExtra(medId,false)){
                    ret = medId;
                }
            }

            if(ret != null) {
                i.removeExtra(ret);
            }
        }

        return ret;
    }

    /**
     * One-shot read of the alarm type parked by clearTaskForExternalNotif. Both keys are cleared
     * afterwards, so a second call returns null.
     */
    private String getNotificationTypeFromPrefs(){
        String ret= null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        String moodId = MoodAlarm.getMoodAlarmExtrasId();
        if (pref.getBoolean(moodId,false)){
            ret = moodId;
        } else {
            // if it's not mood, check for medicine
            String medId = MedicineAlarm.getMedicineAlarmExtrasId();
            if (pref.getBoolean(medId,false)){
                ret = medId;
            }
        }

        clearNotificationFromPref();

        return ret;
    }

    /**
     * commit() writes synchronously, so the keys are gone before the next read.
     */
    private void clearNotificationFromPref(){
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove(MoodAlarm.getMoodAlarmExtrasId())
        .remove(MedicineAlarm.getMedicineAlarmExtrasId()).commit();
    }


    /**
     * Both keys are cleared before one is set, so at most one alarm type waits for the PIN screen.
     * The splash screen is started before this activity finishes.
     */
    private void clearTaskForExternalNotif(String notifType){
        startActivity(new Intent(this, SplashActivity.class));
        clearNotificationFromPref();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(notifType,true).commit();
        finish();
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);

        CustomLog.d("RootActivity onNewIntent() "+this);
        // Stops the onPause that comes with a new intent from finishing the activity.
        isClosing = false;
        String notifType = getNotificationType(i);

        if(notifType != null) {

            // Once past the PIN, the alarm opens directly; otherwise it takes the same splash
            // restart path as a notification launch in onCreate.
            if(passEnterPinScreen) {

                handleNewNotification(notifType);
            }else{

                clearTaskForExternalNotif(notifType);
            }

        }
	}

    /**
     * Any type other than the medicine or mood id is ignored. Both branches start a child with the
     * default request code, so its result comes back through onActivityResult.
     */
    protected void handleNewNotification(String notifType) {
        CustomLog.d("RootActivity: Received notificaiton "+ notifType);

        CustomLog.d("Notiftype = "+notifType);

        // Set before startActivityForResult so the resulting onPause keeps the root alive.
        isClosing = false;
        if(notifType.equals(MedicineAlarm.getMedicineAlarmExtrasId())){
            Intent medIntent = new Intent(this,OnMedicineAlarmActivity.class);
            medIntent.putExtra("isRootClosing",false);
            startActivityForResult(medIntent, ROOT_ACTIVITY_DEFAULT_REQUEST_CODE);

        } else if(notifType.equals(MoodAlarm.getMoodAlarmExtrasId())){
            Intent regMoodIntent = new Intent(this,RegisterMoodActivity.class);
            regMoodIntent.putExtra("isRootClosing",false);
            startActivityForResult(regMoodIntent, ROOT_ACTIVITY_DEFAULT_REQUEST_CODE);
        }
    }

	public void openHistory(View v) {
        CustomLog.d("RootActivity", "openHistory()");
        pushFragment(new HistoryFragmentPortrait());
	}
	
	public void openReminders(View v) {
        CustomLog.d("RootActivity", "openReminders()");
        pushFragment(new RemindersFragment());
	}

	public void openRegisterMood(View v) {
        CustomLog.d("RootActivity", "openRegisterMood()");
        pushFragment(new RegisterMoodFragment());

	}
	
	public void openQA(View v) {
        CustomLog.d("RootActivity", "openQA()");
        pushFragment(new AboutDepressionFragment());
	}
	
	public void openMyQuestions(View v) {
        CustomLog.d("RootActivity", "openMyQuestions()");
        pushFragment(new QuestionsFragment());
	}

    public void openSelfCare(View v){
        CustomLog.d("RootActivity", "openSelfCare()");
        pushFragment(new SelfCareFragment());
    }

    public void openMedicines(View v){
        CustomLog.d("RootActivity", "openMedicines()");
        pushFragment(new MedicinListFragment());
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        CustomLog.d("RootActivity onActivityResult() requestCode = "+requestCode+" resultCode = "+resultCode+" root act. = "+this);
		if(requestCode == ROOT_ACTIVITY_DEFAULT_REQUEST_CODE) {
			if(resultCode == RootActivity.RESULT_NORMAL_RETURN_FROM_ACTIVITY) {
				findViewById(R.id.rootLayout).setVisibility(View.VISIBLE);
			} else if(resultCode == RootActivity.RESULT_PIN_ENTERED) {

				findViewById(R.id.rootLayout).setVisibility(View.VISIBLE);

                // Counts a start only when the PIN is entered, e.g. a stored 19 becomes 20 and
                // meets the first-feedback threshold.
                int numOfStarts = PreferenceManager.getDefaultSharedPreferences(this).getInt("numOfStarts",0)+1;
                CustomLog.d("Num of starts = "+numOfStarts);

                int numOfMoodSaves = PreferenceManager.getDefaultSharedPreferences(this).getInt("moodSavedNum",0);
                int numOfComments = PreferenceManager.getDefaultSharedPreferences(this).getInt("numOfComments",0);

                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("numOfStarts",numOfStarts).commit();
                CustomLog.d("Applicaiton started for the "+numOfStarts+". time");

                passEnterPinScreen = true;

                // A parked alarm takes priority over the feedback prompt; only one of them is
                // launched per PIN entry.
                String notifType = getNotificationTypeFromPrefs();
				// contains() checks only that a key exists, so a "given" key blocks its prompt
				// whatever value it holds. First prompt: 20 starts, 14 mood saves or 5 comments;
				// second prompt: 70 starts or 50 mood saves.
				if(notifType != null) {
                    handleNewNotification(notifType);
				} else if((!PreferenceManager.getDefaultSharedPreferences(this).contains("firstFeedbackGiven") && (numOfStarts>=20 || numOfMoodSaves>=14 || numOfComments >= 5))
                        || (!PreferenceManager.getDefaultSharedPreferences(this).contains("secondFeedbackGiven") && (numOfStarts>=70 || numOfMoodSaves>=50))){
                    CustomLog.d("starting feedback activity");
                    isClosing = false;
                    Intent i = new Intent(this, FeedbackActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(i, ROOT_ACTIVITY_DEFAULT_REQUEST_CODE);
                }
			} else if (resultCode == RESULT_ROOT_SHOULD_FINISH){
                CustomLog.d("Root finishing");
                // Clears any parked alarm so it is not handled on the next PIN entry.
                clearNotificationFromPref();
                finish();
            } else if (resultCode == RESULT_SHOW_REMINDER_LIST){
                findViewById(R.id.rootLayout).setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                // The reminder list is pushed 100 ms later instead of directly inside the result
                // callback.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        pushFragment(new ReminderListFragment());
                    }
                }, 100);

            }
		}
	}

    @Override
    public void onBackPressed() {
        CustomLog.d("RootActivity onBackPressed() getSupportFragmentManager().getBackStackEntryCount() = "+getSupportFragmentManager().getBackStackEntryCount()+" root act. = "+this);

        // Dashboard exits the app, portrait history goes back to a fresh dashboard without
        // animation, and other fragments are popped while the back stack is not empty.
        MyMoodFragment topFragment = getTopFragment();

        if (topFragment!= null && topFragment.getClass().equals(DashboardFragment.class)){
            finish();
        } else if(topFragment != null && topFragment.getClass().equals(HistoryFragmentPortrait.class)) {
            replaceFragmentNoAnim(new DashboardFragment());
        } else if(topFragment != null && (getSupportFragmentManager().getBackStackEntryCount() > 0)) {
            CustomLog.d("onBackPressed() popping fr");
            popFragment();
        } else {
            super.onBackPressed();
            CustomLog.d("onBackPressed() called super");
        }

    }

	void onDisplayOrientationChange(boolean landscape, boolean isReverse) {
        CustomLog.d("onDisplayOrientationChange() onDisplayOrientationChange().getBackStackEntryCount() = " + getSupportFragmentManager().getBackStackEntryCount());
        // Delayed callbacks that arrive after onPause change nothing.
        if(!isPaused) {
            // Landscape is pushed on top of portrait history, so turning back to portrait can
            // simply pop it and reveal the portrait fragment again.
            if (landscape && getTopFragment() != null && getTopFragment().getClass().equals(HistoryFragmentPortrait.class)) {
                CustomLog.d("onDisplayOrientationChange() replace with landscape");
                pushFragmentNoAnim(HistoryFragmentLandscape.newInstance(isReverse));
            }

            if (!landscape && getTopFragment() != null && getTopFragment().getClass().equals(HistoryFragmentLandscape.class)) {
                CustomLog.d("onDisplayOrientationChange() replace with portrait");
                popFragment();
            }
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called even if the listener was never enabled because the device cannot detect
		// orientation.
		myOrientationEventListener.disable();
	}


}
