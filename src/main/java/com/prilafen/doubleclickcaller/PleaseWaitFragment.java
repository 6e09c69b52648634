/*
 * Shows a progress bar that fills over a given wait time. A Timer ticks every 100 ms and posts
 * each tick to a Handler that advances the bar. When the fragment resumes after progress has
 * already started, it hides the bar and instead cycles animated dot text every 400 ms. onPause
 * cancels both timers. If the bar was still short of full, onPause also clears
 * MainActivity.recordHandler and removes the fragment.
 */
package com.prilafen.doubleclickcaller;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilafen.vocaller.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PleaseWaitFragment extends Fragment {


    /**
     * Wait time in milliseconds, used as the bar's maximum because each 100 ms tick adds 100 to
     * progress.
     */
    int waitTime;
    ProgressBar progressBar;
    /**
     * Zero only before the first tick, which is how onResume tells a first start from a return
     * after pausing.
     */
    int progress = 0;
    Timer timer;

    TextView textView;

    Timer pleaseWaitTimer;
    int pleaseWaitProgress = 0;
    /**
     * Tick period in ms for the progress timer; 400 ms is the dot-animation period.
     */
    final int TIME_INTERVAL = 100;
    final int PLEASE_WAIT_TIME_INTERVAL = 400;

    public static PleaseWaitFragment newInstance(int waitTime){
        PleaseWaitFragment pleaseWaitFragment = new PleaseWaitFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("amount", waitTime);

        pleaseWaitFragment.setArguments(bundle);

        return pleaseWaitFragment;
    }


    @Override
    public void onResume() {
        // A first resume starts filling the bar; any later resume shows the dots instead.
        if(progress == 0){
            startTimer();
        }else{
            startPleaseWaitTimer();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
       if(timer != null){

           // Pausing before the bar is full drops pending recordHandler work and removes this
           // fragment.
           if(progressBar.getProgress() != progressBar.getMax()){
               MainActivity.recordHandler.removeCallbacksAndMessages(null);
               getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
           }

            // cancel stops further ticks and purge drops the cancelled tasks from the timer's
            // queue.
            timer.cancel();
            timer.purge();
        }

        if(pleaseWaitTimer != null){
            pleaseWaitTimer.cancel();
            pleaseWaitTimer.purge();
        }
        super.onPause();
    }

    public PleaseWaitFragment() {
        // Required empty public constructor
    }




    private void startTimer() {
        progress = 0;

        timer = new Timer();
        // With an initial delay of 0, the first tick runs at once, so progress becomes 100
        // immediately.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // The Timer runs on its own thread, so each tick is handed to a Handler to touch
                // the views.
                timerHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, TIME_INTERVAL);
    }


    private void startPleaseWaitTimer() {
        // Hides the bar and left- or right-aligns the text, with right alignment for iw, ar and
        // ja.
        progressBar.setVisibility(View.GONE);

        if(Locale.getDefault().getLanguage().equals("iw") || Locale.getDefault().getLanguage().equals("ar") || Locale.getDefault().getLanguage().equals("ja")){
            textView.setGravity(Gravity.RIGHT);

        }else{
            textView.setGravity(Gravity.LEFT);
        }

        pleaseWaitProgress = 0;
        pleaseWaitTimer = new Timer();
        pleaseWaitTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                pleaseWaitTimerHandler.obtainMessage(1).sendToTarget();
            }
        }, 0, PLEASE_WAIT_TIME_INTERVAL);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

       ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.please_wait_fragment, container, false);

        // Read into a field because startTimer and the handlers use it after creation.
        waitTime = getArguments().getInt("amount");

        progressBar = (ProgressBar) rootView.findViewById(R.id.wait_recording_progress);
        progressBar.setMax(waitTime);

        textView = (TextView) rootView.findViewById(R.id.please_wait);

        Typeface boldFont;

        if(Locale.getDefault().getLanguage().equals("iw")){
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_bold.ttf");
        }else{
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-SemiBold.otf");
        }

        textView.setTypeface(boldFont);

        // Only iw and ar are right-aligned here; the dots phase also right-aligns ja.
        if(Locale.getDefault().getLanguage().equals("iw") || Locale.getDefault().getLanguage().equals("ar")){
            textView.setGravity(Gravity.RIGHT);

        }

        return  rootView;
    }



    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Each
     * tick shows one, two, three or no dots, driven by pleaseWaitProgress. Exceptions are
     * swallowed, so a tick that arrives after the views are gone does nothing.
     */
    public Handler pleaseWaitTimerHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            try{

                switch(pleaseWaitProgress){
                    case 0:
                        textView.setText(R.string.wait_loading_one_dots);
                        break;
                    case 1:
                        textView.setText(R.string.wait_loading_two_dots);
                        break;

                    case 2:
                        textView.setText(R.string.wait_loading_three_dots);
                        break;

                    case 3:
                        textView.setText(R.string.wait_loading_no_dots);
                        break;

                }


                pleaseWaitProgress ++;

                // Wraps the counter to give the cycle 0, 1, 2, 3, 0.
                if(pleaseWaitProgress == 4){
                    pleaseWaitProgress = 0;
                }

            }catch (Exception e){}
        }

    };


    public Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            try{

                // Adds one interval per tick. Example: with waitTime 1000, the tenth tick makes
                // progress 1000 and the bar is full.
                progress += TIME_INTERVAL;
                progressBar.setProgress(progress);


            }catch (Exception e){}
        }

    };

}
