/*
 * Shows a slideshow of image URLs one slide at a time, with left and right buttons and a one-based
 * "current/total" label. The list starts with the URL passed to newInstance. Each later update
 * either jumps to a URL already in the list or appends it and shows it. The click listener, init
 * and update all share dataList and position, and each refreshes the image and the label together
 * after moving position.
 */
package com.alritia.control.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.oss.views.UploadSingleView;
import com.alritia.R;
import com.alritia.control.BaseFragment;
import com.alritia.entity.LiveEggData;

import java.util.ArrayList;
import java.util.List;

public class PPTFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the first slide URL and init reads it back.
     */
    private static final String URL = "url";
    @FindViewById(id = R.id.photo)
    private UploadSingleView photoUSV;
    @FindViewById(id = R.id.left)
    private ImageButton leftIBtn;
    @FindViewById(id = R.id.right)
    private ImageButton rightIBtn;
    @FindViewById(id = R.id.ppt_position)
    private TextView pptPositionTV;
    /**
     * Zero-based index into dataList of the slide on screen; the label adds one, so index 2 of 5
     * shows "3/5".
     */
    private int position;
    /**
     * Grows only by appending in init and update, so earlier indexes keep pointing at the same
     * URL.
     */
    private List<String> dataList = new ArrayList<>();
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    // Left does nothing at the first slide, so position never goes below 0.
                    if (position > 0) {
                        position--;
                        photoUSV.setImageData(dataList.get(position));
                        pptPositionTV.setText((position + 1) + "/" + dataList.size());
                    }
                    break;
                case R.id.right:
                    // Right does nothing at the last slide; with 3 URLs position can reach 2 but
                    // not 3.
                    if (position < dataList.size() - 1) {
                        position += + 1;
                        photoUSV.setImageData(dataList.get(position));
                        pptPositionTV.setText((position + 1) + "/" + dataList.size());
                    }
                    break;
            }
        }
    };

    /**
     * The URL travels in the argument bundle, so it is available again if the system re-creates
     * the fragment.
     */
    public static PPTFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        PPTFragment fragment = new PPTFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The FindViewById fields are used by init, so init has to run after setContentView.
        View view = setContentView(inflater, R.layout.fragment_ppt, container);
        init();
        return view;
    }

    private void init() {
        Bundle bundle = getArguments();
        // The argument URL is added only while the list is empty, so a re-created view keeps the
        // accumulated list and position and does not add the first URL again.
        if (dataList.isEmpty()) {
            dataList.add(bundle.getString(URL));
            position = dataList.size() - 1;
        }
        photoUSV.setImageData(dataList.get(position));
        leftIBtn.setOnClickListener(listener);
        rightIBtn.setOnClickListener(listener);
        pptPositionTV.setText((position + 1) + "/" + dataList.size());
    }

    public void update(LiveEggData.DataBean data) {
        // A URL already in the list moves back to its slide instead of being added twice.
        for (int i = 0; i < dataList.size(); i++) {
            if (data.getPptUrl().equals(dataList.get(i))) {
                position = i;
                photoUSV.setImageData(dataList.get(position));
                pptPositionTV.setText((position + 1) + "/" + dataList.size());
                return;
            }
        }
        // An unseen URL is appended and shown as the last slide; a list of 2 becomes 3 and the
        // label reads "3/3".
        dataList.add(data.getPptUrl());
        position = dataList.size() - 1;
        photoUSV.setImageData(dataList.get(position));
        pptPositionTV.setText((position + 1) + "/" + dataList.size());
    }
}
