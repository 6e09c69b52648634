/*
 * A single Robolectric test that opens MainActivity with the package's launcher intent, as the
 * home screen would. It prints the launched class, the fragment in root_layout, and the screen's
 * texts. It makes no assertions, so it fails only if opening the app throws.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prilafen.vocaller.R;

/**
 * The start: Robolectric is the phone here. Opens the app as its launcher icon does and prints
 * what the first screen shows. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        // Installed before setup(), so any contacts query made while the activity is created is
        // answered by these rows.
        FakeContactsProvider.install();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // getShortClassName prints the activity's class name relative to the package.
        System.out.println("Vocaller opened " + launcher.getComponent().getShortClassName()
                + ", showing " + activity.getFragmentManager().findFragmentById(R.id.root_layout).getClass().getSimpleName() + ":");
        print(activity.findViewById(R.id.root_layout), "  ");
    }

    /**
     * Walks the view tree depth-first, indenting each level by two more spaces. A TextView, which
     * includes buttons, prints its text. Any other view prints its content description in
     * brackets, if it has one.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
