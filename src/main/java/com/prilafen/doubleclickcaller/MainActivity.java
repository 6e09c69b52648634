/*
 * Runs a voice dialler screen. At creation it loads the phone's contacts on a background thread.
 * It then captures speech, either through an in-process SpeechRecognizer (M or later behind a
 * secure lock screen) or through the system recognition activity, and turns the recognised phrases
 * into a call. processResults strips a leading call command and detects spoken digits; call then
 * uses findContact to score every contact against every phrase, and picks one contact, a shortlist
 * or an error message. The fields bestResults, exactResults, partExactResults and
 * displayingPersonIndex carry that outcome to the later fragment callbacks, which confirm, change
 * number, choose from the list or cancel.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.Vocalizer;
import com.prilafen.vocaller.R;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements the callback interfaces of the fragments it shows, so their buttons call straight
 * back into this activity, which then swaps the next fragment into R.id.root_layout.
 */
public class MainActivity extends FragmentActivity implements InfoFragment.OnInfoFragmentClicked, SettingsFragment.OnSettingsListner, CallFragment.OnCallFragment, ContactSelectionListFragment.OnContactListClicked, MessageFragment.OnMessageFragmentListner, PhoneSelectionFragment.OnPhoneSelectionFragmentListner, RecordingFragment.OnRecordingScreenPressed {

    public static final String SHARED = "default";
    public static final boolean favourites = true;
    public static final boolean phonesFavouries = true;
    public static final String FLURRY_TAG = "YOUR_FLURRY_API_KEY";
    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public static final String TEST_AD_ID = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Outcome codes returned by findContact and handled in call. Being below zero, they can never
     * be confused with a contact index, which findContact only returns as zero or more.
     */
    private static final int PERFECT_MATCH_FOUND = -1;
    private static final int PARTIAL_MATCH_FOUND = -2;
    private static final int FEW_CHARACHTERS_MATCH_FOUND = -4;
    private static final int TOO_MANY_CONTACTS_FOUND = -3;
    private static final int NOT_SINGLE_MATCH_FOUND = -5;
    private static final int NO_SINGLE_RESULT = -6;
    /**
     * Gate read by showAd; when false, a loaded interstitial is logged as shown but not displayed.
     */
    static boolean showAd = true;
    public static String TAG = "DoubleClickCaller";
    /**
     * 1800 ms before KitKat and 800 ms from KitKat on, fixed at class load from the running SDK
     * level.
     */
    public static final int DEFAULT_INTERVAL = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 1800 : 800;
    /**
     * Runs the delayed record() call posted by onPostResume after the please-wait screen.
     */
    static Handler recordHandler = new Handler();
    public static Vocalizer.Listener vocalizerListener = new Vocalizer.Listener() {
        @Override
        public void onSpeakingBegin(Vocalizer vocalizer, String s, Object o) {
            Log.d("", "");
        }

        @Override
        public void onSpeakingDone(Vocalizer vocalizer, String s, SpeechError speechError, Object o) {
            // Only a finished utterance with an error is logged, using the error's detail text.
            if (speechError != null) {
                Log.d("speech error", speechError.getErrorDetail());

            }
        }
    };
    /**
     * Filled by the loader thread started in getContacts: mobile rows first, then other rows. The
     * matching maps and lists below all hold indexes into this list.
     */
    private ArrayList<Person> allContacts = new ArrayList<Person>();
    /**
     * Contact indexes offered as alternatives or as the selection list. findContact rebuilds it,
     * call trims or extends it, and onCancelCallPressed reads what is left.
     */
    private ArrayList<Integer> bestResults;
    /**
     * Contact index mapped to its count of exact full-name matches; a match in the first phrase
     * starts the count at 2.
     */
    private HashMap<Integer, Integer> exactResults;
    /**
     * Contact index mapped to its count of whole-word matches between phrase and name, with the
     * same doubled start for the first phrase.
     */
    private HashMap<Integer, Integer> partExactResults;
    /**
     * Index into allContacts of the contact on the call screen, or -1 when a dialled number is
     * shown instead.
     */
    int displayingPersonIndex;
    /**
     * The contact loader thread; findContact joins it, so matching waits until allContacts is
     * complete.
     */
    private Thread thread;
    NotificationManager notificationManager;
    /**
     * A fixed id, so each new recording notification replaces the previous one.
     */
    final int RECORD_NOTIFICATION_ID = 3;
    /**
     * Finishes this activity when a broadcast with the kill action arrives; registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver killReciever;
    /**
     * Created lazily by getSpeechRecognizer and reused; set back to null whenever it is destroyed.
     */
    public SpeechRecognizer recognizer;
    /**
     * Milliseconds between showing the please-wait screen and starting to record on a quick
     * launch.
     */
    final int PRE_RECORDING_INTERVAL = 2500;
    InterstitialAd mInterstitialAd;
    /**
     * Holds the delayed rate-dialog prompt, so record() can drop it before listening starts.
     */
    Handler rateDialogShow = new Handler();
    /**
     * Shared by the recording, result and message delays; onActivityResult removes every callback
     * pending on it.
     */
    Handler handler = new Handler();

