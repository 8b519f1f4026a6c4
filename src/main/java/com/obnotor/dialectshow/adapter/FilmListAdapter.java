/*
 * Binds FilmListItem rows into the filmitem_view card for a two-column video list: a cover sized
 * to the item's aspect ratio, avatar, author, duration, raw like count and a title whose
 * single-line mode is fixed per adapter. Column width comes from the width passed in, less a
 * 16-dip gutter, halved. A tap logs a play_video event labelled 视频列表 to MobclickAgent and
 * StatService, then starts VideoDetailActivity with filmId and filmUserId extras.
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
import com.obnotor.dialectshow.entity.FilmListItem;
import com.obnotor.dialectshow.ui.VideoDetailActivity;
import com.obnotor.dialectshow.util.DimenUtil;
import com.obnotor.dialectshow.util.ImageOpiton;
import com.obnotor.dialectshow.util.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

public class FilmListAdapter extends MyBaseAdapter<FilmListItem> {

    private int imgWidth;
    private final DisplayImageOptions imageOptions;
    private boolean isSingleLine;

    public FilmListAdapter(Context context, boolean isSingleLine, int imgWidth) {
        super(context);
        this.isSingleLine = isSingleLine;
        // E.g. 720 px with a gutter that converts to 32 px gives (720 - 32) / 2 = 344.
        this.imgWidth = (imgWidth - DimenUtil.dip2px(mContext, 16)) / 2;

        imageOptions = ImageOpiton.getMovie_172();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper vp;
        // Only a null convertView is re-inflated, so any recycled view handed in must carry a
        // ViewHolderHelper tag from this layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.filmitem_view, null);
            vp = new ViewHolderHelper(convertView);
            convertView.setTag(vp);
        } else {
            vp = (ViewHolderHelper) convertView.getTag();
        }

        final FilmListItem item = getItem(position);
        ImageView filmBg = vp.getView(ImageView.class, R.id.filmBg);
        // Reset per bind so a recycled cell does not keep the previous row's height.
        filmBg.getLayoutParams().height = getImgHeight(item.getVideo_scale());
        ImageLoader.getInstance().displayImage(item.getImg_url(), filmBg, imageOptions);
        ImageView userHead = vp.getView(ImageView.class, R.id.userHead);
        // Options are built anew on each bind; resetViewBeforeLoading clears a recycled avatar,
        // and the small default head shows while loading, on failure and for an empty URL.
        ImageLoader.getInstance().displayImage(item.getUser_head(), userHead, new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .showStubImage(R.drawable.default_all_head_small)
                .showImageOnFail(R.drawable.default_all_head_small)
                .showImageForEmptyUri(R.drawable.default_all_head_small)
                .build());
        // Set both ways since a recycled cell may still be hidden from an earlier row without
        // duration.
        vp.getView(TextView.class, R.id.filmTime).setVisibility(TextUtil.isEmpty(item.getVideo_time()) ? View.GONE : View.VISIBLE);
        vp.getView(TextView.class, R.id.filmTime).setText(item.getVideo_time());
        vp.getView(TextView.class, R.id.userName).setText(item.getUser_name());
        vp.getView(TextView.class, R.id.like).setText(item.getGood_count() + "");
        TextView title = vp.getView(TextView.class, R.id.title);
        title.setSingleLine(isSingleLine);
        title.setText(item.getTitle());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "play_video", "视频列表");
                Properties prop = new Properties();
                prop.setProperty("name", "视频列表");
                StatService.trackCustomKVEvent(mContext, "play_video", prop);

                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("filmId", item.getFilm_id());
                intent.putExtra("filmUserId", item.getUser_id());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Same ratio rule as FilmAdapter: with imgWidth 344, "1:1" gives 344, and no ratio gives 344 *
     * 9 / 16 = 193.
     */
    private int getImgHeight(String video_scale) {
        int imgHeight;
        if (!TextUtil.isEmpty(video_scale)) {
            String[] s = video_scale.split(":");
            if (s.length > 1) {
                imgHeight = imgWidth * Integer.parseInt(s[1]) / Integer.parseInt(s[0]);
            } else {
                imgHeight = imgWidth * 9 / 16;
            }
        } else {
            imgHeight = imgWidth * 9 / 16;
        }
        return imgHeight;
    }
}
