package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.RecognizerIntent;

import com.prilafen.vocaller.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: opens MainActivity as the phone does and plays the phone's part around it.
 */
final class App {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences shared() {
        return context().getSharedPreferences(MainActivity.SHARED, Context.MODE_PRIVATE);
    }

    /** Opens the app with its launcher intent, as its icon does. */
    static MainActivity launch() {
        return open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    static MainActivity open(Intent intent) {
        FakeContactsProvider.install();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens the app as its "speak now" notification does, so it starts listening at once. */
    static MainActivity listening() {
        return open(new Intent(context(), MainActivity.class).putExtra("fromNotification", true));
    }

    /** The system recognizer, started for result by the app, returns these matches. */
    static void hear(Activity activity, String... matches) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(matches)));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle(500);
    }

    /** Lets time pass in small steps, so that a task that posts the next one runs on time. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long step; millis > 0; millis -= step) {
            step = Math.min(millis, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    static Fragment screen(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.root_layout);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }
}
