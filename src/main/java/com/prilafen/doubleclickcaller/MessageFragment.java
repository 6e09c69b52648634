/*
 * Shows a message with optional details, speaks the message aloud and can ask the host activity to
 * remove it after a delay. newInstance packs the arguments, and onAttach binds the host as the
 * removal listener. onCreateView fills the text and picks fonts. For a fixed set of device
 * languages it speaks at once through the SpeechKit vocalizer; for all others it creates an
 * Android TextToSpeech engine that speaks later in onInit. onResume schedules the removal
 * runnable, and onPause cancels it and stops speech. The SpeechKit objects are static, so all
 * instances share them until onDestroy releases them.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nuance.nmdp.speechkit.Prompt;
import com.nuance.nmdp.speechkit.Recognizer;
import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.SpeechKit;
import com.nuance.nmdp.speechkit.Vocalizer;
import com.prilafen.vocaller.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class MessageFragment extends Fragment implements TextToSpeech.OnInitListener {



    /**
     * Host activity cast in onAttach; the removal runnable calls it, so the fragment must be
     * attached before that runnable fires.
     */
    private OnMessageFragmentListner mCallBack;
    /**
     * Bound to the looper of the thread that builds the fragment. onPause clears every callback on
     * it, so a pause before the delay ends cancels removal, and the next onResume schedules a
     * fresh full interval.
     */
    private Handler handler = new Handler();
    /**
     * Set in onCreateView and read later by onInit, which runs asynchronously after the engine
     * starts.
     */
    String textToSpeak = null;
    /**
     * Stays null for languages routed to the vocalizer or after a failed init, which is why each
     * stop/shutdown is guarded.
     */
    private TextToSpeech tts = null;
    /**
     * Captured once at construction; onCreateView uses it to choose between the vocalizer and
     * TextToSpeech.
     */
    String localLanguage = Locale.getDefault().getLanguage();



    /**
     * In milliseconds: 5 * 1000 = 5000 ms before the removal runnable runs.
     */
    public static final int MESSAGE_REMOVE_INTERVAL = 5 * 1000;


    interface OnMessageFragmentListner{
        void onMessageShouldRemoved();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            // A host that does not implement the interface fails here with a message naming the
            // activity, instead of failing later when removal fires.
            mCallBack = (OnMessageFragmentListner) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMessageFragmentListner");
        }
    }

    /**
     * Values go into the arguments bundle so they survive fragment recreation; details is left out
     * when null, so getString returns null for it in onCreateView.
     */
    public static MessageFragment newInstance(String messageString, String details, boolean isSelfRemoved, boolean shouldRecord){
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("message", messageString);
        args.putBoolean("selfRemove",isSelfRemoved);
        args.putBoolean("record",shouldRecord);
        if(details != null){
            args.putString("details", details);
        }

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String message = getArguments().getString("message");
        String details = getArguments().getString("details");

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_message, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.message_text);
        textView.setText(message);

        // Kept in a field because TextToSpeech speaks only after its asynchronous init completes.
        textToSpeak = message;

        // Without details the detail text view keeps its layout content.
        if(details != null){
            TextView detailsTextView = (TextView)  rootView.findViewById(R.id.detail_message_text);
            detailsTextView.setText(details);
        }

        Typeface boldFont;
        Typeface regFont;

        // Hebrew gets the Alef fonts; every other language gets the Exo 2 pair.
        if(Locale.getDefault().getLanguage().equals("iw")){
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_bold.ttf"); // font for hebrew
            regFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_regular.ttf"); // font for hebrew
        }else{
            regFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-Regular.otf");
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-SemiBold.otf");
        }


        SettingsFragment.setFont(rootView, regFont, boldFont);


        //languages not supported by android text to speech are spoken by the Nuance vocalizer
        if(localLanguage.equals("ar") || localLanguage.equals("iw") || localLanguage.equals("el") || localLanguage.equals("ro") || localLanguage.equals("ca") ||  localLanguage.equals("sk") || localLanguage.equals("da") || localLanguage.equals("fi") ||  localLanguage.equals("cs")){

            // Speaks immediately through the shared vocalizer and shows the logo only on this
            // path.
            textToSpeach(textToSpeak);

            ImageView  nuanceLogo = (ImageView)  rootView.findViewById(R.id.nuance_logo);
            nuanceLogo.setVisibility(View.VISIBLE);

        }else{
            // The engine starts asynchronously with this fragment as listener; nothing is spoken
            // until onInit reports the result.
            tts = new TextToSpeech(getActivity(), this);
        }

        return rootView;
    }

    @Override
    public void onResume() {

        boolean shoudSelfRemove = getArguments().getBoolean("selfRemove");

        if(shoudSelfRemove){
            // Posts the removal only when the fragment was created with selfRemove set.
            handler.postDelayed(runnable, MESSAGE_REMOVE_INTERVAL);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // A null token removes every pending callback, including the removal runnable.
        handler.removeCallbacksAndMessages(null);

        // After shutdown this engine cannot speak again, and onResume does not create a new one.
        if(tts != null){
            tts.stop();
            tts.shutdown();
        }

        if( _recognizer != null ){
            _recognizer.cancel();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The statics are nulled so the next textToSpeach call builds a fresh SpeechKit and
        // vocalizer.
        if (null != _recognizer) {
            _recognizer.cancel();
            _recognizer = null;
        }

        if (_vocalizer != null) {
            _vocalizer.cancel();
            _vocalizer = null;
        }

        if (_speechKit != null) {
            _speechKit.release();
            _speechKit = null;
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            String language = Locale.getDefault().getLanguage() ;


            // Only a LANG_AVAILABLE result leads to speech; any other result shows the
            // unsupported-language toast.
            if (tts.isLanguageAvailable(new Locale(language)) == TextToSpeech.LANG_AVAILABLE) {

                // Both values are below the normal 1.0, giving slightly slower and lower speech.
                tts.setSpeechRate(0.8f);
                tts.setPitch(0.9f);
                tts.setLanguage(new Locale(language));

                HashMap<String, String> params = new HashMap();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");

                // Before API 21 only the HashMap-parameter speak overload exists; from 21 on, the
                // Bundle overload takes the utterance id as a separate argument.
                if( android.os.Build.VERSION.SDK_INT  < Build.VERSION_CODES.LOLLIPOP){
                    tts.speak(textToSpeak,TextToSpeech.QUEUE_FLUSH, params);

                }else{
                    // The fragment's hash code as text serves as the utterance id; for example, a
                    // hash of 12345 gives "12345".
                    String utteranceId=hashCode() + "";
                    tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, utteranceId);

                }

            } else {



                Toast.makeText(getActivity(), getString(R.string.langauge_not_supported), Toast.LENGTH_SHORT).show();
            }

        } else {


            // Cleared so that onPause and the removal runnable skip stop and shutdown on an engine
            // that never started.
            tts = null;

            Toast.makeText(getActivity(), "Failed to initialize TTS engine.", Toast.LENGTH_SHORT).show();
        }


    }






//Nuance related texttospeak code here :

    public static final String SpeechKitAppId = "YOUR_SPEECHKIT_APP_ID";
    public static final byte[] SpeechKitApplicationKey = { /* YOUR_SPEECHKIT_APPLICATION_KEY */ };


    /**
     * Static, so every MessageFragment shares one SpeechKit session, recognizer and vocalizer
     * until onDestroy releases them.
     */
    public static SpeechKit _speechKit = null;
    public static Recognizer _recognizer = null;
    public static Vocalizer _vocalizer = null;


    /**
     * Creates and connects SpeechKit on first use and sets a beep as the default recognizer
     * prompt. It then creates the vocalizer once and speaks the given text. Any exception from
     * speaking is swallowed, so speech failures are silent.
     */
    public void textToSpeach(String text) {

        if (_speechKit == null) {
            _speechKit = SpeechKit.initialize(getActivity().getApplicationContext(), SpeechKitAppId, "ayq.nmdp.nuancemobility.net", 443, false, SpeechKitApplicationKey);
            _speechKit.connect();

            Prompt beep = _speechKit.defineAudioPrompt(R.raw.beep_new);
            _speechKit.setDefaultRecognizerPrompts(beep, null, null, null);
        }

        if (_vocalizer == null) {
            // The position of localLanguage in langauge_short_code selects the entry at the same
            // position in language_code, so the two arrays must list languages in the same order.
            int index = Arrays.asList(getResources().getStringArray(R.array.langauge_short_code)).indexOf(localLanguage);
            String language = getResources().getStringArray(R.array.language_code)[index];
            // Built only while _vocalizer is null, so its language stays the first one used until
            // onDestroy clears it.
            _vocalizer = _speechKit.createVocalizerWithLanguage(language, new Vocalizer.Listener() {
                @Override
                public void onSpeakingBegin(Vocalizer vocalizer, String s, Object o) {
                }

                @Override
                public void onSpeakingDone(Vocalizer vocalizer, String s, SpeechError speechError, Object o) {
                }
            }, new Handler());
        }

        try {
            // Cancelling first lets new text replace anything still being spoken.
            _vocalizer.cancel();
            _vocalizer.speakString(text, getActivity().getApplicationContext());
        }catch (Exception e){
        }
    }




    /**
     * Stops speech before telling the host to remove the fragment, so audio does not outlive the
     * message.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if(tts != null){
                tts.stop();
                tts.shutdown();
            }


            mCallBack.onMessageShouldRemoved();

        }
    };

}
