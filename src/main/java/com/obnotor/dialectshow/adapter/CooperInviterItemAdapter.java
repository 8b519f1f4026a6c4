/*
 * Binds each collaboration-invitation row: the inviter's avatar, name, relative time and message,
 * plus a card for the invited source with its image, title, use count, optional duration and
 * gender icons. The item's status sets the accept button's look, and only the status-0 branch
 * attaches a click handler, which records analytics events and hands the clicked view to the
 * OnEventListener. Deleting the row and opening the source are also forwarded to that listener,
 * while avatar and name taps open the inviter's user space directly. Rows reuse inflated views
 * through a ViewHolderHelper kept in the view's tag.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.CooperInviterItem;
import com.obnotor.dialectshow.entity.SourceInfo;
import com.obnotor.dialectshow.util.DateDistance;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Properties;

/**
 * Extends MyBaseAdapter typed to CooperInviterItem, so getItem returns the row entity without a
 * cast.
 */
public class CooperInviterItemAdapter extends MyBaseAdapter<CooperInviterItem> {
    private Context mContext;
    /**
     * Optional callback; every forwarded event checks it for null, so with no listener the accept,
     * delete and source taps do nothing beyond the analytics calls.
     */
    private OnEventListener mOnEventListener;

    /**
     * 事件接口
     */
    public interface OnEventListener {
        /**
         * Receives the row item, its notice id and the adapter's inherited mList in one call.
         */
        void deleteCooper(CooperInviterItem item, String notice_id, List<CooperInviterItem> listItems);

        /**
         * Receives the accept view itself, which carries the row item in its tag, set just before
         * the listener is attached.
         */
        void startCooper(View v);

        /**
         * Receives the source id and source user id read from the row's SourceInfo.
         */
        void startToSource(String source_id, String userId);
    }

    ;


    /**
     * Keeps the context for inflation, resources and image loading; the listener may be null.
     */
    public CooperInviterItemAdapter(Context context, OnEventListener onEventListener) {
        super(context);
        this.mContext = context;
        this.mOnEventListener = onEventListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper holder;
        // A fresh view is inflated against parent without attaching and gets a holder in its tag;
        // a recycled view reuses that holder, so every field below must be set on each call or the
        // previous row's data would show.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cooper_inviter_item, parent, false);
            holder = new ViewHolderHelper(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHelper) convertView.getTag();
        }

        final CooperInviterItem item = getItem(position);

        ImageView userHead = holder.getView(ImageView.class, R.id.userhead);

        // resetViewBeforeLoading clears a recycled row's old avatar before the new one loads; the
        // same default head covers loading, failure and an empty URI.
        ImageLoader.getInstance().displayImage(item.getUser_head(), userHead,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                        .resetViewBeforeLoading(true).showStubImage(R.drawable.default_all_head_small)
                        .showImageOnFail(R.drawable.default_all_head_small)
                        .showImageForEmptyUri(R.drawable.default_all_head_small).build());

        holder.getView(TextView.class, R.id.username).setText(item.getUser_name());
        TextView time = holder.getView(TextView.class, R.id.time);
        if (!TextUtil.isEmpty(item.getDate())) {
            // Appends ":00" as a seconds field before DateDistance turns the value into a relative
            // time. An empty date clears the time text.
            time.setText(DateDistance.getSimpleDistanceTime(mContext, item.getDate() + ":00"));
        } else {
            time.setText("");
        }

        // An empty message falls back to a fixed invitation prompt.
        if (TextUtil.isEmpty(item.getContent())) {
            holder.getView(TextView.class, R.id.content).setText("一起来配音吧！");
        } else {
            holder.getView(TextView.class, R.id.content).setText(item.getContent());
        }

        final SourceInfo sourceInfo = item.getSource_info();

        ImageView imgSource = holder.getView(ImageView.class, R.id.imgSource);
        // Same loading rules as the avatar, with the material placeholder instead of the default
        // head.
        ImageLoader.getInstance().displayImage(sourceInfo.getImg_url(), imgSource,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                        .resetViewBeforeLoading(true).showStubImage(R.drawable.default_all_marterial_78)
                        .showImageOnFail(R.drawable.default_all_marterial_78)
                        .showImageForEmptyUri(R.drawable.default_all_marterial_78).build());

        holder.getView(TextView.class, R.id.txtSourceTitle).setText(sourceInfo.getTitle());
        // Appends the suffix to the raw count, so a use count of 12 shows as "12 次配音".
        holder.getView(TextView.class, R.id.account).setText(sourceInfo.getUse_count() + " 次配音");
        // The preview label shows the video duration only when one is given; otherwise it is
        // removed from layout with GONE.
        if (!TextUtil.isEmpty(sourceInfo.getVideo_time())) {
            holder.getView(TextView.class, R.id.tvPreview).setText(sourceInfo.getVideo_time());
            holder.getView(TextView.class, R.id.tvPreview).setVisibility(ViewGroup.VISIBLE);
        } else {
            holder.getView(TextView.class, R.id.tvPreview).setVisibility(ViewGroup.GONE);
        }
        final TextView accept = holder.getView(TextView.class, R.id.accept);

