// Stand-in for the emoji library's FaceFragment (com.tb.emoji is not served by any registry): a grid
// of emojis and a delete key, built in code, that calls the host activity back.
package com.tb.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class FaceFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String[] EMOJIS = {"😀", "😢", "😡", "😴", "😍", "😎"};

    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);

        void onEmojiDelete();
    }

    private OnEmojiClickListener listener;

    public static FaceFragment Instance() {
        return new FaceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnEmojiClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> keys = new ArrayList<String>();
        for (String emoji : EMOJIS) {
            keys.add(emoji);
        }
        keys.add("删除");
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(EMOJIS.length + 1);
        gridView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, keys));
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < EMOJIS.length) {
            listener.onEmojiClick(new Emoji(position, EMOJIS[position]));
        } else {
            listener.onEmojiDelete();
        }
    }
}
