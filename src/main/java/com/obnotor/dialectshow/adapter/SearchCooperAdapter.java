/*
 * Fills each row of the collaborator search results from the SocialCooper items in MyBaseAdapter's
 * list. Recycled row views are reused through a ViewHolderHelper kept in the view's tag. Each bind
 * loads the avatar through the shared ImageLoader, sets the name and attaches a click handler to
 * the status icon, and the OnEventListener given at construction hears of the pick.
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
import com.obnotor.dialectshow.util.ImageOpiton;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 搜索合作者结果适配器: rows like AddCooperAdapter's, without the "my follows" prompt.
 */
public class SearchCooperAdapter extends MyBaseAdapter<SocialCooper> {

    /**
     * Must not be null, because it is called as soon as a user whose right is 0 is tapped.
     */
    private OnEventListener onEventListener;

    public SearchCooperAdapter(Context context, OnEventListener onEventListener) {
        super(context);
        this.onEventListener = onEventListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_cooper_item, null);
            holder = new ViewHolderHelper(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHelper) convertView.getTag();
        }
        final SocialCooper item = getItem(position);

        // Hidden on every bind, not only when the row is inflated, so a recycled row never shows
        // it.
        holder.getView(TextView.class, R.id.head_prompt).setVisibility(View.GONE);
        RoundImageView userLogo = holder.getView(RoundImageView.class, R.id.userhead);
        ImageLoader.getInstance().displayImage(item.getUser_head(), userLogo, ImageOpiton.getUserHead_26());
        TextView userName = holder.getView(TextView.class, R.id.username);
        // A missing name shows as blank text, but the raw name, even if null, still goes to the
        // listener on a tap.
        userName.setText(TextUtil.isEmpty(item.getUser_name()) ? "" : item.getUser_name());

        // A new listener is attached on each bind, so a recycled row acts for the item it now
        // shows, not the one it showed before.
        holder.getView(ImageView.class, R.id.socialstatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a user whose right is 0 accepts invitations.
                if (item.getRight() == 0) {
                    onEventListener.onSearchCooperChoosed(item.getUser_id(), item.getUser_name());
                } else {
                    Toast.makeText(mContext, "该用户设置了合作权限，暂不接受邀请哦~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    public interface OnEventListener {
        void onSearchCooperChoosed(String coo_uid, String coo_uname);
    }
}