        // Gender codes: 1 shows only imgBoy, 2 shows only imgGirl. 3, 4 and 5 show both icons, and
        // 3 and 4 also replace one icon's image, so a recycled row first gets both images back.
        // Any other value hides both.
        ((ImageView) convertView.findViewById(R.id.imgBoy)).setImageResource(R.drawable.all_icon_male);
        ((ImageView) convertView.findViewById(R.id.imgGirl)).setImageResource(R.drawable.all_icon_female);
        switch (sourceInfo.getGender()) {
            case 1:
                ((ImageView) convertView.findViewById(R.id.imgBoy)).setVisibility(ViewGroup.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.imgGirl)).setVisibility(ViewGroup.GONE);
                break;

            case 2:
                ((ImageView) convertView.findViewById(R.id.imgGirl)).setVisibility(ViewGroup.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.imgBoy)).setVisibility(ViewGroup.GONE);
                break;

            case 3:
                ((ImageView) convertView.findViewById(R.id.imgGirl)).setVisibility(ViewGroup.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.imgBoy)).setVisibility(ViewGroup.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.imgGirl)).setImageResource(R.drawable.all_icon_male);
                break;

            case 4:
                ((ImageView) convertView.findViewById(R.id.imgGirl)).setVisibility(ViewGroup.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.imgBoy)).setVisibility(ViewGroup.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.imgBoy)).setImageResource(R.drawable.all_icon_female);
                break;

            case 5:
                ((ImageView) convertView.findViewById(R.id.imgGirl)).setVisibility(ViewGroup.VISIBLE);
                ((ImageView) convertView.findViewById(R.id.imgBoy)).setVisibility(ViewGroup.VISIBLE);
                break;

            default:
                ((ImageView) convertView.findViewById(R.id.imgGirl)).setVisibility(ViewGroup.GONE);
                ((ImageView) convertView.findViewById(R.id.imgBoy)).setVisibility(ViewGroup.GONE);
                break;
        }

        // Status 0 shows the accept label with the login_phone colour and button background;
        // statuses 1 and 2 show string resources on a transparent background; any other status
        // keeps whatever text and style the recycled view already had.
        if (item.getStatus() == 0) {
            accept.setText("接受");
            accept.setTextColor(mContext.getResources().getColor(R.color.login_phone));
            accept.setBackgroundResource(R.drawable.btn_bg);
            // The item rides on the button's tag so startCooper can recover it from the clicked
            // view.
            accept.setTag(item);

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click acts only while the button still reads 接受, so whether it fires
                    // depends on the button's current text rather than on the item this listener
                    // was created for.
                    if (accept.getText().toString().equals("接受")) {
                        // The same event goes to two analytics libraries: MobclickAgent with a
                        // label, StatService with the label as a key-value property.
                        MobclickAgent.onEvent(mContext, "dubbing", "合作邀请");
                        Properties prop = new Properties();
                        prop.setProperty("name", "合作邀请");
                        StatService.trackCustomKVEvent(mContext, "dubbing", prop);

                        if (mOnEventListener != null) {
                            mOnEventListener.startCooper(v);
                        }
                    }
                }
            });
        } else if (item.getStatus() == 1) {
            accept.setText(R.string.accept);
            accept.setTextColor(mContext.getResources().getColor(R.color.cancle));
            accept.setBackgroundResource(R.color.tab_transparency);
        } else if (item.getStatus() == 2) {
            accept.setText(R.string.cancle);
            accept.setTextColor(mContext.getResources().getColor(R.color.accept));
            accept.setBackgroundResource(R.color.tab_transparency);
        }

        // Avatar and name both open the inviter's user space with the item's user id.
        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goUserSpace(mContext, item.getUser_id());
            }
        });
        holder.getView(TextView.class, R.id.username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goUserSpace(mContext, item.getUser_id());
            }
        });

        // Deletion is left entirely to the listener; the adapter does not change its list here.
        holder.getView(ImageView.class, R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.deleteCooper(item, item.getNotice_id(), mList);
                }
            }
        });

        // The captured sourceInfo belongs to the item bound in this call, so the ids always match
        // the row's current source.
        imgSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.startToSource(sourceInfo.getSource_id(), sourceInfo.getSource_user_id());
                }
            }
        });

        return convertView;
    }
}