    /**
     * The private file named by SHARED, holding the shut_down, speaker and camera_alert_shown
     * flags. Favourites and per-name numbers live in the default preferences instead.
     */
    SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts loading contacts at once, so the list is usually ready by the time a phrase must
        // be matched.
        getContacts();
        // Rate prompt rules: 3 install days, 10 launches and a remind interval of 2, with no
        // cancel. A positive button press is logged as an event.
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(10)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setCancelable(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Log.d(MainActivity.class.getName(), "rating");
                            FlurryAgent.logEvent("App Rated");
                        }
                    }
                })
                .monitor();

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // The interstitial shown by showAd just before a call starts. It is requested now and
        // requested again each time one closes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);

        // Create ad request.
        requestNewInterstitial();


        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdClosed() {
                                              requestNewInterstitial();
                                          }

                                          @Override
                                          public void onAdLoaded() {
                                              super.onAdLoaded();
                                          }
                                      }

        );


        // Must be read before checkAndShowCameraAlert below, which uses it.
        sp = getSharedPreferences(SHARED, MODE_PRIVATE);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.prilafen.doubleclickcaller.kill");

        killReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast carrying the kill action closes this screen, whatever it is
                // showing.
                MainActivity.this.finish();
            }
        };
        this.registerReceiver(killReciever, filter);
        // Lets the window appear over the lock screen, dismiss a non-secure keyguard and switch
        // the display on, so a voice launch works on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The update service is started on every creation of this activity.
        startService(new Intent(this, UpdateService.class));
        // A set shut_down flag is cleared on each creation; nothing else here reads it.
        boolean shutDownTime = sp.getBoolean("shut_down", false);
        if (shutDownTime) {
            sp.edit().putBoolean("shut_down", false).commit();
        }

        // Settings is the start screen, and the screen that every cancel, error and expired
        // message returns to.
        getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();

        checkAndShowCameraAlert();

        // The rate dialog waits 1 s. If recording starts first, record() drops this pending run so
        // the dialog never covers the prompt.
        rateDialogShow.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppRate.showRateDialogIfMeetsConditions(MainActivity.this);
            }
        }, 1000);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session spans the visible lifetime, from onStart to onStop.
        FlurryAgent.onStartSession(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }


    /**
     * An empty request with no targeting; the result arrives through the listener set in onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * Stores the new intent so that onPostResume reads its extras. The notification reopens this
     * instance with CLEAR_TOP and SINGLE_TOP, which delivers the intent here instead of creating a
     * new activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Launch extras trigger recording. Each flag is reset to false before acting, so a later
        // resume with the same intent does not record again.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            if (getIntent().getBooleanExtra("quickLaunch", false)) {
                getIntent().putExtra("quickLaunch", false);
                // On a quick launch the please-wait screen shows for PRE_RECORDING_INTERVAL (2500
                // ms), and then recording begins.
                PleaseWaitFragment pleaseWaitFragment = PleaseWaitFragment.newInstance(PRE_RECORDING_INTERVAL);
                getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, pleaseWaitFragment).commit();
                recordHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        record();
                    }
                }, PRE_RECORDING_INTERVAL);
            } else if (getIntent().getBooleanExtra("fromNotification", false)) {
                getIntent().putExtra("fromNotification", false);
                record();
            }
        }
    }


    /**
     * Starts one speech capture for up to 5 free-form phrases. On M or later behind a secure lock
     * screen it listens in-process with RecordingFragment on screen and the display kept on, and
     * the phrases arrive in onResults. Otherwise it posts a prompt notification and starts the
     * system recognizer activity, whose phrases arrive in onActivityResult.
     */
    private void record() {
        // Drops the pending rate dialog so it cannot appear over the recording.
        rateDialogShow.removeCallbacksAndMessages(null);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);


        //indicate whatever's spoken will be a free form
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        //Specify how many results to receive from voice recognition
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        //Custom text to include in dialog
        String speechPrompt = getString(R.string.recording_notification);

        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, speechPrompt);

        KeyguardManager myKeyGuard = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);

        // The in-process path is taken only when both the SDK level and a secure keyguard hold;
        // every other case uses the notification and the system activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && myKeyGuard.isKeyguardSecure()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getFragmentManager().beginTransaction().replace(R.id.root_layout, new RecordingFragment()).commit();
            // getSpeechRecognizer also stores the instance in the field, so this local is the same
            // object that onPause and the recording buttons cancel or stop.
            SpeechRecognizer recognizer = getSpeechRecognizer();
            recognizer.startListening(intent);
        } else {
            showRecordNotification(getString(R.string.recording_notification));
            // The notification is cleared after 6 s unless onActivityResult runs first; that
            // method removes this callback and clears the notification itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancelAll();
                }
            }, 6000);
            try {
                startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.error_no_speech_recognition_app,
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds the recognizer once and attaches a listener that sends final phrases to
     * processResults and turns errors into a message screen. Later calls return the same instance
     * until it is destroyed and the field is set to null.
     */
    private SpeechRecognizer getSpeechRecognizer() {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(new RecognitionListener() {

                // Debounces errors: each onError removes any pending error run before posting a
                // new one, so a burst of errors within 300 ms produces a single message.
                Handler errorHandler = new Handler();


                @Override
                public void onReadyForSpeech(Bundle bundle) {

                }

                @Override
                public void onBeginningOfSpeech() {

                }

                @Override
                public void onRmsChanged(float v) {

                }

                @Override
                public void onBufferReceived(byte[] bytes) {

                }

                @Override
                public void onEndOfSpeech() {

                }

                @Override
                public void onError(final int error) {
                    errorHandler.removeCallbacksAndMessages(null);
                    errorHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                            boolean showing = pm.isScreenOn();
                            // With the screen off no one would see a message, so the activity
                            // simply closes.
                            if (!showing) {
                                finish();
                            } else {
                                String errorMessageString;
                                // Network, server and any unlisted codes share the generic
                                // recognizer message. Audio, client, speech-timeout and no-match
                                // errors share the no-speech message.
                                switch (error) {
                                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                                    case SpeechRecognizer.ERROR_NETWORK:
                                    case SpeechRecognizer.ERROR_SERVER:
                                    default:
                                        errorMessageString = getString(R.string.error_recognizer);
                                        break;
                                    case SpeechRecognizer.ERROR_AUDIO:
                                    case SpeechRecognizer.ERROR_CLIENT:
                                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                                    case SpeechRecognizer.ERROR_NO_MATCH:

                                        errorMessageString = getString(R.string.error_no_speech);
                                        break;
                                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                                        // A busy recognizer is destroyed and the field cleared, so
                                        // the next getSpeechRecognizer call builds a new one.
                                        recognizer.destroy();
                                        recognizer = null;
                                        errorMessageString = getString(R.string.error_service);
                                        break;
                                }

                                final String message = errorMessageString;
                                // The message screen appears after 500 ms, and the settings screen
                                // replaces it after MessageFragment.MESSAGE_REMOVE_INTERVAL. An
                                // exception from the transaction is swallowed and leaves the
                                // current screen in place.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            getFragmentManager().beginTransaction().replace(R.id.root_layout, MessageFragment.newInstance(message, null, false, false)).commit();
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();
                                                }
                                            }, MessageFragment.MESSAGE_REMOVE_INTERVAL);
                                        } catch (Exception e) {

                                        }
                                    }
                                }, 500);
                            }
                        }

                    }, 300);
                }


                @Override
                public void onResults(Bundle bundle) {
                    //retrieve the list of results
                    ArrayList<String> data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    // Phrases from the in-process recognizer take the same path as phrases from
                    // the system activity.
                    processResults(data);
                }

                @Override
                public void onPartialResults(Bundle bundle) {

                }

                @Override
                public void onEvent(int i, Bundle bundle) {

                }
            });
        }

        return recognizer;
    }


    /**
     * Posts a highest-priority notification whose tap reopens this activity with fromNotification
     * set; onPostResume turns that into a new record() call.
     */
    private void showRecordNotification(String message) {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("fromNotification", true);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, i, 0);

        final int smallIconId = R.drawable.mic;
        final String title = getString(R.string.speak_now);

        final Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.rec_2);

        Notification n;

        Notification.Builder builder = new Notification.Builder(this);
        // Notification.Builder.build() and the priority field exist from Jelly Bean on, so older
        // levels use getNotification() and keep the default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            n = builder.setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(smallIconId)
                    .setContentIntent(pIntent).build();
        else
            n = builder.setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(smallIconId)
                    .setContentIntent(pIntent).getNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            n.priority = Notification.PRIORITY_MAX;
        notificationManager.notify(RECORD_NOTIFICATION_ID, n);
    }

    /**
     * The request code for the system recognizer activity; onActivityResult tells that result
     * apart from 1234 by this value.
     */
    private int VOICE_RECOGNITION_REQUEST_CODE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removes every callback pending on handler, including the 6 s notification clear and any
        // earlier posted call, then clears the notification at once.
        handler.removeCallbacksAndMessages(null);
        notificationManager.cancelAll();
        //if the recognition was successful
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                //store the returned word list as an ArrayList
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Log.d(TAG, "matches: ");
                processResults(matches);
            } else {
                // On a cancelled or failed capture, the activity closes if the screen is off;
                // otherwise it returns to settings after 500 ms.
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                boolean showing = pm.isScreenOn();
                if (!showing) {
                    finish();
                } else {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();
                            } catch (Exception e) {

                            }
                        }
                    }, 500);
                }
            }

        } else if (requestCode == 1234) {
            // Any result for request code 1234 reopens the info screen after 500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    getFragmentManager().beginTransaction().replace(R.id.root_layout, new InfoFragment()).commit();
                }
            }, 500);
        }
    }


    /**
     * Rewrites the phrases in place and passes them to call after 500 ms. If the first word of a
     * phrase is in R.array.call_commands, that word is dropped and the rest is rejoined; for
     * example, with X a listed word, "X anna lee" becomes "anna lee". Phrases that do not start
     * with a listed word stay as they are.
     */
    private void processResults(final ArrayList<String> matches) {
        //Process the matches by removing a leading call command and surrounding spaces
        for (int i = 0; i < matches.size(); ++i) {
            Log.d(TAG, matches.get(i));
            ArrayList<String> resultParsed = new ArrayList<String>();
            resultParsed.addAll(Arrays.asList(matches.get(i).split(" ")));
            if (resultParsed.size() > 0
                    && Arrays.asList(getResources().getStringArray(R.array.call_commands)).contains(resultParsed.get(0))) {
                resultParsed.remove(0);
                String newName = "";
                for (String str : resultParsed) {
                    newName += str + " ";
                }
                newName = newName.trim();
                matches.set(i, newName);
            }
        }

        boolean onlyNumbers = false;
        // Only the first phrase is checked for digits. With its whitespace removed, "055 123 4567"
        // becomes "0551234567", matches [0-9]+ and replaces the phrase, so call shows it as a
        // number to dial. A phrase containing a sign such as + fails the check and goes to name
        // matching.
        if (matches.size() > 0) {
            String numberString = matches.get(0).replaceAll("\\s+", "");
            onlyNumbers = numberString.matches("[0-9]+");
            if (onlyNumbers) {
                matches.set(0, numberString);
            }
        }
        final boolean onlyNumbersFound = onlyNumbers;
        // Runs call after 500 ms on handler; onActivityResult empties that handler when its next
        // result arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                call(matches, onlyNumbersFound);
            }
        }, 500);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume, pause and destroy to MyApplication.
        MyApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen aborts any listening; the recognizer itself is kept for reuse until
        // onDestroy.
        if (recognizer != null) {
            recognizer.cancel();
        }
        MyApplication.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        MyApplication.activityDestroyed();
        // Failures while unregistering are ignored, so destruction finishes even if the receiver
        // is no longer registered.
        try {
            this.unregisterReceiver(killReciever);
        } catch (Exception e) {

        }
    }

    @Override
    public void onShowInfoClicked() {
        getFragmentManager().beginTransaction().replace(R.id.root_layout, new InfoFragment()).commit();
    }

    @Override
    public void onCloseInfoPressed() {
        getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();
    }

    @Override
    public void onMessageShouldRemoved() {
        getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();

    }


    @Override
    public void onCallMade(String numberToCall) {
        makeCall(numberToCall);
    }


    /**
     * Saves the chosen number in the default preferences under the contact name. call and
     * createContactSelectionFragment look up this key, using the trimmed name, before falling back
     * to the contact's own number.
     */
    @Override
    public void onPhoneSelected(String number, String contactName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(contactName, number);
        editor.commit();
        Toast.makeText(MainActivity.this, getString(R.string.phone_favourites_saved), Toast.LENGTH_LONG).show();

        makeCall(number);
    }


    /**
     * Marks the number as a favourite before calling; when a match is ambiguous, call offers a
     * favourite first.
     */
    @Override
    public void onContactPressed(String number) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Set<String> favouritesList = prefs.getStringSet("favourites", null);
        // A copy, since the editor ignores the set that preferences returned when it is changed.
        if (favouritesList == null)
            favouritesList = new HashSet<String>();
        else
            favouritesList = new HashSet<String>(favouritesList);

        // A Set ignores duplicates, so pressing the same contact again leaves the stored set
        // unchanged.
        favouritesList.add(number);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("favourites", favouritesList);
        editor.commit();
        Toast.makeText(MainActivity.this, getString(R.string.contact_added_to_favorites), Toast.LENGTH_LONG).show();
        makeCall(number);
    }

    @Override
    public void onCancelTablePressed() {
        getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();

    }

    /**
     * Aborts listening without delivering phrases, then returns to settings.
     */
    @Override
    public void onCancelRecordingPressed() {
        if (recognizer != null) {
            recognizer.cancel();
        }
        getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();

    }

    /**
     * Ends capture early; the recognizer then delivers the phrases it has to onResults.
     */
    @Override
    public void onFinnishRecordingPressed() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    /**
     * Shows an ad if one is loaded, dials the number with ACTION_CALL, may switch the speaker on,
     * and closes this activity, so every confirmed call ends the screen.
     */
    private void makeCall(String numberToCall) {
        showAd();
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numberToCall));
        startActivity(callIntent);
        FlurryAgent.logEvent("call_made");
        checkAndTurnSpeakerOn(this);
        finish();
    }

    /**
     * The Ad_Shown event is logged for every loaded ad, even when the showAd gate blocks the
     * display.
     */
    public void showAd() {
        if (mInterstitialAd.isLoaded()) {
            FlurryAgent.logEvent("Ad_Shown");
            if (showAd)
                mInterstitialAd.show();
        }
    }

    /**
     * Declining the offered contact removes its number from favourites. It then shows the
     * remaining alternatives in bestResults, or the settings screen when none remain.
     */
    @Override
    public void onCancelCallPressed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Set<String> favouritesList = prefs.getStringSet("favourites", null);
        // a dialled number (index -1) has no contact to remove from favourites
        if (favouritesList != null && displayingPersonIndex != -1) {
            // The stored set is copied before removal, for the same reason given in
            // onContactPressed.
            favouritesList = new HashSet<String>(favouritesList);
            boolean removed = favouritesList.remove(allContacts.get(displayingPersonIndex).getPhoneString());
            if (removed) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet("favourites", favouritesList);
                editor.commit();
                Toast.makeText(MainActivity.this, getString(R.string.contact_remove_from_favourites), Toast.LENGTH_SHORT).show();
            }
        }

        if (bestResults != null && bestResults.size() > 0) {
            createContactSelectionFragment();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.root_layout, new SettingsFragment()).commit();
        }
    }

    /**
     * Lists every number stored under the displayed contact's name so another one can be chosen;
     * for a dialled number (index -1) nothing happens.
     */
    @Override
    public void onChangeNumberPressed() {
        if (displayingPersonIndex != -1) {
            Person person = allContacts.get(displayingPersonIndex);
            // The person's name is cleaned, so the stored display name is read from its phone row.
            Cursor nameCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{person.getContactID()}, null);
            // getContacts stores the phone row _ID as the contact id, which is why this query
            // filters on Phone._ID. The cleaned name is used when no row matches.
            String contactNameString = nameCursor.moveToFirst() ? nameCursor.getString(0) : person.getNameString();
            nameCursor.close();
            // The map is keyed by number, so a number listed twice under one name appears only
            // once.
            HashMap<String, String> phones = getPhoneNumbers(contactNameString);
            PhoneSelectionFragment phonesFragment = PhoneSelectionFragment.newInstance(phones, person.getNameString(), person.getImageUri() != null ? person.getImageUri().toString() : null);
            getFragmentManager().beginTransaction().replace(R.id.root_layout, phonesFragment).commit();

        }
    }


    /**
     * Builds a flat list of triples, one per index in bestResults: name, preferred number, and
     * photo URI string or the literal "null" when there is no photo. For bestResults [7, 2] the
     * list holds six strings, with contact 7's three first.
     */
    private void createContactSelectionFragment() {
        ArrayList<String> contactList = new ArrayList<String>();
        for (Integer num : bestResults) {
            contactList.add(allContacts.get(num).getNameString());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String phone = prefs.getString(allContacts.get(num).getNameString().trim(), null);
            if (phone == null)
                phone = allContacts.get(num).getPhoneString();
            contactList.add(phone);
            contactList.add(allContacts.get(num).getImageUri() != null ? allContacts.get(num).getImageUri().toString() : "null");
        }

        ContactSelectionListFragment contactFragment = ContactSelectionListFragment.newInstance(contactList);
        getFragmentManager().beginTransaction().replace(R.id.root_layout, contactFragment).commit();
    }


    /**
     * Queries every phone row whose display name equals the given name exactly, and maps each
     * number to its localised type label, such as the label for TYPE_MOBILE.
     */
    private HashMap<String, String> getPhoneNumbers(String contactName) {
        Cursor phoneNumCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?", new String[]{contactName}, null);
        phoneNumCursor.moveToFirst();
        HashMap<String, String> numbersHashMap = new HashMap<String, String>();
        while (!phoneNumCursor.isAfterLast()) {
            int type = phoneNumCursor.getInt(phoneNumCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            numbersHashMap.put(phoneNumCursor.getString(phoneNumCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                    String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.getResources(), type, "")));
            phoneNumCursor.moveToNext();
        }
        phoneNumCursor.close();
        return numbersHashMap;
    }


    /**
     * Chooses what to show for the phrases. A digit string goes straight to the call screen.
     * Otherwise findContact's result decides: a single contact goes to the call screen, an
     * ambiguous result offers a favourite from bestResults or the selection list, and no match
     * shows an error message.
     */
    private void call(ArrayList<String> to, boolean onlyNumbers) {
        if (onlyNumbers) {
            // The number also serves as the displayed name, and there is no photo.
            CallFragment callFragment = CallFragment.newInstance(to.get(0), to.get(0), null);
            getFragmentManager().beginTransaction().replace(R.id.root_layout, callFragment).commit();
            displayingPersonIndex = -1;
        } else {
            int result = findContact(to);
            // For exact matches, the first key in map order with the highest count wins. For
            // example, exactResults {4:2, 9:1} gives max 2 and result 4; if contact 9 also had 2,
            // result would become NO_SINGLE_RESULT.
            if (result == PERFECT_MATCH_FOUND) {
                Set<Integer> exacts = exactResults.keySet();
                int max = 0;
                for (Integer exact : exacts) {
                    int counter = exactResults.get(exact);
                    if (counter > max) {
                        max = counter;
                        result = exact;
                    }
                }
                for (Integer key : exacts) {
                    if ((exactResults.get(key) == max) && (key != result))
                        result = NO_SINGLE_RESULT;
                }
                // When there are rivals, the other exact and partial matches become alternatives;
                // a bestResults longer than 3 is discarded first. Each pass inserts at the front
                // in rising count order, so higher counts end up earlier, and exact rivals land
                // ahead of partial ones because they are inserted last.
                if (exactResults.size() > 1 || partExactResults.size() > 0) {
                    if (bestResults.size() > 3)
                        bestResults = new ArrayList<Integer>();

                    if (partExactResults.size() > 0) {

                        int partResultMax = 0;
                        Set<Integer> parts = partExactResults.keySet();
                        for (Integer part : parts) {
                            int counter = partExactResults.get(part);
                            if (counter > partResultMax) {
                                partResultMax = counter;
                            }
                        }


                        for (int i = 1; i <= partResultMax; i++) {
                            for (Integer part : parts) {
                                if (partExactResults.get(part) == i)
                                    if (!bestResults.contains(part) && part != result)
                                        bestResults.add(0, part);
                            }
                        }
                    }

                    if (exactResults.size() > 1) {
                        for (int i = 1; i <= max; i++) {
                            for (Integer exact : exacts) {
                                if (exactResults.get(exact) == i)
                                    if (!bestResults.contains(exact) && exact != result)
                                        bestResults.add(0, exact);
                            }
                        }
                    }

                }
            }


            // For partial matches, a single fuzzy best result is taken as it is. Otherwise the
            // highest word-match count wins, and a tie gives NO_SINGLE_RESULT. The other partial
            // matches are then appended in rising count order, after any bestResults of 3 or fewer
            // entries.
            if (result == PARTIAL_MATCH_FOUND) {
                int max = 0;
                Boolean matchFoundFromBestResults = false;
                if (bestResults.size() == 1) {
                    result = bestResults.get(0);
                    matchFoundFromBestResults = true;
                }

                Set<Integer> exacts = partExactResults.keySet();
                for (Integer exact : exacts) {
                    int counter = partExactResults.get(exact);
                    if (counter > max) {
                        max = counter;
                        if (!matchFoundFromBestResults) {
                            result = exact;
                        }
                    }
                }
                for (Integer key : exacts) {
                    if ((partExactResults.get(key) == max) && (key != result) && !matchFoundFromBestResults)
                        result = NO_SINGLE_RESULT;
                }
                if (bestResults.size() > 3)
                    bestResults = new ArrayList<Integer>();

                for (int i = 1; i <= max; i++) {
                    for (Integer exact : exacts) {
                        if (partExactResults.get(exact) == i)
                            if (!bestResults.contains(exact) && exact != result)
                                bestResults.add(exact);
                    }
                }
            }

            // The cast removes the chosen index by value, not by position, so bestResults keeps
            // only alternatives for onCancelCallPressed.
            if (bestResults.size() > 0 && result >= 0)
                bestResults.remove((Integer) result);


            // A per-name number saved by onPhoneSelected takes precedence over the contact's
            // stored number.
            if (result >= 0) {
                displayingPersonIndex = result;
                CallFragment callFragment;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String favouritePhone = prefs.getString(allContacts.get(result).getNameString().trim(), null);
                String nameString = allContacts.get(result).getNameString();
                if (favouritePhone == null)
                    favouritePhone = allContacts.get(result).getPhoneString();

                callFragment = CallFragment.newInstance(nameString,
                        favouritePhone, allContacts.get(result).getImageUri() != null ? allContacts.get(result).getImageUri().toString() : null);

                getFragmentManager().beginTransaction().replace(R.id.root_layout, callFragment).commit();
            }
            // For an ambiguous result, the first alternative whose number is a favourite is
            // offered directly. When there are no favourites, or none among the alternatives, the
            // selection list is shown.
            if (result == NO_SINGLE_RESULT || result == FEW_CHARACHTERS_MATCH_FOUND || result == TOO_MANY_CONTACTS_FOUND) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                Set<String> favouritesList = prefs.getStringSet("favourites", null);
                if (favouritesList != null) {
                    boolean found = false;
                    for (Integer num : bestResults) {
                        if (favouritesList.contains(allContacts.get(num).getPhoneString())) {
                            found = true;
                            displayingPersonIndex = num;
                            CallFragment callFragment;
                            String favouritePhone = prefs.getString(allContacts.get(num).getNameString().trim(), null);
                            String nameString = allContacts.get(num).getNameString();
                            if (favouritePhone == null)
                                favouritePhone = allContacts.get(num).getPhoneString();

                            callFragment = CallFragment.newInstance(nameString,
                                    favouritePhone, allContacts.get(num).getImageUri() != null ? allContacts.get(num).getImageUri().toString() : null);

                            getFragmentManager().beginTransaction().replace(R.id.root_layout, callFragment).commit();
                        }
                        if (found)
                            break;
                    }
                    if (!found) {
                        createContactSelectionFragment();
                    }
                } else
                    createContactSelectionFragment();
            }

            // Reached when no phrase matched any name in a character position or a whole word.
            if (result == NOT_SINGLE_MATCH_FOUND) {
                MessageFragment voiceMessage = MessageFragment.newInstance(getString(R.string.error_no_match_found), null, true, false);
                getFragmentManager().beginTransaction().replace(R.id.root_layout, voiceMessage).commit();
            }
        }
    }


    /**
     * Scores every contact against every phrase and returns either a contact index (zero or more)
     * or one of the negative outcome codes. As side effects it rebuilds bestResults, exactResults
     * and partExactResults, which call reads immediately afterwards.
     */
    private int findContact(ArrayList<String> data) {

        try {
            // Blocks until the loader thread ends, so allContacts is complete before any index is
            // taken.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int maxSimiliarChars = 0;
        int maxCharectersIndex = 0;
        // All three collections are replaced on every call, so nothing carries over from an
        // earlier recording.
        bestResults = new ArrayList<Integer>();
        exactResults = new HashMap<Integer, Integer>();
        partExactResults = new HashMap<Integer, Integer>();
        int lastBestResultInsertSimilairChars = 0;
        Boolean firstResult = true;
        // Phrases are scored in order; only the first gets the doubled starting count, because
        // firstResult turns false after it.
        for (String result : data) {
            int i = 0;
            for (Person contact : allContacts) {
                String fullName = contact.getNameString();
                // A full-name match skips the word and character scoring for that contact.
                if (fullName.equals(result)) {
                    Integer counter = exactResults.get(i);

                    if (counter != null) {
                        counter++;
                        exactResults.put(i, counter);

                    } else if (firstResult) {
                        exactResults.put(i, 2);// a match in the first recognition result counts double
                    } else {
                        exactResults.put(i, 1);
                    }
                    ++i;
                } else {
                    String[] resultArray = result.split(" ");
                    String[] nameArray = fullName.split(" ");
                    int similiarCharsNames = 0;

                    // Each equal pair of non-empty words adds the word length to
                    // similiarCharsNames and raises the partial count once. For example, "anna
                    // lee" against "lee anna" scores 4 + 3 = 7 over two word hits.
                    for (String rst : resultArray) {
                        for (String name : nameArray) {
                            if (rst.equals(name)) {
                                if (rst.length() > 0 && name.length() > 0) {
                                    similiarCharsNames += rst.length();
                                    Integer counter = partExactResults.get(i);

                                    if (counter != null) {
                                        counter++;
                                        partExactResults.put(i, counter);

                                    } else if (firstResult) {
                                        partExactResults.put(i, 2);// a match in the first recognition result counts double
                                    } else {
                                        partExactResults.put(i, 1);
                                    }
                                }
                            }
                        }
                    }
                    // Aligns the two strings character by character, letting one side wait at a
                    // space until the other side reaches a space too, so words of different
                    // lengths stay in step. For example, with phrase "ann lee" and name "anna
                    // lee": a, n and n match (3); the phrase waits at its space while the name
                    // passes its extra a; the two spaces meet and match, but that match is
                    // subtracted; then l and e match, for a total of 5.
                    int numberOfSimiliarChars = 0;

                    int locationResult = 0;
                    int locationName = 0;
                    boolean spaceFoundName = false;
                    boolean spaceFoundResult = false;
                    // The loop runs as many steps as the shorter string has characters; both
                    // cursors never pass the step count, so indexing stays in range.
                    for (int j = 0; j < result.length() && j < fullName.length(); j++) {

                        if (result.charAt(locationResult) == fullName.charAt(locationName)) {
                            ++numberOfSimiliarChars;
                        }
                        if (fullName.charAt(locationName) == ' ') {
                            spaceFoundName = true;
                        }
                        if (result.charAt(locationResult) == ' ') {
                            spaceFoundResult = true;
                        }

                        if (spaceFoundResult && !spaceFoundName) {
                            locationName++;
                        }
                        if (!spaceFoundResult && spaceFoundName) {
                            locationResult++;
                        }
                        if (!spaceFoundName && !spaceFoundResult) {
                            locationResult++;
                            locationName++;
                        }
                        if (spaceFoundResult && spaceFoundName) {
                            spaceFoundName = false;
                            spaceFoundResult = false;
                            --numberOfSimiliarChars;
                            locationResult++;
                            locationName++;
                        }


                    }
                    // The better of the word score and the aligned score counts. In the example
                    // above, the word score of 3 loses to 5.
                    if (similiarCharsNames > numberOfSimiliarChars)
                        numberOfSimiliarChars = similiarCharsNames;
                    // A new best score restarts bestResults with this contact, unless the previous
                    // best was at least 4 and the new score is at most 1 above the score recorded
                    // at the last tie, in which case the contact joins. A tie at 2 or more joins
                    // the list, at the front when name and phrase have the same length.
                    if (numberOfSimiliarChars > maxSimiliarChars || (numberOfSimiliarChars >= 2 && numberOfSimiliarChars == maxSimiliarChars)) {
                        if (numberOfSimiliarChars == maxSimiliarChars) {
                            // Removing by value first keeps an index from appearing twice when a
                            // later phrase scores the same contact again.
                            bestResults.remove((Integer) i);
                            if (fullName.length() == result.length())
                                bestResults.add(0, i);
                            else
                                bestResults.add(i);
                            lastBestResultInsertSimilairChars = maxSimiliarChars;
                        } else {
                            if (maxSimiliarChars >= 4 && numberOfSimiliarChars - lastBestResultInsertSimilairChars <= 1) {
                                bestResults.remove((Integer) i);
                                if (fullName.length() == result.length())
                                    bestResults.add(0, i);
                                else
                                    bestResults.add(i);
                            } else {
                                bestResults = new ArrayList<Integer>();
                                bestResults.add(i);
                            }
                        }

                        maxSimiliarChars = numberOfSimiliarChars;
                        maxCharectersIndex = i;
                    }
                    ++i;
                }
            }
            firstResult = false;

        }
        // Exact beats partial, and partial beats fuzzy. For fuzzy results only: more than 5
        // candidates gives TOO_MANY; exactly 1 clears the list and returns that contact; 2 to 5
        // give FEW_CHARACHTERS when the last tie was at the final maximum. Otherwise the index of
        // the contact that last reached the best score is returned, and the others stay as
        // alternatives.
        if (exactResults.size() > 0) {
            maxCharectersIndex = PERFECT_MATCH_FOUND;
        } else if (partExactResults.size() > 0) {
            maxCharectersIndex = PARTIAL_MATCH_FOUND;
        } else {
            if (bestResults.size() > 0) {
                if (bestResults.size() > 5) {
                    maxCharectersIndex = TOO_MANY_CONTACTS_FOUND;
                } else if (bestResults.size() == 1) {
                    bestResults = new ArrayList<Integer>();
                } else if (lastBestResultInsertSimilairChars >= maxSimiliarChars)
                    maxCharectersIndex = FEW_CHARACHTERS_MATCH_FOUND;
            }

            // A best score of 0 overrides everything above; without this, the initial value 0
            // would be returned as if contact 0 had matched.
            if (maxSimiliarChars == 0) {
                maxCharectersIndex = NOT_SINGLE_MATCH_FOUND;
            }
        }
        return maxCharectersIndex;

    }

    /**
     * Loads phone rows on a background thread, sorted by display name. Mobile rows are added at
     * once; others are held aside, skipped if their number contains a letter, and appended at the
     * end, so mobile rows come first. The contains checks rely on Person equality.
     */
    private void getContacts() {
        // Runs once per activity creation and appends to allContacts; findContact joins this
        // thread before reading the list.
        thread = new Thread() {
            @Override
            public void run() {
                ArrayList<Person> tempList = new ArrayList<Person>();
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                Cursor cursor;
                // PHOTO_URI is only requested from Honeycomb on; below that level every Person is
                // built without a photo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cursor = getBaseContext().getContentResolver().
                            query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                } else {
                    cursor = getBaseContext().getContentResolver().
                            query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.TYPE},
                                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Whitespace is removed from numbers, so "055 123 4567" is stored as
                    // "0551234567".
                    contactNumber = contactNumber.replaceAll("\\s", "");
                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    try {
                        contactName = contactName.replace("\n", " ");//remove /n
                        // This lets phrase words line up with name words: "anna-lee" becomes "anna
                        // lee". If cleaning throws, for example on a null name, the name is kept
                        // as it was.
                        contactName = contactName.replaceAll("[^\\p{L}\\s]", " ");//replace every  character not a letter and not a space with a space
                    } catch (Exception e) {

                    }
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String photo = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        photo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    Person contactPerson;
                    if (photo != null)
                        contactPerson = new Person(contactId, contactName, contactNumber, Uri.parse(photo));
                    else
                        contactPerson = new Person(contactId, contactName, contactNumber);

                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        if (!allContacts.contains(contactPerson))
                            allContacts.add(contactPerson);
                    } else {
                        if (!isLetters(contactNumber))
                            tempList.add(contactPerson);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                for (Person person : tempList) {
                    if (!allContacts.contains(person))
                        allContacts.add(person);
                }

            }
        };
        thread.start();

    }

    /**
     * Returns true when any character is a letter: "*123#" gives false and "12ab" gives true.
     * getContacts uses it to skip non-mobile rows whose number holds letters.
     */
    private boolean isLetters(String name) {
        boolean found = false;
        char[] chars = name.toCharArray();

        for (char c : chars) {
            if (Character.isLetter(c)) {
                found = true;
                break;
            }
        }
        return found;
    }


    /**
     * Reads the speaker flag from the SHARED preferences and, if it is set, switches the
     * speakerphone on 1 s later, giving the call time to start.
     */
    static void checkAndTurnSpeakerOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MainActivity.SHARED, Context.MODE_PRIVATE);
        boolean shouldTurnSpeakerPhoneOn = sp.getBoolean("speaker", false);
        if (shouldTurnSpeakerPhoneOn) {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioManager.setSpeakerphoneOn(true);
                }
            }, 1000);
        }
    }

    /**
     * Shows a one-time alert on M or later for device models whose name contains a fixed word,
     * compared case-insensitively. The positive button opens display settings and records
     * camera_alert_shown; the neutral button only records the flag. The negative button just
     * dismisses, so the alert returns on the next creation.
     */
    private void checkAndShowCameraAlert() {
        if (Build.MODEL.toLowerCase().contains("nexus") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!sp.getBoolean("camera_alert_shown", false)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.camera_alert_headline)
                        .setMessage(String.format(getString(R.string.camera_alert_body), getString(R.string.quick_calls_with_vocaller)))
                        .setNegativeButton(R.string.camera_alert_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.camera_alert_possitive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
                                sp.edit().putBoolean("camera_alert_shown", true).commit();
                            }
                        }).setNeutralButton(R.string.camera_alert_neutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sp.edit().putBoolean("camera_alert_shown", true).commit();
                    }
                }).show();
            }
        }
    }

}
