/*
 * Robolectric tests of how listening starts, ends and is reported. Screen-off and screen-on
 * broadcasts reach the receiver that UpdateService registers, and a close pair opens MainActivity
 * with "quickLaunch". Listening then uses the system recognizer, or an in-app recognizer on a
 * secure lock screen. Failures are spoken through TextToSpeech, or through
 * MessageFragment._vocalizer under a Greek locale. A separate kill broadcast closes the app.
 */
package com.prilafen.doubleclickcaller;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;

import com.prilafen.vocaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The double press, listening, spoken messages and the kill broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    private static Object service(String name) {
        return App.context().getSystemService(name);
    }

    /**
     * Off then on, back to back, is one double press with the default interval. App.idle(0)
     * delivers both broadcasts on the main looper.
     */
    private static void doublePress() {
        App.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        App.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        App.idle(0);
    }

    /**
     * The receiver starts the activity from a context rather than from an activity, so the start
     * is read from the application's shadow.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void doublePressWithinTheIntervalOpensTheAppToListen() throws InterruptedException {
        // Creating the service registers its receiver. Destroying the service later unregisters
        // it.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        doublePress();
        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("quickLaunch", false));

        // The interval is cut to 100 ms and the presses are 200 ms apart in real time.
        // Thread.sleep is used rather than App.idle, and no activity starts.
        App.shared().edit().putInt("click_interval", 100).commit();
        Thread.sleep(200);
        App.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        App.idle(0);
        Thread.sleep(200);
        App.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        App.idle(0);
        assertNull(nextStarted());

        App.shared().edit().remove("click_interval").commit();
        // While a call is off-hook, a double press starts nothing.
        shadowOf((TelephonyManager) service(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        doublePress();
        assertNull(nextStarted());

        // The call state is reset before the service is destroyed, so only the unregistered
        // receiver explains why nothing starts.
        shadowOf((TelephonyManager) service(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        service.destroy();
        doublePress();
        assertNull(nextStarted());
    }

    @Test
    public void doublePressWithTheScreenOffClosesTheVisibleAppFirst() {
        Robolectric.buildService(UpdateService.class).create();
        MainActivity activity = App.launch();
        // The screen is non-interactive and the app is visible. The double press finishes the open
        // activity and starts a fresh quick-launch one.
        shadowOf((PowerManager) service(Context.POWER_SERVICE)).setIsInteractive(false);
        doublePress();
        assertTrue(activity.isFinishing());
        assertTrue(nextStarted().getBooleanExtra("quickLaunch", false));
    }

    @Test
    public void quickLaunchWaitsThenListens() {
        MainActivity activity = App.open(new Intent(App.context(), MainActivity.class).putExtra("quickLaunch", true));
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.wait_recording_progress);
        // The progress bar counts the 2500 ms wait. No recognizer is requested at 2400 ms, and it
        // is requested at 2500 ms.
        assertEquals(2500, bar.getMax());
        App.idle(2400);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        App.idle(100);
        App.hear(activity, "Bob Stone");
        assertTrue(App.screen(activity) instanceof CallFragment);
    }

    @Test
    public void systemRecognizerListensAfterTheNotificationAndMayBeCancelled() {
        MainActivity activity = App.listening();
        NotificationManager notifications = (NotificationManager) service(Context.NOTIFICATION_SERVICE);
        // While listening, a notification titled speak_now is posted. A cancelled recognizer
        // result removes it.
        assertEquals(App.context().getString(R.string.speak_now),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        App.click(activity, R.id.info);
        App.idle(500);
        assertTrue(App.screen(activity) instanceof SettingsFragment);

        activity = App.listening();
        shadowOf((PowerManager) service(Context.POWER_SERVICE)).setIsInteractive(false);
        // A cancelled result while the screen is non-interactive finishes the activity instead of
        // staying open.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noRecognizerAppGivesAToast() {
        // With activity checking on, starting an intent that no installed activity handles throws.
        // The recognizer request therefore fails, and the app shows the no-recognizer toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        App.listening();
        assertEquals(App.context().getString(R.string.error_no_speech_recognition_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secureLockScreenListensInTheApp() {
        // A secure keyguard makes the app listen on its own RecordingFragment through
        // SpeechRecognizer. Its results lead to the call screen just as the system recognizer's
        // do.
        shadowOf((KeyguardManager) service(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        MainActivity activity = App.listening();
        assertTrue(App.screen(activity) instanceof RecordingFragment);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("Bob Stone")));
        shadowOf(recognizer).triggerOnResults(results);
        App.idle(500);
        assertTrue(App.screen(activity) instanceof CallFragment);

        activity = App.listening();
        App.click(activity, R.id.cancel_recording_button);
        assertTrue(App.screen(activity) instanceof SettingsFragment);

        activity = App.listening();
        // A no-match error shows error_no_speech within 800 ms, and the app returns to settings
        // after a further 5 seconds.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        App.idle(800);
        assertEquals(App.context().getString(R.string.error_no_speech),
                ((android.widget.TextView) activity.findViewById(R.id.message_text)).getText().toString());
        App.idle(5000);
        assertTrue(App.screen(activity) instanceof SettingsFragment);
    }

    @Test
    public void notificationBringsTheOpenAppBackToListening() {
        FakeContactsProvider.install();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(
                MainActivity.class, new Intent(App.context(), MainActivity.class).putExtra("quickLaunch", true)).setup();
        // Waiting 2500 ms lets the quick launch issue its recognizer request. That request is then
        // discarded, so App.hear sees only the one the notification causes.
        App.idle(2500);
        shadowOf(controller.get()).getNextStartedActivityForResult();
        NotificationManager notifications = (NotificationManager) service(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification's intent is delivered to the same running activity as a new intent,
        // which starts listening again.
        controller.pause().newIntent(tapped).resume().postResume();
        App.hear(controller.get(), "Bob Stone");
    }

    @Test
    public void messageIsSpokenByTextToSpeechThenRemoved() {
        MainActivity activity = App.listening();
        // A phrase that matches no contact leads to a spoken message.
        App.hear(activity, "Zzz");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The first init has no language available, so only the language toast appears. After US
        // English is made available, a second init speaks error_no_match_found, and the logo stays
        // hidden.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(App.context().getString(R.string.langauge_not_supported), ShadowToast.getTextOfLatestToast());

        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(App.context().getString(R.string.error_no_match_found), shadowOf(tts).getLastSpokenText());
        assertEquals(View.GONE, activity.findViewById(R.id.nuance_logo).getVisibility());
        App.idle(5000);
        assertTrue(App.screen(activity) instanceof SettingsFragment);
    }

    @Test
    public void greekMessageIsSpokenByTheVocalizer() {
        Locale locale = Locale.getDefault();
        // Under a Greek default locale, the message goes through _vocalizer, the logo is shown,
        // and no TextToSpeech instance is created. The finally block restores the locale for later
        // tests.
        Locale.setDefault(new Locale("el"));
        try {
            MainActivity activity = App.listening();
            App.hear(activity, "Zzz");
            assertEquals(View.VISIBLE, activity.findViewById(R.id.nuance_logo).getVisibility());
            assertTrue(MessageFragment._vocalizer != null);
            assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void killBroadcastClosesTheApp() {
        MainActivity activity = App.launch();
        // The app's custom kill action alone finishes the open activity once the looper runs.
        App.context().sendBroadcast(new Intent("com.prilafen.doubleclickcaller.kill"));
        App.idle(0);
        assertTrue(activity.isFinishing());
    }
}
