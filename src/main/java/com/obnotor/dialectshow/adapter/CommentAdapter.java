/*
 * Shows a list of comments, or a single placeholder row when there are none. updateListView
 * decides emptiness before handing the data to the base adapter, getCount adds one row for the
 * placeholder, and getView returns the no_data layout for that row. A real row shows the author's
 * head, name, relative time and text, with any quoted reply appended to the text. Head and name
 * open the author's space only while the application holds a user, and a tap on the row goes to
 * the optional OnItemClickListener.
 */
package com.obnotor.dialectshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.CommentItem;
import com.obnotor.dialectshow.util.DateUtils;
import com.obnotor.dialectshow.util.ImageOpiton;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.util.TextColorUtil;
import com.obnotor.dialectshow.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class CommentAdapter extends MyBaseAdapter<CommentItem> {

    private final DisplayImageOptions imageOptions = ImageOpiton
            .getUserHead_26();

    private OnItemClickListener onItemClickListener;
    /**
     * 0：没有任何内容时显示"暂无数据"； 1：没有任何评论时显示"暂无评论"；
     */
    private int noDataType;
    /**
     * Set only in updateListView, and read by both getCount and getView.
     */
    private boolean isEmpty;
    private DialectShowApplication mDialectShowApplication;

    public CommentAdapter(Context context, int type) {
        super(context);
        this.noDataType = type;
        // Casts mContext to Activity, so the adapter must be built with an Activity context or
        // this line throws ClassCastException.
        mDialectShowApplication = (DialectShowApplication) ((Activity)mContext).getApplication();
    }

    @Override
    public void updateListView(List<CommentItem> list) {
        // Counts the rows already held plus the incoming ones, before the base call changes mList.
        // For example, 0 + 0 gives true, while 0 + 5 or 3 + 0 gives false.
        this.isEmpty = mList.size() + list.size() == 0;
        super.updateListView(list);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if(isEmpty){
            // Adds one row for the placeholder, so an empty list reports 1 instead of 0.
            count = count + 1;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if ((isEmpty) && (noDataType == 0)) {
            // Placeholder views are inflated fresh on every call and never reuse convertView.
            view = inflater.inflate(R.layout.no_data, null);
            return view;
        } else if ((isEmpty)&&(noDataType == 1)) {
            view = inflater.inflate(R.layout.no_data, null);
            TextView text = (TextView) view.findViewById(R.id.no_data_msg);
            text.setText(R.string.video_detail_no_comment);
            return view;
        }
        ViewHolderHelper viewHolder;
        // A recycled placeholder has no userName view, so this check sends it down the inflate
        // branch instead of reading a holder it never had.
        if (convertView != null
                && convertView.findViewById(R.id.userName) != null)
            viewHolder = (ViewHolderHelper) convertView.getTag();
        else {
            convertView = inflater.inflate(R.layout.comment_item, null);
            viewHolder = new ViewHolderHelper(convertView);
            convertView.setTag(viewHolder);
        }

        final CommentItem item = getItem(position);

        ImageLoader.getInstance().displayImage(item.getUser_head(),
                viewHolder.getView(RoundImageView.class, R.id.userHead),
                imageOptions);

        viewHolder.getView(TextView.class, R.id.userName).setText(
                item.getUser_name());
        // user is the static field, read here through the instance. While it is null, head and
        // name get no click listeners from this block.
        if(mDialectShowApplication != null && mDialectShowApplication.user != null) {
            viewHolder.getView(RoundImageView.class, R.id.userHead).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpUtil.goUserSpace(mContext, item.getUser_id());
                        }
                    });
            viewHolder.getView(TextView.class, R.id.userName).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpUtil.goUserSpace(mContext, item.getUser_id());
                        }
                    });
        }
        viewHolder.getView(TextView.class, R.id.time).setText(
                DateUtils.getSimpleDistanceTime(mContext, item.getDate()));

        TextView tv = viewHolder.getView(EmojiconTextView.class, R.id.content);
        if (TextUtils.isEmpty(item.getReply_content())) {
            tv.setText(item.getContent());
        } else {
            // With content 'Nice', reply user 'Li' and reply 'thanks', info becomes
            // 'Nice//@Li:thanks', and the reply part is passed to TextColorUtil with the color
            // #91969f.
            String reply = "//@" + item.getReply_user_name() + ":"
                    + item.getReply_content();
            String info = item.getContent() + reply;
            TextColorUtil.setColorTextView(tv, info, reply, "#91969f");
        }
        // The null check lets rows work before any listener is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(item);
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CommentItem item);
    }
}
