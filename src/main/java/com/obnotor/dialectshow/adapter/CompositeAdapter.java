/*
 * Shows a list of message entries, each with the sender's head, name, relative time and content.
 * The type given at construction decides where a tap on a row leads. Type 4 opens
 * PostDetailActivity for the message's object, and any other type opens VideoDetailActivity.
 * Before that, types 1, 2 and 3 each log a play_video event with their own label to both
 * MobclickAgent and StatService. Taps on the head and name open the sender's user space.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.CompositeItem;
import com.obnotor.dialectshow.ui.PostDetailActivity;
import com.obnotor.dialectshow.ui.VideoDetailActivity;
import com.obnotor.dialectshow.util.DateDistance;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

/**
 * 综合消息适配器
 *
 */
public class CompositeAdapter extends MyBaseAdapter<CompositeItem> {

	private Context mContext;
    /**
     * Fixed for the adapter's lifetime and read only in the row click handler.
     */
    private int type;

	public CompositeAdapter(Context context, int type) {
        super(context);
		this.mContext = context;
        this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderHelper viewHolder;  
        if (convertView == null) {  
            // Inflating against parent without attaching it gives the row the parent's layout
            // params, and the list attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.composite_item_view, parent, false);  
            viewHolder = new ViewHolderHelper(convertView);  
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolderHelper) convertView.getTag();  
        }  
        final CompositeItem item = getItem(position);

        ImageView userHead = viewHolder.getView(ImageView.class, R.id.userHead);
		// A new options object is built on every call. The small default head is shown while
		// loading, on failure and for an empty URI, and resetViewBeforeLoading clears a recycled
		// head first.
		ImageLoader.getInstance().displayImage(item.getUser_head(), userHead,
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisc(true).resetViewBeforeLoading(true)
                        .showStubImage(R.drawable.default_all_head_small)
                         .showImageOnFail(R.drawable.default_all_head_small)
                .showImageForEmptyUri(R.drawable.default_all_head_small)
                        .build());

        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goUserSpace(mContext, item.getUser_id());
            }
        });

		if(!TextUtil.isEmpty(item.getDate())){
			// The date gets ":00" appended before DateDistance reads it. An empty date clears the
			// time text.
			viewHolder.getView(TextView.class, R.id.time).setText(DateDistance.getSimpleDistanceTime(mContext, item.getDate()+":00"));
		} else {
			viewHolder.getView(TextView.class, R.id.time).setText("");
		}

		viewHolder.getView(TextView.class, R.id.username).setText(item.getUser_name());
        viewHolder.getView(TextView.class, R.id.username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goUserSpace(mContext, item.getUser_id());
            }
        });
        viewHolder.getView(TextView.class, R.id.content).setText(item.getContent());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // 4：打开帖子详情；其余打开视频详情
                if(type == 4){
                    Intent intent = new Intent(mContext,PostDetailActivity.class);
                    intent.putExtra("postid",item.getObject_id());
                    intent.putExtra("postuserid",item.getObject_user_id());
                    mContext.startActivity(intent);
                }else{
                    // For a type other than 1, 2, 3 or 4, prop stays empty and no MobclickAgent
                    // event is logged, but StatService still receives the event.
                    Properties prop = new Properties();
                    if (type == 1) {
                        MobclickAgent.onEvent(mContext,"play_video","消息-喜欢");
                        prop.setProperty("name","消息-喜欢");
                    }
                    if (type == 2) {
                        MobclickAgent.onEvent(mContext,"play_video","消息-评论");
                        prop.setProperty("name","消息-评论");
                    }
                    if (type == 3) {
                        MobclickAgent.onEvent(mContext,"play_video","消息-转发");
                        prop.setProperty("name","消息-转发");
                    }
                    StatService.trackCustomKVEvent(mContext, "play_video", prop);
                    // The extras filmId and filmUserId carry the message's object id and object
                    // user id.
                    Intent intent = new Intent(mContext,VideoDetailActivity.class);
                    intent.putExtra("filmId",item.getObject_id());
                    intent.putExtra("filmUserId",item.getObject_user_id());
                    mContext.startActivity(intent);
                }
			}
		});
		return convertView;
	}

}
