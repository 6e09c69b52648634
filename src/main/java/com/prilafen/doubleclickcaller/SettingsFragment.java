/*
 * Builds the settings screen, whose controls read and write the private "default"
 * SharedPreferences: a speaker toggle, a countdown length, a double-click interval and a shut-down
 * flag. The host activity must implement OnSettingsListner, checked in onAttach, and is told when
 * the info button is pressed after this fragment removes itself. The static setFont walks a view
 * tree and assigns body or bold typefaces; the recording screen reuses it. Interval changes and
 * shut-downs are also reported as Flurry events.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.prilafen.vocaller.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingsFragment extends Fragment {

    /**
     * Set in onAttach; the info button handler relies on it being non-null.
     */
    private OnSettingsListner mCallBack;

    public interface OnSettingsListner {

        public void onShowInfoClicked();
    }

    /**
     * Throws a ClassCastException naming the activity when it lacks the interface, so a wrong host
     * fails at attach time instead of on the info tap.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallBack = (OnSettingsListner) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSettingsListner");
        }
    }

    /**
     * Walks the tree depth-first: each matching text view gets bold when its current typeface has
     * style exactly Typeface.BOLD, otherwise font; any other ViewGroup is descended into, and all
     * other views are left alone.
     */
    public static void setFont(ViewGroup group, Typeface font, Typeface bold) {

        int count = group.getChildCount();

        for (int i = 0; i < count; i++) {

            View v = group.getChildAt(i);

            // The four excluded ids are the headline and welcome texts that onCreateView styles
            // with their own font before calling this, so skipping them keeps that font. A Button
            // is a TextView, so the cast below is valid for it, and a Button matches here whatever
            // its id.
            if ((v instanceof TextView &&
                    (v.getId() != R.id.double_click_to_translate && v.getId() != R.id.double_click_to_translate_shadow &&
                            v.getId() != R.id.welcome && v.getId() != R.id.welcome_shadow))
                    || v instanceof Button) {

                // A null typeface counts as regular, and a BOLD_ITALIC typeface also gets the
                // regular font, since its style value is not BOLD.
                if (((TextView) v).getTypeface() != null && ((TextView) v).getTypeface().getStyle() == Typeface.BOLD)
                    ((TextView) v).setTypeface(bold);
                else ((TextView) v).setTypeface(font);

            } else if (v instanceof ViewGroup)
                setFont((ViewGroup) v, font, bold);
        }
    }

    /**
     * Sets the body and bold fonts as the other screens do: Alef for Hebrew, Exo 2 otherwise.
     */
    static void setFont(ViewGroup group, Activity activity) {
        if (Locale.getDefault().getLanguage().equals("iw")) {
            setFont(group, Typeface.createFromAsset(activity.getAssets(), "fonts/alef_regular.ttf"),
                    Typeface.createFromAsset(activity.getAssets(), "fonts/alef_bold.ttf"));
        } else {
            setFont(group, Typeface.createFromAsset(activity.getAssets(), "fonts/Exo2.0-Regular.otf"),
                    Typeface.createFromAsset(activity.getAssets(), "fonts/Exo2.0-SemiBold.otf"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_setting, container, false);

        TextView headLine = (TextView)rootView.findViewById(R.id.double_click_to_translate);
        TextView headLineShadow = (TextView)rootView.findViewById(R.id.double_click_to_translate_shadow);
        TextView welcome = (TextView)rootView.findViewById(R.id.welcome);
        TextView welcomeShadow = (TextView)rootView.findViewById(R.id.welcome_shadow);

        // Hides only the headline's shadow copy for Japanese and Chinese; the welcome shadow stays
        // visible.
        if(Locale.getDefault().getLanguage().equals("ja") || Locale.getDefault().getLanguage().equals("zh") ||
                Locale.getDefault().getLanguage().equals("zh-rTW")) {
            headLineShadow.setVisibility(View.GONE);
        }

        Typeface font ;
        Typeface boldFont;
        // Hebrew ("iw") and Arabic share the Alef body fonts and one headline font here, while the
        // recording screen and setFont(group, activity) check only "iw".
        if (Locale.getDefault().getLanguage().equals("iw") || Locale.getDefault().getLanguage().equals("ar")) {
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_bold.ttf");
            font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_regular.ttf");
            Typeface headLineFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ganclm_bold-webfont.ttf");

            headLine.setTypeface(headLineFont);
            headLineShadow.setTypeface(headLineFont);
            welcome.setTypeface(headLineFont);
            welcomeShadow.setTypeface(headLineFont);

        } else {
            font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-Regular.otf");
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-SemiBold.otf");
            Typeface exo2ExtraBoldItalic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-ExtraBoldItalic.otf");

            headLine.setTypeface(exo2ExtraBoldItalic);
            headLineShadow.setTypeface(exo2ExtraBoldItalic);
            welcome.setTypeface(exo2ExtraBoldItalic);
            welcomeShadow.setTypeface(exo2ExtraBoldItalic);

        }
        // Runs after the headline typefaces are set; because setFont skips those four ids, their
        // typefaces are not replaced.
        setFont(rootView, font, boldFont);


        // Every setting below is read from and written to this same preferences file, and commit()
        // writes synchronously, so the reads just after a commit see the new value.
        final SharedPreferences sp = getActivity().getSharedPreferences("default", Context.MODE_PRIVATE);




        final ImageButton speakerBtn = (ImageButton) rootView.findViewById(R.id.speker_state);
        // The speaker counts as off when the key is absent.
        speakerBtn.setImageResource((sp.getBoolean("speaker", false)) ? R.drawable.speaker_on_icon : R.drawable.speaker_off_icon);
        speakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored flag, then re-reads it so the icon and the toast both reflect
                // what was saved.
                sp.edit().putBoolean("speaker", (!sp.getBoolean("speaker", false))).commit();
                ImageButton btn = (ImageButton) view;
                btn.setImageResource((sp.getBoolean("speaker", false)) ? R.drawable.speaker_on_icon : R.drawable.speaker_off_icon);
                String s = sp.getBoolean("speaker", false) ? getString(R.string.speaker_on_toast) : getString(R.string.speaker_off_toast);
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();


            }
        });

        ImageButton timerSecondsBtn = (ImageButton) rootView.findViewById(R.id.seconds_timer);
        timerSecondsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The preselected index is count_down / 2 with integer division: the default 7
                // gives index 3, and a stored 5 gives index 2.
                AlertDialog dialog = builder.setTitle(getString(R.string.custom_countdown)).setSingleChoiceItems(R.array.timer_seconds, (sp.getInt("count_down", 7) / 2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Stores the odd value 2i + 1 so the index can be recovered by halving:
                        // choosing index 3 saves 7, index 0 saves 1, and 7 / 2 maps back to 3.
                        sp.edit().putInt("count_down", (i * 2 + 1)).commit();
                        Toast.makeText(getActivity(), getString(R.string.custom_countdown) + ": " + (i * 2 + 1) + " " + getString(R.string.seconds), Toast.LENGTH_SHORT).show();
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
                dialog.show();
            }
        });

        ImageButton timeIntrevalBtn = (ImageButton) rootView.findViewById(R.id.power_click_time);
        timeIntrevalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                View layoutView = layoutInflater.inflate(R.layout.click_time_layout, null);
                final TextView currentIntrevalTV = (TextView) layoutView.findViewById(R.id.click_time_current_intreval);
                // The interval is kept in milliseconds and shown in seconds: a stored 1500 is
                // shown as 1.5 followed by the seconds label.
                currentIntrevalTV.setText(sp.getInt("click_interval", MainActivity.DEFAULT_INTERVAL) / 1000.0 + " " + getString(R.string.seconds));
                final SeekBar intrevalSeekBar = (SeekBar) layoutView.findViewById(R.id.click_time_bar);
                // Progress is the interval in milliseconds, so the stored value seeds the bar
                // directly.
                intrevalSeekBar.setProgress(sp.getInt("click_interval", MainActivity.DEFAULT_INTERVAL));
                intrevalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Updates only the label while dragging; nothing is written until Save,
                        // and a progress of 750 shows as 0.75.
                        currentIntrevalTV.setText(((i) / 1000.0) + " " + getString(R.string.seconds));

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // Not cancelable, so back or an outside tap cannot close it; the user must choose
                // Save or Cancel, and Cancel discards any seek bar changes.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(layoutView).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferences.Editor editor = sp.edit();
                        // Saves the bar's current progress even if it was never moved, rewriting
                        // the stored or default value with itself.
                        editor.putInt("click_interval", intrevalSeekBar.getProgress());
                        editor.commit();
                        Toast.makeText(getActivity(), getString(R.string.interval_saved), Toast.LENGTH_SHORT).show();

                        Map<String, String> params = new HashMap<String, String>();
                        // Flurry event parameters are strings, so the millisecond value is
                        // concatenated into one.
                        params.put("new_inteval", ""+intrevalSeekBar.getProgress() );
                        FlurryAgent.logEvent("Interval_Changed", params);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setCancelable(false).create();
                dialog.show();


            }
        });

        ImageButton showInfoBtn = (ImageButton) rootView.findViewById(R.id.info);
        showInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes this fragment first, then notifies the host, which decides what to show
                // next.
                getActivity().getFragmentManager().beginTransaction().remove(SettingsFragment.this).commit();
                mCallBack.onShowInfoClicked();
            }
        });


        ImageButton cancel = (ImageButton) rootView.findViewById(R.id.cancel_settings_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        ImageButton turnOff = (ImageButton) rootView.findViewById(R.id.turn_off_app);
        turnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation; only the positive button shuts the app down, and the
                // negative one just dismisses.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.app_shutdown_headline).
                        setMessage(R.string.app_shutdown_body).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(R.string.shut_down, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferences.Editor editor = sp.edit();
                        // The shut_down flag is committed before the service is stopped, so any
                        // later reader of this preferences file sees the app as turned off.
                        editor.putBoolean("shut_down", true);
                        editor.commit();
                        // Stops UpdateService, then logs the termination event and finishes the
                        // activity.
                        getActivity().stopService(new Intent(getActivity(), UpdateService.class));

                        FlurryAgent.logEvent("App_Terminated");
                        getActivity().finish();
                    }
                }).show();

            }
        });



        return rootView;

    }
}
