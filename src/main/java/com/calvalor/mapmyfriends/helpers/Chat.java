/*
 * Holds the fixed set of text smiley codes and their drawable ids, and gives them in a stable
 * order to the smiley picker. It also turns message text into a Spannable with an image span over
 * each code found. It is a lazily created singleton, and the map is filled once in the
 * constructor.
 */
package com.calvalor.mapmyfriends.helpers;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.calvalor.mapmyfriends.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat smileys: each code typed in a message is drawn as its image.
 */
public class Chat {

    private static Chat instance;

    /**
     * LinkedHashMap keeps insertion order, so index i in getSmileCodes and in getSmilesResourceIds
     * refers to the same smiley.
     */
    private final Map<String, Integer> smiles = new LinkedHashMap<>();

    private Chat() {
        smiles.put(":)", R.drawable.smile_happy);
        smiles.put(":(", R.drawable.smile_sad);
        smiles.put(";)", R.drawable.smile_wink);
        smiles.put(":D", R.drawable.smile_laugh);
        smiles.put(":P", R.drawable.smile_tongue);
        smiles.put(":O", R.drawable.smile_surprised);
        smiles.put("<3", R.drawable.smile_love);
        smiles.put("B)", R.drawable.smile_cool);
    }

    public static Chat getInstance() {
        if (instance == null) instance = new Chat();
        return instance;
    }

    public List<String> getSmileCodes() {
        return new ArrayList<>(smiles.keySet());
    }

    public List<Integer> getSmilesResourceIds() {
        return new ArrayList<>(smiles.values());
    }

    /**
     * Scans the text once per code, from left to right, and covers each match with an image span
     * unless an image span already lies in that range. The search resumes after each match, so
     * matches of one code never overlap; for example, "hi :) :)" gets spans at 3–5 and 6–8.
     */
    public Spannable getSmiledText(Context context, String text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        for (Map.Entry<String, Integer> smile : smiles.entrySet()) {
            String code = smile.getKey();
            int index = text.indexOf(code);
            while (index >= 0) {
                if (spannable.getSpans(index, index + code.length(), ImageSpan.class).length == 0) {
                    spannable.setSpan(new ImageSpan(context, smile.getValue()), index, index + code.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                index = text.indexOf(code, index + code.length());
            }
        }
        return spannable;
    }
}
