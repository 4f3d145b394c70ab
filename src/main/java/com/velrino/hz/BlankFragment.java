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
 * One banner page showing imgId.get(position). It holds both values from its constructor.
 */
public class BlankFragment extends Fragment implements View.OnClickListener{

    private ArrayList<Integer> imgId;
    private int position;
    private String reSize = "?x-oss-process=image/resize,h_1000,w_1000";

    public BlankFragment(ArrayList<Integer> imgId, int position) {
        this.imgId = imgId;
        this.position = position;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_blank, container, false);
        ImageView img = (ImageView) layout.findViewById(R.id.img_banner);
        ImageView imgbtn = (ImageView) layout.findViewById(R.id.ime_btn);
        img.setImageResource(imgId.get(position));
        // Only the page at position 2 gets the visible, clickable button.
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
                // Finishing the host activity after the launch keeps Back from returning to the
                // banner.
                getActivity().finish();
                break;
        }
    }
}
