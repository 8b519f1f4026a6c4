/*
 * Binds FilmCommonItem rows into the film_common card for a two-column grid: a cover sized from
 * the item's aspect ratio, avatar, author, duration, a shortened like count and the title. A
 * missing avatar, name or user id falls back to the values given through setParam and
 * setFilmUserId, so those should be set before rows show or are tapped. A tap hands the item back
 * to PostChooseVideoActivity, or else logs play_video to MobclickAgent and StatService and opens
 * the detail page through JumpUtil.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.FilmCommonItem;
import com.obnotor.dialectshow.ui.MainActivity;
import com.obnotor.dialectshow.ui.PostChooseVideoActivity;
import com.obnotor.dialectshow.ui.UserActivity;
import com.obnotor.dialectshow.util.DimenUtil;
import com.obnotor.dialectshow.util.ImageOpiton;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

public class FilmAdapter extends MyBaseAdapter<FilmCommonItem> {

    private int imgWidth;
    private String userHeadUrl, userName;
    private boolean isSingleLine;
    private String filmUserId;
    private final DisplayImageOptions imageOptions_head, imageOptions_film;

    public FilmAdapter(Context context, boolean isSingleLine, int imgWidth) {
        super(context);
        this.isSingleLine = isSingleLine;
        // Subtracts an 18-dip gutter and halves the rest for two columns; e.g. 1080 px with a 54
        // px gutter gives (1080 - 54) / 2 = 513.
        this.imgWidth = (imgWidth - DimenUtil.dip2px(mContext, 18)) / 2;

        imageOptions_film = ImageOpiton.getMovie_172();
        imageOptions_head = ImageOpiton.getUserHead_26();
    }

    public void setFilmUserId(String filmUserId) {
        this.filmUserId = filmUserId;
    }

    /**
     * 条目缺少头像或用户名时使用的默认值
     */
    public void setParam(String headurl, String username) {
        this.userHeadUrl = headurl;
        this.userName = username;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolderHelper viewHolder;
        // A recycled view lacking film_common_container came from another layout, so it is
        // inflated anew instead of having its tag read.
        if (convertView == null || convertView.findViewById(R.id.film_common_container) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.film_common, null);
            viewHolder = new ViewHolderHelper(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderHelper) convertView.getTag();
        }

        final FilmCommonItem item = getItem(position);

        ImageView filmBg = viewHolder.getView(ImageView.class, R.id.filmBg);
        // Reset on each bind because recycled cells keep the previous row's height, and set before
        // loading so the cell already has its final size.
        filmBg.getLayoutParams().height = getImgHeight(item.getVideo_scale());

        ImageLoader.getInstance().displayImage(TextUtil.isEmpty(item.getUser_head()) ? userHeadUrl : item.getUser_head(), viewHolder.getView(RoundImageView.class, R.id.userHead), imageOptions_head);
        ImageLoader.getInstance().displayImage(item.getImg_url(), filmBg, imageOptions_film);
        viewHolder.getView(TextView.class, R.id.filmTime).setVisibility(TextUtil.isEmpty(item.getVideo_time()) ? View.GONE : View.VISIBLE);
        viewHolder.getView(TextView.class, R.id.filmTime).setText(item.getVideo_time());

        viewHolder.getView(TextView.class, R.id.userName).setText(TextUtil.isEmpty(item.getUser_name()) ? userName : item.getUser_name());
        String strGoodCount;
        // Under 10000 the count prints as is; below 100000000 it is cut to thousands and shown
        // with one decimal, e.g. 123456 / 1000 = 123, then 12.3万, and 10000 gives 1.0万; above
        // that, 250000000 / 10000000 = 25 gives 2.5亿. Integer division truncates rather than
        // rounds.
        if (item.getGood_count() < 10000) {
            strGoodCount = item.getGood_count() + "";
        } else if (item.getGood_count() < 100000000) {
            int temp = item.getGood_count() / 1000;
            strGoodCount = temp / 10f + "万";
        } else {
            int temp = item.getGood_count() / 10000000;
            strGoodCount = temp / 10f + "亿";
        }
        viewHolder.getView(TextView.class, R.id.like).setText(strGoodCount);
        TextView title = viewHolder.getView(TextView.class, R.id.title);
        title.setSingleLine(isSingleLine);
        title.setText(item.getTitle());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the video picker a tap selects the film and sends no analytics.
                if (mContext instanceof PostChooseVideoActivity) {
                    ((PostChooseVideoActivity) mContext).getFilmDetail(item);
                } else {
                    String fuid = TextUtil.isEmpty(item.getUser_id()) ? filmUserId : item.getUser_id();
                    Properties prop = new Properties();
                    // Only these two screens set a name label; from any other screen the event is
                    // still sent with empty properties.
                    if (mContext instanceof MainActivity) {
                        MobclickAgent.onEvent(mContext, "play_video", "自己空间喜欢");
                        prop.setProperty("name", "自己空间喜欢");
                    } else if (mContext instanceof UserActivity) {
                        MobclickAgent.onEvent(mContext, "play_video", "别人空间喜欢");
                        prop.setProperty("name", "别人空间喜欢");
                    }
                    StatService.trackCustomKVEvent(mContext, "play_video", prop);
                    JumpUtil.goVideoDetail(mContext, item.getFilm_id(), fuid);
                }
            }
        });
        return convertView;
    }

    /**
     * Parses "width:height": with imgWidth 513, "3:4" gives 513 * 4 / 3 = 684, while an empty
     * value or one without a colon falls back to 16:9, 513 * 9 / 16 = 288. Both parts must be
     * integer text for Integer.parseInt.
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
