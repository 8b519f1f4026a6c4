/*
 * Fills rows of candidate cooperators, each with a head image, a name and an invite icon, and
 * shows the header prompt only above the first row. Views are recycled through a ViewHolderHelper
 * stored as the row's tag. Tapping the invite icon hands the user's id and name to the
 * OnEventListener given at construction, unless the user's right is not 0; in that case it shows a
 * refusal toast instead.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.SocialCooper;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 邀请合作者适配器
 *
 */
public class AddCooperAdapter extends MyBaseAdapter<SocialCooper> implements
		View.OnClickListener{

    public List<SocialCooper> mList;

	private Context mContext;
	private OnEventListener onEventListener;


	public AddCooperAdapter(Context context, OnEventListener onEventListener) {
		super(context);
		this.mContext = context;
		this.onEventListener = onEventListener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderHelper holder = null;
		// A new row is inflated only when nothing is recycled. Otherwise the holder kept in the
		// tag is reused, so every view below must be reset for the new item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_cooper_item,
					null);
			holder = new ViewHolderHelper(convertView);
			convertView.setTag(holder);

		} else
			holder = (ViewHolderHelper) convertView.getTag();

		final SocialCooper item = getItem(position);

		TextView myFollow = holder.getView(TextView.class, R.id.head_prompt);
		// Only position 0 shows the prompt, and recycled rows at any other position hide it again.
		myFollow.setVisibility(position==0?View.VISIBLE:View.GONE);

		RoundImageView userLogo = holder.getView(RoundImageView.class,
				R.id.userhead);

		// resetViewBeforeLoading clears a recycled head before the new one arrives; a user without
		// a head gets the default one.
		if (!TextUtil.isEmpty(item.getUser_head())) {
			ImageLoader.getInstance().displayImage(item.getUser_head(),
					userLogo, new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisc(true).resetViewBeforeLoading(true)
							.build());
		} else {
			// Cancelling first stops a load still pending for the row's previous item from
			// replacing the default head after it is set.
			ImageLoader.getInstance().cancelDisplayTask(userLogo);
			userLogo.setImageResource(R.drawable.default_all_head_26);
		}

		TextView userName = holder.getView(TextView.class, R.id.username);
		if(!TextUtil.isEmpty(item.getUser_name())){
			userName.setText(item.getUser_name());
		} else {
			// Cleared explicitly so that a recycled row does not keep the previous user's name.
			userName.setText("");
		}

		ImageView invitePic =  holder.getView(ImageView.class, R.id.socialstatus);
		invitePic.setTag(item);
		userLogo.setTag(item);
		userName.setTag(item);
		userLogo.setOnClickListener(this);
		userName.setOnClickListener(this);
		// A fresh listener on each call captures this row's item. Only a right of 0 passes the
		// user's id and name to onEventListener; any other value just shows the toast.
		invitePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.getRight()==0){
					onEventListener.onCooperChoosed(item.getUser_id(), item.getUser_name());
				}
				else{
					Toast.makeText(mContext, "该用户设置了合作权限，暂不接受邀请哦~",Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Receives the id and name of a user whose invite icon was tapped while that user's right was
	 * 0.
	 */
	public interface OnEventListener{
		public void onCooperChoosed(String userId, String userName);
	}
}
