/*
 * Inflates a banner layout and shows the image resource found at its position in the id list. Only
 * the page at position 2 reveals an extra button. Tapping that button starts VerificationActivity
 * and finishes the host activity.
 */
package com.velrino.hz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hz.velrino.VerificationActivity;

import java.util.ArrayList;

/**
 * One banner page showing imgId.get(position). Both values from its constructor are kept in its
 * arguments, so the system can recreate it.
 */
public class BlankFragment extends Fragment implements View.OnClickListener{

    private ArrayList<Integer> imgId;
    private int position;
    private String reSize = "?x-oss-process=image/resize,h_1000,w_1000";

    /**
     * Fragments must have a public no-argument constructor so the system can recreate them. The
     * values are then read back from the saved arguments.
     */
    public BlankFragment() {
    }

    public BlankFragment(ArrayList<Integer> imgId, int position) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("imgId", imgId);
        args.putInt("position", position);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The values are read here rather than kept from the constructor, so they are still there
        // when the no-argument constructor was used. imgId.get(position) throws if the position is
        // past the end of the list.
        imgId = getArguments().getIntegerArrayList("imgId");
        position = getArguments().getInt("position");
        View layout = inflater.inflate(R.layout.fragment_blank, container, false);
        ImageView img = (ImageView) layout.findViewById(R.id.img_banner);
        ImageView imgbtn = (ImageView) layout.findViewById(R.id.ime_btn);
        img.setImageResource(imgId.get(position));
        // Other positions leave the button as the layout declares it, with no click listener.
        if (position == 2) {
            imgbtn.setVisibility(View.VISIBLE);
            imgbtn.setOnClickListener(this);
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), VerificationActivity.class);
        switch (v.getId()) {
            case R.id.ime_btn:
                startActivity(intent);
                // Finishing the host activity after the launch means going back from the
                // verification screen does not return to the banners.
                getActivity().finish();
                break;
        }
    }
}
