/*
 * Binds SourceInfo items to source_list_item rows: the cover through the shared ImageLoader, then
 * the title, use count and video length. Child views are cached by a ViewHolderHelper stored in
 * the row's tag. A tap anywhere on the row passes that row's SourceInfo to the listener given at
 * construction.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.SourceInfo;
import com.obnotor.dialectshow.util.ImageOpiton;

/**
 * Rows of sources (cover, title, dub count, length); a tap goes to the listener.
 */
public class SourceAdapter extends MyBaseAdapter<SourceInfo> {
    private final OnSourceClickListener listener;

    public interface OnSourceClickListener {
        void onSourceClick(SourceInfo source);
    }

    public SourceAdapter(Context context, OnSourceClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper holder;
        if (convertView == null) {
            // Passing the parent with attach false keeps the layout root's params while leaving
            // the attaching to the list.
            convertView = inflater.inflate(R.layout.source_list_item, parent, false);
            holder = new ViewHolderHelper(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHelper) convertView.getTag();
        }
        final SourceInfo source = getItem(position);
        ImageLoader.getInstance().displayImage(source.getImg_url(),
                holder.getView(ImageView.class, R.id.imgSource), ImageOpiton.getMovie_172());
        holder.getView(TextView.class, R.id.title).setText(source.getTitle());
        // A use count of 12 shows as "12 次配音".
        holder.getView(TextView.class, R.id.account).setText(source.getUse_count() + " 次配音");
        holder.getView(TextView.class, R.id.videoTime).setText(source.getVideo_time());
        // Set again on each bind: the listener captures the final source, so a recycled row
        // reports the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSourceClick(source);
            }
        });
        return convertView;
    }
}
