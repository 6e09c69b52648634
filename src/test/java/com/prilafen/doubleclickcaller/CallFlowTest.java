/*
 * Robolectric tests that follow a recognized phrase through to the call intent. Each case opens
 * the app already listening, feeds the recognizer's matches through App.hear, and checks which
 * screen follows and what it shows. Contacts come from FakeContactsProvider. Two stores shape the
 * outcome: the default preferences hold each contact's chosen number under its display name, plus
 * a "favourites" set of numbers. The app's own shared preferences hold the countdown length and
 * the speaker switch.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.prilafen.vocaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From what the recognizer heard to the call. */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {

    /**
     * These are the default preferences, separate from App.shared(). The app saves per-contact
     * numbers and the favourites set here.
     */
    private static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(App.context());
    }

    /** The default preferences as stored on disk, which a restart reads back. */
    private static String savedOnDisk() throws java.io.IOException {
        // This is the standard file name of the default SharedPreferences. Reading the file shows
        // that a change reached disk, not just the in-memory map.
        java.io.File file = new java.io.File(App.context().getDataDir(),
                "shared_prefs/" + App.context().getPackageName() + "_preferences.xml");
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A call counts as an ACTION_CALL whose data is "tel:" plus the number, with the activity
     * finishing afterwards.
     */
    private static void assertCalled(Activity activity, String number) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
        assertTrue(activity.isFinishing());
    }

    /**
     * The adapter's items are the fragment's row maps, so each "name" is compared in list order.
     */
    private static void assertList(Activity activity, String... names) {
        assertTrue(App.screen(activity) instanceof ContactSelectionListFragment);
        ListView list = ((ContactSelectionListFragment) App.screen(activity)).getListView();
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
    }

    @Test
    public void spokenNameGivesItsCallScreenWithItsSavedNumber() {
        MainActivity activity = App.listening();
        App.hear(activity, "call Ann Lee");
        assertTrue(App.screen(activity) instanceof CallFragment);
        assertEquals("Ann Lee", shown(activity, R.id.call_contact_name));
        // The provider stores the number with spaces, and the call screen shows it without them.
        assertEquals("0501111111", shown(activity, R.id.call_contact_phone));
        // No count_down was stored, so the preference default of 7 is shown.
        assertEquals("7", shown(activity, R.id.call_count_down));

        // commit writes synchronously, so the next listening session already sees the saved number
        // for that name.
        defaults().edit().putString("Ann Lee", "032222222").commit();
        activity = App.listening();
        App.hear(activity, "Ann Lee");
        assertEquals("032222222", shown(activity, R.id.call_contact_phone));
    }

    @Test
    public void spokenDigitsGiveTheCallScreenForThatNumber() {
        MainActivity activity = App.listening();
        // Of two digit-only matches, the first is used with its spaces removed. Change number on
        // such a call keeps the call screen.
        App.hear(activity, "055 12 34", "055 12 35");
        assertEquals("0551234", shown(activity, R.id.call_contact_phone));
        App.click(activity, R.id.change_number_button);
        assertTrue(App.screen(activity) instanceof CallFragment);
    }

    @Test
    public void ambiguousNameGivesTheListOrTheFavourite() throws Exception {
        // The only favourite belongs to neither of the two equally matched contacts, so "Dan"
        // gives the two-row list, and cancel goes back to settings.
        defaults().edit().putStringSet("favourites", Collections.singleton("0504444444")).commit();
        MainActivity activity = App.listening();
        App.hear(activity, "Dan");
        assertList(activity, "Dan Cohen", "Dan Levi");
        App.click(activity, R.id.cancel_table_button);
        assertTrue(App.screen(activity) instanceof SettingsFragment);

        activity = App.listening();
        App.hear(activity, "Dan");
        ListView list = ((ContactSelectionListFragment) App.screen(activity)).getListView();
        // Position 1 is the second row, so its number joins the existing favourite, is saved to
        // disk and is called. The third session then goes straight to that contact.
        list.performItemClick(null, 1, 1);
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("0504444444", "0506666666")),
                defaults().getStringSet("favourites", null));
        assertTrue(savedOnDisk().contains("0506666666"));
        assertCalled(activity, "0506666666");

        activity = App.listening();
        App.hear(activity, "Dan");
        assertEquals("Dan Levi", shown(activity, R.id.call_contact_name));
    }

    @Test
    public void countdownEndsInTheCall() {
        // With a count of 3, the screen shows 3 right after hearing. After two more seconds it
        // shows 1 and no call has been made. One more second brings the zero tick and the call.
        App.shared().edit().putInt("count_down", 3).commit();
        MainActivity activity = App.listening();
        App.hear(activity, "Bob Stone");
        assertEquals("3", shown(activity, R.id.call_count_down));
        App.idle(2000);
        assertEquals("1", shown(activity, R.id.call_count_down));
        assertFalse(activity.isFinishing());
        App.idle(1000);
        assertCalled(activity, "0504444444");
    }

    @Test
    public void callNowCallsWithTheSpeakerOnWhenSet() {
        // The call intent is started before the speakerphone comes on. The speaker is on only
        // after another second passes.
        App.shared().edit().putBoolean("speaker", true).commit();
        MainActivity activity = App.listening();
        App.hear(activity, "Bob Stone");
        App.click(activity, R.id.call_now_button);
        assertCalled(activity, "0504444444");
        AudioManager audio = (AudioManager) App.context().getSystemService(android.content.Context.AUDIO_SERVICE);
        assertFalse(audio.isSpeakerphoneOn());
        App.idle(1000);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void cancelDropsTheFavouriteAndShowsTheMatches() throws Exception {
        // The favourite decides the ambiguous name, so "Dan" goes straight to a call screen.
        // Cancel then removes that number from the set in memory and on disk, and shows both
        // matches instead.
        defaults().edit()
                .putStringSet("favourites", Collections.singleton("0506666666")).commit();
        MainActivity activity = App.listening();
        App.hear(activity, "Dan");
        App.click(activity, R.id.cancel_call_button);
        assertTrue(defaults().getStringSet("favourites", null).isEmpty());
        assertFalse(savedOnDisk().contains("0506666666"));
        assertList(activity, "Dan Cohen", "Dan Levi");

        activity = App.listening();
        App.hear(activity, "055 12 34");
        // Cancelling a call placed by digits alone has no list to fall back to, so it returns to
        // settings.
        App.click(activity, R.id.cancel_call_button);
        assertTrue(App.screen(activity) instanceof SettingsFragment);
    }

    @Test
    public void changeNumberListsTheNumbersAndTheChoiceIsSavedAndCalled() {
        MainActivity activity = App.listening();
        App.hear(activity, "Ann Lee");
        App.click(activity, R.id.change_number_button);
        assertTrue(App.screen(activity) instanceof PhoneSelectionFragment);
        ListView list = ((PhoneSelectionFragment) App.screen(activity)).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The row order is not assumed. The home number's row is found first.
        int home = ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("phone").equals("03 222 2222") ? 0 : 1;
        shadowOf(list).performItemClick(home);
        // The chosen number is saved as the provider stores it, spaces included, and is called in
        // that form.
        assertEquals("03 222 2222", defaults().getString("Ann Lee", null));
        assertCalled(activity, "03 222 2222");

        activity = App.listening();
        // The heard phrase lacks the apostrophe of the stored name, yet it still reaches that
        // contact and lists its two numbers.
        App.hear(activity, "Eve O Neil");
        App.click(activity, R.id.change_number_button);
        assertEquals(2, ((PhoneSelectionFragment) App.screen(activity)).getListView().getAdapter().getCount());
    }

    @Test
    public void matchingRules() {
        // heard[i] are the recognizer's matches and picked[i] is the contact name the call screen
        // must show. An exact first match wins over a later one, a lone first name picks its only
        // contact, and a near miss picks the closest contact.
        String[][] heard = {{"Ann Lee", "Ann Smith"}, {"Bob"}, {"Dax Levy"}};
        String[] picked = {"Ann Lee", "Bob Stone", "Dan Levi"};
        for (int i = 0; i < heard.length; i++) {
            MainActivity activity = App.listening();
            App.hear(activity, heard[i]);
            assertEquals(picked[i], shown(activity, R.id.call_contact_name));
        }
        MainActivity activity = App.listening();
        // Three matches that name two different contacts give the list instead of a call screen.
        App.hear(activity, "Ann Smith", "Ann Lee", "Ann Lee");
        assertTrue(App.screen(activity) instanceof ContactSelectionListFragment);

        activity = App.listening();
        App.hear(activity, "Alzz");
        // Six contacts match a poor guess equally. The expected order is the app's ordering, which
        // differs from the provider's row order.
        assertList(activity, "Alva", "Alon", "Alma", "Alex", "Alan", "Ali");
    }
}
