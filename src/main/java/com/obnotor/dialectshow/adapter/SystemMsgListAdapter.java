/*
 * Shows system messages in composite_item_view rows, reusing recycled views through a
 * ViewHolderHelper in the row's tag. Every row gets the same notice icon, the message title or a
 * fallback string, the content, and a time text from DateDistance.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.SystemMsgItem;
import com.obnotor.dialectshow.util.DateDistance;
import com.obnotor.dialectshow.util.TextUtil;

/**
 * 系统通知适配器: one row per system message (title, content, time) in the composite row layout.
 */
public class SystemMsgListAdapter extends MyBaseAdapter<SystemMsgItem> {

    public SystemMsgListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.composite_item_view, parent, false);
            viewHolder = new ViewHolderHelper(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderHelper) convertView.getTag();
        }
        SystemMsgItem item = getItem(position);
        viewHolder.getView(ImageView.class, R.id.userHead).setImageResource(R.drawable.letter_icon_notice);
        // An empty title falls back to the widgets_system_msg string, so that text fills the name
        // slot instead.
        viewHolder.getView(TextView.class, R.id.username).setText(
                TextUtil.isEmpty(item.getTitle()) ? mContext.getString(R.string.widgets_system_msg) : item.getTitle());
        viewHolder.getView(TextView.class, R.id.content).setText(item.getContent());
        // Computed again on each bind from the item's date string, not stored with the item.
        viewHolder.getView(TextView.class, R.id.time).setText(DateDistance.getSimpleDistanceTime(mContext, item.getDate()));
        return convertView;
    }
}
