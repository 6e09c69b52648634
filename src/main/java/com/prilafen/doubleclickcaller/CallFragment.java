/*
 * Shows one contact's name, phone and photo from its arguments, runs a per-second countdown and
 * then reports a call to the host activity through OnCallFragment. The countdown is a
 * self-reposting Runnable on one Handler: onResume loads the length from the app's shared
 * preferences and runs the first tick at once, and each tick posts the next a second later. Each
 * of the three buttons, and onPause, removes every pending post from that Handler before anything
 * else, so a countdown that is stopped cannot still place the call afterwards.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilafen.vocaller.R;

import java.io.IOException;

/**
 * Call screen. It counts down from "count_down" seconds and then reports the call to the host;
 * its buttons call at once, cancel, or ask for another number.
 */
public class CallFragment extends Fragment {

    /**
     * The host activity receives each outcome of this screen. Each button reports one outcome, and
     * the countdown reaching zero reports onCallMade.
     */
    public interface OnCallFragment {
        void onCallMade(String numberToCall);

        void onCancelCallPressed();

        void onChangeNumberPressed();
    }

    /**
     * Set in onAttach. Every click handler and tick dereference it, so none of them may run before
     * the fragment is attached.
     */
    private OnCallFragment mCallBack;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Every countdown post and removal goes through this one instance.
     */
    private Handler handler = new Handler();
    /**
     * Reloaded from preferences on every onResume, so a screen that is left and resumed restarts
     * from the full count rather than from where it stopped.
     */
    private int secondsLeft;
    private TextView countDownTextView;

    /**
     * The keys "name", "phone" and "image" are read back in onCreateView and in tick. imageUri may
     * be null or the string "null", and showPhoto then keeps the layout's picture.
     */
    public static CallFragment newInstance(String name, String phone, String imageUri) {
        CallFragment fragment = new CallFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("phone", phone);
        args.putString("image", imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the photo at imageString rounded, as PhoneSelectionFragment does; null or "null"
     * leaves the layout's image.
     */
    static void showPhoto(ImageView imageView, String imageString) {
        if (imageString == null || imageString.equals("null"))
            return;
        try {
            // The image is decoded at full size and then given corners of radius 50 pixels,
            // whatever its size. On an IOException the layout's own image stays.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(imageView.getContext().getContentResolver(), Uri.parse(imageString));
            imageView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap, 50));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach, rather than on
            // the first click.
            mCallBack = (OnCallFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCallFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_call, container, false);
        SettingsFragment.setFont(rootView, getActivity());

        // Captured by the call-now listener. tick reads the same argument again from
        // getArguments().
        final String phone = getArguments().getString("phone");
        ((TextView) rootView.findViewById(R.id.call_contact_name)).setText(getArguments().getString("name"));
        ((TextView) rootView.findViewById(R.id.call_contact_phone)).setText(phone);
        showPhoto((ImageView) rootView.findViewById(R.id.call_contact_photo), getArguments().getString("image"));
        // Kept in a field because tick rewrites this view every second.
        countDownTextView = (TextView) rootView.findViewById(R.id.call_count_down);

        rootView.findViewById(R.id.call_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the handler first means a tick that falls due after this click cannot
                // report a second outcome.
                handler.removeCallbacksAndMessages(null);
                mCallBack.onCallMade(phone);
            }
        });
        rootView.findViewById(R.id.cancel_call_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacksAndMessages(null);
                mCallBack.onCancelCallPressed();
            }
        });
        rootView.findViewById(R.id.change_number_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacksAndMessages(null);
                mCallBack.onChangeNumberPressed();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings dialog stores the countdown in seconds; 7 when it was never set.
        secondsLeft = getActivity().getSharedPreferences(MainActivity.SHARED, Context.MODE_PRIVATE).getInt("count_down", 7);
        // The first tick runs synchronously, so the full count shows as soon as the screen
        // resumes. The pause handler removed any earlier chain, so only this chain runs.
        tick.run();
    }

    @Override
    public void onPause() {
        // No call is made after leaving the screen.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // This catches a stored count of zero or below, which calls at once without showing a
            // number. With a count of 3, the screen shows 3, then 2 after one second, then 1 after
            // two seconds. The tick at three seconds finds 0 and calls, and the text is left at 1.
            if (secondsLeft <= 0) {
                mCallBack.onCallMade(getArguments().getString("phone"));
                return;
            }
            countDownTextView.setText(String.valueOf(secondsLeft));
            secondsLeft--;
            // The tick reposts itself. The chain ends only at zero or when a button or onPause
            // clears the handler.
            handler.postDelayed(this, 1000);
        }
    };
}
