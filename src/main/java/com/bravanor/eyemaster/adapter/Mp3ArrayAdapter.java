/*
 * Renders music-list rows from WIKIMolde.WIKI entries. Each row shows the entry's title and a
 * drawable whose resource name comes from the entry's getImgRes value.
 */
package com.bravanor.eyemaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.modle.WIKIMolde;
import com.bravanor.eyemaster.utils.Tools;

import java.util.List;

public class Mp3ArrayAdapter extends ArrayAdapter<WIKIMolde.WIKI> {
    private LayoutInflater inflater;
    private Context context;
    private List<WIKIMolde.WIKI> mp3Data;

    public Mp3ArrayAdapter(Context context, List<WIKIMolde.WIKI> objects) {
        // -1 is passed as the layout id because getView is overridden and inflates its own row
        // layout.
        super(context, -1, objects);
        inflater = LayoutInflater.from(context);
        mp3Data = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the child views are looked up again on every
        // call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_popu_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.id_music_list_tv);
        tv.setText(mp3Data.get(position)
                .getTitle());
        ImageView iv = (ImageView) convertView.findViewById(R.id.id_music_list_iv);
        // getImgRes gives a resource name, which is resolved at runtime to a drawable id.
        iv.setImageResource(Tools.getResId(context, "drawable", mp3Data.get(position).getImgRes()));
        return convertView;
    }
}
