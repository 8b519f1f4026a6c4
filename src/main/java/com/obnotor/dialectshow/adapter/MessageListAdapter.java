package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.MessageItem;
import com.obnotor.dialectshow.ui.CompositeActivity;
import com.obnotor.dialectshow.ui.CooperInviterActivity;
import com.obnotor.dialectshow.util.DateDistance;
import com.obnotor.dialectshow.util.Logger;
import com.obnotor.dialectshow.util.TextUtil;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private List<MessageItem> lists;
	private Context mContext;

	public MessageListAdapter(Context context, List<MessageItem> messageList) {
		this.mContext = context;
		this.lists = messageList;
		Logger.d("lists", lists.size() + "");
	}

	public List<MessageItem> getLists() {
		return lists;
	}

	public void setLists(List<MessageItem> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderHelper holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.message_item_view, parent, false);
			holder = new ViewHolderHelper(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderHelper) convertView.getTag();
		}
		final MessageItem item = lists.get(position);
		ImageView imageView = holder.getView(ImageView.class, R.id.head);
		TextView account = holder.getView(TextView.class, R.id.account);
		TextView nameTextView = holder.getView(TextView.class, R.id.name);
		TextView contentTextView = holder.getView(TextView.class, R.id.content);
		TextView timeTextView = holder.getView(TextView.class, R.id.time);

		if (99 < item.getCount()) {
			account.setBackgroundResource(R.drawable.all_back_morenumber);
			account.setText("99+");
			account.setVisibility(View.VISIBLE);
		} else if (9 < item.getCount()) {
			account.setBackgroundResource(R.drawable.all_back_tensdigit);
			account.setText(item.getCount()+"");
			account.setVisibility(View.VISIBLE);
		} else if (0 < item.getCount()) {
			account.setBackgroundResource(R.drawable.all_back_unitsdigit);
			account.setText(item.getCount() + "");
			account.setVisibility(View.VISIBLE);
		} else {
			account.setVisibility(View.GONE);
		}

		if(!TextUtil.isEmpty(item.getContent())){
			contentTextView.setVisibility(View.VISIBLE);
			contentTextView.setText(item.getContent());
		} else {
			contentTextView.setVisibility(View.GONE);
		}

		if(!TextUtil.isEmpty(item.getDate())){
			timeTextView.setText(DateDistance.getSimpleDistanceTime(mContext, item.getDate() + ":00"));
		} else {
			timeTextView.setText("");
		}

		switch (item.getType()) {
		case 1:// 喜欢
			imageView.setImageResource(R.drawable.letter_icon_like);
			nameTextView.setText("喜欢");
			break;
		case 2:// 评论
			imageView.setImageResource(R.drawable.letter_icon_review);
			nameTextView.setText("评论");
			break;
		case 3:// 分享
			imageView.setImageResource(R.drawable.letter_icon_share);
			nameTextView.setText("分享");
			break;
		case 4:// 回帖
			imageView.setImageResource(R.drawable.letter_icon_post);
			nameTextView.setText("回帖");
			break;
		case 5:// 合作邀请
			imageView.setImageResource(R.drawable.letter_icon_communicate);
			nameTextView.setText("合作邀请");
			break;
		case 8:// 系统通知
			imageView.setImageResource(R.drawable.letter_icon_notice);
			nameTextView.setText("系统通知");
			break;
		default:
			break;
		}

		if (lists.size() > 0 && lists.size() - 1 == position) {
			holder.getView(View.class, R.id.line).setVisibility(View.GONE);
		} else {
			holder.getView(View.class, R.id.line).setVisibility(View.VISIBLE);
		}

        convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setCount(0);

				if(item.getType() == 5){

					item.setCount(0);
					mContext.startActivity(new Intent(mContext, CooperInviterActivity.class));
				} else {
					Intent intent = new Intent(mContext, CompositeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", item.getType());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

}
