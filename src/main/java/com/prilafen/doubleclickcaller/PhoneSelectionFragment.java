/*
 * Lists the phone numbers of one contact under a header showing the contact's name and, if given,
 * photo. newInstance packs a map from number to display text, plus the name and photo URI string.
 * onCreateView builds the header and then feeds one row per map entry into a SimpleAdapter. Its
 * getView override hides the row image, right-aligns both texts and applies the fonts before the
 * base class binds the text. A tap reads the number from the tapped row and hands it, with the
 * contact name, to the host activity.
 */
package com.prilafen.doubleclickcaller;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prilafen.vocaller.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class PhoneSelectionFragment extends ListFragment {

    interface OnPhoneSelectionFragmentListner{
        void onPhoneSelected(String phoneString, String name);
    }

    /**
     * Host activity cast in onAttach; onListItemClick reports the selection through it.
     */
    OnPhoneSelectionFragmentListner mCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            // A host that does not implement the interface fails immediately with a message naming
            // the activity.
            mCallBack = (OnPhoneSelectionFragmentListner) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPhoneSelectionFragmentListner");
        }
    }

    public PhoneSelectionFragment() {
        // Required empty public constructor
    }


    /**
     * Map keys are phone numbers and values are the text shown in each row's name field. The image
     * string is stored with putSerializable but read with getString, which still works because a
     * String is Serializable.
     */
    public static PhoneSelectionFragment newInstance(HashMap<String, String> phones, String name, String imageString){
        PhoneSelectionFragment fragment = new PhoneSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("phones", phones);
        args.putString("name",name);
        args.putSerializable("image",imageString);

        fragment.setArguments(args);


        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_phone_selection, container, false);

        Typeface boldFont, regFont;

        // Hebrew uses the Alef fonts; other languages use Exo 2.
        if(Locale.getDefault().getLanguage().equals("iw")){
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_bold.ttf"); // font for hebrew
            regFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/alef_regular.ttf"); // font for hebrew
        }else{
            regFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-Regular.otf");
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo2.0-SemiBold.otf");
        }


        SettingsFragment.setFont(rootView,regFont,boldFont);

        TextView nameTextView = (TextView) rootView.findViewById(R.id.contact_name);
        nameTextView.setText(getArguments().getString("name"));

        String imageString = getArguments().getString("image");

        // With no image string, the photo view keeps its layout default.
        if(imageString!= null){
            //set photo
            ImageView contactImageView = (ImageView) rootView.findViewById(R.id.conact_photo);

            Uri imageUri = Uri.parse(imageString);

            try {
                // Loads the full bitmap from the content resolver and passes it to ImageHelper
                // with 50; a load failure only prints the stack trace and leaves the default
                // image.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                bitmap =  ImageHelper.getRoundedCornerBitmap(bitmap,50);
                contactImageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        int[] ids = {R.id.contact_cell_name,R.id.contact_cell_phone};
        String[] keys = {"name","phone"};

        HashMap<String, String> phones = (HashMap<String, String>) getArguments().getSerializable("phones");

        ArrayList<HashMap<String,String>> data = new ArrayList<>();

        // Rows follow HashMap key order, not the order in which numbers were added.
        Set<String> phoneNumbers = phones.keySet();

        for(String key : phoneNumbers){

            HashMap<String, String> entry = new HashMap<>();
            entry.put("phone",key);
            entry.put("name",phones.get(key));
            data.add(entry);

        }

        final Typeface boldTypeface = boldFont;
        final Typeface regTypeface = regFont;

        // The adapter maps "name" and "phone" from each entry to the two cell text views; getView
        // prepares the row view and then lets the base class fill it.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(),data,R.layout.contact_cell,keys,ids){
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    // Uses the enclosing method's inflater when no recycled row is available.
                    v = inflater.inflate(R.layout.contact_cell, null);
                }


                TextView nameTv = (TextView) v.findViewById(R.id.contact_cell_name);
                TextView phoneTv = (TextView) v.findViewById(R.id.contact_cell_phone);
                ImageView imageView = (ImageView) v.findViewById(R.id.contact_table_image);

                // Hides the row image on every call, including recycled rows.
                imageView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameTv.getLayoutParams();


                // Adding the same rule again just sets it again, so recycled rows stay
                // right-aligned.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                nameTv.setLayoutParams(lp);


                lp = (RelativeLayout.LayoutParams) phoneTv.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                phoneTv.setLayoutParams(lp);

                nameTv.setTypeface(boldTypeface);
                phoneTv.setTypeface(regTypeface);

                // Passing a non-null view makes the base class reuse it and bind the row's name
                // and phone into it.
                return super.getView(pos, v, parent);
            }
        };


        setListAdapter(adapter);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        if(v == null){
            v = getActivity().getLayoutInflater().inflate(R.layout.contact_cell, null);
        }
        TextView phoneTextView = (TextView) v.findViewById(R.id.contact_cell_phone) ;
        // The number comes from the tapped row's displayed text, trimmed of surrounding spaces.
        String phone = phoneTextView.getText().toString().trim();
        // Every row reports the single contact name from the arguments.
        String name = getArguments().getString("name").trim();
        mCallBack.onPhoneSelected(phone,name);
        super.onListItemClick(l, v, position, id);
    }
}
