/*
 * Shows the recording screen: a looping frame animation that the user taps to finish recording,
 * and a cancel button, both forwarded to the hosting activity through OnRecordingScreenPressed.
 * onAttach must run before any tap, because the click handlers call mCallBack, which it takes from
 * the activity. After the listeners are wired, the whole view tree gets a locale-dependent body
 * and bold font through SettingsFragment.setFont.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.prilafen.vocaller.R;

import java.util.Locale;

public class RecordingFragment extends Fragment
{
    OnRecordingScreenPressed mCallBack;

    public interface OnRecordingScreenPressed
    {
        public void onCancelRecordingPressed();
        public void onFinnishRecordingPressed();
    }

    /**
     * Throws a ClassCastException naming the activity when it lacks the interface, so a wrong host
     * fails at attach time instead of on the first tap.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallBack = (OnRecordingScreenPressed) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRecordingScreenPressed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recording, container, false);
        ImageView recordingImageView = (ImageView) rootView.findViewById(R.id.recording_image_animation);
        // The cast holds only if the layout gives this image an AnimationDrawable as its drawable.
        final AnimationDrawable frameAnimation = (AnimationDrawable) recordingImageView.getDrawable();
        // Starting is posted to the view's queue so it runs once the view is attached to a window;
        // an AnimationDrawable started before that may not animate.
        recordingImageView.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });

        recordingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBack.onFinnishRecordingPressed();

            }
        });


        ImageButton cancelRecordingButton = (ImageButton) rootView.findViewById(R.id.cancel_recording_button);
        cancelRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBack.onCancelRecordingPressed();
            }
        });


        Typeface font ;
        Typeface boldFont;
        // Hebrew locales report the legacy code "iw" here, so only Hebrew gets the Alef fonts on
        // this screen.
        if ( Locale.getDefault().getLanguage().equals("iw")) {
             boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_bold.ttf");
             font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_regular.ttf");

        } else {
             font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-Regular.otf");
             boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-SemiBold.otf");

        }
        // setFont only swaps typefaces, choosing the bold font for text views whose current
        // typeface is bold.
        SettingsFragment.setFont(rootView, font, boldFont);
        return rootView;
    }
}
