/*
 * Robolectric tests that launch MainActivity through the App helper and check the settings screen.
 * They cover the service start, the camera alert on a set build model, the speaker toggle, the
 * countdown and interval choices, the info screen's share flow, and closing or turning off the
 * app. Dialogs are reached through ShadowAlertDialog.getLatestAlertDialog, so each check reads
 * whichever dialog was created last. Stored choices are checked by reading App.shared() back after
 * a click or button press.
 */
package com.prilafen.doubleclickcaller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.prilafen.vocaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the info screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void openingTheAppShowsSettingsAndStartsTheService() {
        MainActivity activity = App.launch();

        assertTrue(App.screen(activity) instanceof SettingsFragment);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // With the default build model, launching creates no alert dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cameraAlertShowsOnNexusUntilAnsweredPositively() {
        ShadowBuild.setModel("Nexus 6P");
        App.launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(App.context().getString(R.string.camera_alert_headline), shadowOf(alert).getTitle());
        // A negative answer does not silence the alert; the next launch must build a new, showing
        // dialog.
        App.press(alert, DialogInterface.BUTTON_NEGATIVE);

        App.launch();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != alert && again.isShowing());
        // The neutral button is the answer that keeps the alert from coming back on later
        // launches.
        App.press(again, DialogInterface.BUTTON_NEUTRAL);

        // Clearing the shadow's record of the last dialog makes the null check below depend only
        // on the third launch.
        ShadowAlertDialog.reset();
        App.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void speakerButtonFlipsTheSetting() {
        MainActivity activity = App.launch();
        ImageButton speaker = (ImageButton) activity.findViewById(R.id.speker_state);
        // With nothing stored under "speaker", the button starts with the off icon.
        assertEquals(R.drawable.speaker_off_icon, shadowOf(speaker.getDrawable()).getCreatedFromResId());

        App.click(activity, R.id.speker_state);
        // The default of false makes this pass only if true was really stored.
        assertTrue(App.shared().getBoolean("speaker", false));
        assertEquals(R.drawable.speaker_on_icon, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        assertEquals(App.context().getString(R.string.speaker_on_toast), ShadowToast.getTextOfLatestToast());

        App.click(activity, R.id.speker_state);
        // Here the default is true, so the check passes only if false was written back.
        assertFalse(App.shared().getBoolean("speaker", true));
    }

    @Test
    public void countdownChoiceStoresItsSeconds() {
        MainActivity activity = App.launch();
        App.click(activity, R.id.seconds_timer);
        // clickOnItem(2) picks the third list entry, which the assertion ties to 5 seconds.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(5, App.shared().getInt("count_down", 0));
    }

    @Test
    public void intervalIsStoredOnSaveOnly() {
        MainActivity activity = App.launch();
        App.click(activity, R.id.power_click_time);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.click_time_bar);
        // With no stored interval, the slider opens at MainActivity.DEFAULT_INTERVAL.
        assertEquals(MainActivity.DEFAULT_INTERVAL, bar.getProgress());
        bar.setProgress(1500);
        App.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // contains() is used so that even a stored default value would fail the check after a
        // cancel.
        assertFalse(App.shared().contains("click_interval"));

        App.click(activity, R.id.power_click_time);
        // The earlier dialog was dismissed, so the slider is looked up in the newly opened one.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.click_time_bar)).setProgress(1500);
        App.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1500, App.shared().getInt("click_interval", 0));
    }

    @Test
    public void infoScreenClosesAndComesBackAfterSharing() {
        MainActivity activity = App.launch();
        App.click(activity, R.id.info);
        assertTrue(App.screen(activity) instanceof InfoFragment);

        App.click(activity, R.id.close_info_button);
        assertTrue(App.screen(activity) instanceof SettingsFragment);

        App.click(activity, R.id.info);
        App.click(activity, R.id.share_button);
        // Sharing starts a chooser for a result, which the test later answers by hand.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        App.click(activity, R.id.close_info_button);
        // The result arrives after the info screen was closed, and it should bring that screen
        // back.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        // Gives any delayed reaction to the result time to run before the screen is checked.
        App.idle(500);
        assertTrue(App.screen(activity) instanceof InfoFragment);
    }

    @Test
    public void closeFinishesAndTurnOffStopsTheService() {
        MainActivity activity = App.launch();
        App.click(activity, R.id.cancel_settings_button);
        assertTrue(activity.isFinishing());

        activity = App.launch();
        App.click(activity, R.id.turn_off_app);
        // Confirming the turn-off dialog stores "shut_down", stops UpdateService and finishes the
        // activity.
        App.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.shared().getBoolean("shut_down", false));
        assertEquals(UpdateService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
