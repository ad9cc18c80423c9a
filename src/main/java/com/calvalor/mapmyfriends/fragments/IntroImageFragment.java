/*
 * Shows one page of the app intro. Its index argument picks a title and a text from two
 * string-array resources that are read in parallel. Build it through create so the index is stored
 * in the arguments.
 */
package com.calvalor.mapmyfriends.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvalor.mapmyfriends.R;

/**
 * Fragment for showing intro images in app intro.
 */
public class IntroImageFragment extends Fragment {
    public static final String INDEX_ARG = "INDEX_ARG";

    public static IntroImageFragment create(int index) {
        IntroImageFragment fragment = new IntroImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX_ARG, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    public IntroImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The index must be valid in both intro_titles and intro_text, and the two arrays must
        // list their entries in the same order. An index outside either array throws
        // ArrayIndexOutOfBoundsException.
        int index = getArguments().getInt(INDEX_ARG);
        View view = inflater.inflate(R.layout.fragment_intro_image, container, false);
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        TextView textTv = (TextView) view.findViewById(R.id.text_tv);
        String[] introTitles = getResources().getStringArray(R.array.intro_titles);
        titleTv.setText(introTitles[index]);
        String[] introText = getResources().getStringArray(R.array.intro_text);
        textTv.setText(introText[index]);
        return view;
    }
}
