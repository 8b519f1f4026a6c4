/*
 * Backs the search results StaggeredGridView with a caller-owned list of FilmListItem values; each
 * cell gets a cover container sized from the item's aspect ratio, avatar, author, duration, raw
 * like count and a wrapping title. notifyDataSetChanged also adds or removes the grid's loading
 * footer from canLoadMore and the list size, so callers update list or canLoadMore first and then
 * call it. A tap logs a play_video event labelled 搜索 to both analytics services and starts
 * VideoDetailActivity with the film and user ids.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.entity.FilmListItem;
import com.obnotor.dialectshow.ui.VideoDetailActivity;
import com.obnotor.dialectshow.util.DimenUtil;
import com.obnotor.dialectshow.util.ImageOpiton;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.FooterView;
import com.obnotor.dialectshow.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import grid.StaggeredGridView;

import java.util.List;
import java.util.Properties;

/**
 * 搜索
 */
public class FilmCommonAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Public so the owning screen can append pages in place; getCount and getView read it live on
     * each call.
     */
    public List<FilmListItem> list;

    private final DisplayImageOptions imageOptions_head,imageOptions_film;
    private int imgWidth;
    private final StaggeredGridView absListView;
    /**
     * Set false by the caller once no more pages exist; only notifyDataSetChanged reads it, when
     * deciding on the footer.
     */
    private boolean canLoadMore = true;

    public FilmCommonAdapter(Context context, List<FilmListItem> list, StaggeredGridView absListView) {
        this.absListView = absListView;
        this.mContext = context;
        this.list = list;
        // Column width comes from the global screen width rather than a parameter: screen width
        // minus an 18-dip gutter, halved for two columns.
        this.imgWidth = (Config.screen_width - DimenUtil.dip2px(mContext, 18)) / 2;

        imageOptions_head = ImageOpiton.getUserHead_26();
        imageOptions_film = ImageOpiton.getMovie_172();
    }

    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FilmListItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FilmListItem item = getItem(position);
        ViewHolderHelper vp;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_film_item, null);
            vp = new ViewHolderHelper(convertView);
            convertView.setTag(vp);
        } else {
            vp = (ViewHolderHelper) convertView.getTag();
        }

        ImageView filmBg = vp.getView(ImageView.class, R.id.filmBg);
        // The height goes on the filmContainer wrapper rather than the image, so the whole cover
        // area takes the aspect ratio.
        vp.getView(R.id.filmContainer).getLayoutParams().height = getImgHeight(item.getVideo_scale());
        ImageLoader.getInstance().displayImage(item.getImg_url(), filmBg, imageOptions_film);

        ImageView userHead = vp.getView(RoundImageView.class, R.id.userHead);
        ImageLoader.getInstance().displayImage(item.getUser_head(), userHead, imageOptions_head);
        // Set both ways because recycled cells keep the previous row's visibility.
        vp.getView(TextView.class, R.id.filmTime).setVisibility(TextUtil.isEmpty(item.getVideo_time()) ? View.GONE : View.VISIBLE);
        vp.getView(TextView.class, R.id.filmTime).setText(item.getVideo_time());

        vp.getView(TextView.class, R.id.userName).setText(item.getUser_name());
        vp.getView(TextView.class, R.id.like).setText(item.getGood_count() + "");
        TextView title = vp.getView(TextView.class, R.id.title);
        // Search cells always let the title wrap onto several lines.
        title.setSingleLine(false);
        title.setText(item.getTitle());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "play_video", "搜索");
                Properties prop = new Properties();
                prop.setProperty("name", "搜索");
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
     * Same ratio rule as the other film adapters: "w:h" scales imgWidth by h / w, and an empty or
     * colon-less value gives 16:9.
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

    @Override
    public void notifyDataSetChanged() {
        if (absListView != null) {
            // The footer is dropped when paging is off, the list is null, or it holds fewer than
            // 10 items; e.g. 7 results remove it even while canLoadMore is true.
            if (!canLoadMore || list == null || list.size() < 10) {
                if (absListView instanceof StaggeredGridView) {
                    absListView.removeFooterView();
                }
            } else {
                // The zero-count check keeps repeated notifications from stacking several footers.
                if (absListView instanceof StaggeredGridView && absListView.getFooterViewsCount() == 0) {
                    absListView.addFooterView(new FooterView(mContext));
                }
            }
        }
        // Runs after the footer change so the grid lays out with its final footer state.
        super.notifyDataSetChanged();
    }
}
