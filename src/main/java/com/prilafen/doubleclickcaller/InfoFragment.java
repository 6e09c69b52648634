/*
 * Shows the app's help screen, with a close button and a share button. Close reports to the host
 * through OnInfoFragmentClicked. Share opens a chooser for a plain-text ACTION_SEND carrying the
 * share_text string.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilafen.vocaller.R;

/**
 * Tells how the app is used. Sharing the app returns through MainActivity.onActivityResult with
 * request code 1234, which shows this screen again.
 */
public class InfoFragment extends Fragment {

    public interface OnInfoFragmentClicked {
        void onCloseInfoPressed();
    }

    /**
     * Set in onAttach, which throws if the host does not implement the interface.
     */
    private OnInfoFragmentClicked mCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallBack = (OnInfoFragmentClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInfoFragmentClicked");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_info, container, false);
        SettingsFragment.setFont(rootView, getActivity());

        rootView.findViewById(R.id.close_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBack.onCloseInfoPressed();
            }
        });
        rootView.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                // This is started from the activity rather than the fragment, so the result
                // arrives in the activity's onActivityResult with code 1234 unchanged. A
                // fragment's own startActivityForResult would route the result to the fragment
                // instead.
                getActivity().startActivityForResult(Intent.createChooser(share, getString(R.string.share)), 1234);
            }
        });
        return rootView;
    }
}
