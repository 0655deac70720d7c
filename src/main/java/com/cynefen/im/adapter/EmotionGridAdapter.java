/*
 * Feeds one page of emoticons to a GridView, showing each as an image from its resource id; the
 * item id is simply the position.
 */
package com.cynefen.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynefen.im.R;
import com.cynefen.im.model.Emoticon;

import java.util.List;

/**
 * 表情  GridView  adapter
 */
public class EmotionGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Kept by reference; the count and the items are read from it on every call.
     */
    private List<Emoticon> emotions;

    public EmotionGridAdapter(LayoutInflater inflater, List<Emoticon> list) {
        this.inflater = inflater;
        this.emotions = list;
    }

    @Override
    public int getCount() {
        return emotions.size();
    }

    public Emoticon itemAt(int position) {
        return emotions.get(position);
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid passes one and inflates only otherwise; either way
        // the image is reset for the current position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.im_emotion_child_item, parent, false);
        }
        Emoticon emoticon = itemAt(position);
        ImageView ivEmotion = convertView.findViewById(R.id.emotion_item_iv);
        ivEmotion.setImageResource(emoticon.getResId());
        return convertView;
    }
}
