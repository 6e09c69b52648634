/*
 * Turns a flat list of strings, read three at a time, into one row map per contact. It binds those
 * rows to a list through a SimpleAdapter whose image column is drawn by CallFragment.showPhoto. A
 * tap on a row reports that row's phone to the host through OnContactListClicked, and the cancel
 * button reports onCancelTablePressed. The host activity must implement the interface, which
 * onAttach checks.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prilafen.vocaller.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the contacts that matched equally well. A tap reports that row's phone to the host.
 */
public class ContactSelectionListFragment extends ListFragment {

    public interface OnContactListClicked {
        void onContactPressed(String number);

        void onCancelTablePressed();
    }

    private OnContactListClicked mCallBack;
    /**
     * This one list backs both the adapter and onListItemClick, so a list position indexes it
     * directly.
     */
    private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

    /**
     * contacts holds three entries per contact: name, phone, and image URI or "null".
     */
    public static ContactSelectionListFragment newInstance(ArrayList<String> contacts) {
        ContactSelectionListFragment fragment = new ContactSelectionListFragment();
        Bundle args = new Bundle();
        // Kept in the fragment arguments, so onCreateView can rebuild the rows whenever the view
        // is recreated.
        args.putStringArrayList("contacts", contacts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallBack = (OnContactListClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContactListClicked");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_contact_selection, container, false);
        SettingsFragment.setFont(rootView, getActivity());

        ArrayList<String> contacts = getArguments().getStringArrayList("contacts");
        // onCreateView can run more than once on the same instance. Without clearing, every
        // rebuild would append a second copy of each row.
        rows.clear();
        // Only complete groups of three make rows. With 7 strings, rows start at indexes 0 and 3,
        // and the seventh string is ignored. An empty list gives an empty table.
        for (int i = 0; i + 2 < contacts.size(); i += 3) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("name", contacts.get(i));
            row.put("phone", contacts.get(i + 1));
            row.put("image", contacts.get(i + 2));
            rows.add(row);
        }

        String[] keys = {"name", "phone", "image"};
        int[] ids = {R.id.contact_cell_name, R.id.contact_cell_phone, R.id.contact_table_image};
        // SimpleAdapter passes each ImageView target its column's string. The override loads that
        // string as a content URI and rounds it, and leaves the layout image for null or "null".
        setListAdapter(new SimpleAdapter(getActivity(), rows, R.layout.contact_cell, keys, ids) {
            @Override
            public void setViewImage(ImageView v, String value) {
                CallFragment.showPhoto(v, value);
            }
        });

        rootView.findViewById(R.id.cancel_table_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBack.onCancelTablePressed();
            }
        });
        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row map is looked up by position, so the phone reported is the one shown in that
        // row.
        mCallBack.onContactPressed(rows.get(position).get("phone"));
    }
}
