/*
 * Shows community posts as list rows. The constructor fixes how many image thumbnails a row may
 * show, based on the screen width. setParam switches the adapter to a mode in which every row
 * shows one fixed author name and head. getView fills in the pin marker, title, content, a strip
 * of thumbnails, a film title and a recording duration from the item's file list, then the author,
 * relative time and reply count. A tap on a row opens PostDetailActivity, and author clicks open
 * the user's space only in the default mode.
 */
package com.obnotor.dialectshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.CommunityItem;
import com.obnotor.dialectshow.ui.PostDetailActivity;
import com.obnotor.dialectshow.util.DateUtils;
import com.obnotor.dialectshow.util.DimenUtil;
import com.obnotor.dialectshow.util.ImageOpiton;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommunityAdapter extends MyBaseAdapter<CommunityItem> {

    private final int MODE_HOME = 0;
    private final int MODE_SPACE = 1;

    /**
     * Starts as MODE_HOME. Only setParam changes it, and nothing sets it back.
     */
    private int mode = MODE_HOME;
    private String strUserName;
    private String strUserHead;
    private DisplayImageOptions imageOptions = ImageOpiton.getImg_55();

    /**
     * Limit on thumbnails per row, either 3 or 4, fixed in the constructor.
     */
    private int maxImgCount;

    public CommunityAdapter(Context context) {
        super(context);
        // mContext must be an Activity for this cast to succeed.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // If dip2px turns 368 into 1104 px, a 1080 px wide screen gets 3 thumbnails and a 1440 px
        // wide screen gets 4.
        if (screenWidth>DimenUtil.dip2px(mContext, 368)) {
            maxImgCount = 4;
        }else {
            maxImgCount = 3;
        }
    }

    /**
     * When non-empty, both strings override each row's own author name and head. An empty or null
     * value falls back to the item's own value.
     */
    public void setParam(String strUserName, String strUserHead) {
        mode = MODE_SPACE;
        this.strUserName = strUserName;
        this.strUserHead = strUserHead;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper viewHolder;
        // A view without the stick marker is not a community row, so a new row is inflated instead
        // of reusing it.
        if (convertView == null || convertView.findViewById(R.id.stick) == null) {
            convertView = inflater.inflate(R.layout.community_item, null);
            viewHolder = new ViewHolderHelper(convertView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolderHelper) convertView.getTag();

        final CommunityItem item = getItem(position);

        viewHolder.getView(R.id.stick).setVisibility(
                item.getIs_top() == 0 ? View.GONE : View.VISIBLE);

        viewHolder.getView(TextView.class, R.id.title).setText(item.getTitle());
        viewHolder.getView(TextView.class, R.id.content).setText(
                item.getContent());
        viewHolder.getView(TextView.class, R.id.content).setVisibility(!TextUtil.isEmpty(item.getContent()) ? View.VISIBLE : View.GONE);

        //处理图片信息
        item.checkFiles();
        LinearLayout imgContainerLayout = viewHolder.getView(LinearLayout.class, R.id.imgContainer);
        if(item.isHasImg()){
            // Removes the thumbnails added for the row's previous item before new ones are added.
            // When the item has no images, the container is only hidden.
            imgContainerLayout.removeAllViews();
            imgContainerLayout.setVisibility(View.VISIBLE);

        }
        else{
            imgContainerLayout.setVisibility(View.GONE);
        }
        viewHolder.getView(R.id.recorderContainer).setVisibility(item.isHasRecord()? View.VISIBLE : View.GONE);
        viewHolder.getView(R.id.filmContainer).setVisibility(item.isHasFilm()? View.VISIBLE : View.GONE);
        // Images at index maxImgCount or later are skipped; the film and the recording are shown
        // wherever they stand.
        for(int i=0; i<item.getFile_list().size(); i++){
            CommunityItem.File_list subItem = item.getFile_list().get(i);
            switch (subItem.getType()){
                case 1: // 图片
                    // The index counts every file, not just images. With files [film, image,
                    // image, image, image] and a limit of 3, the images at indexes 1 and 2 are
                    // shown and the last two are skipped. None of them counts as first, so each
                    // gets the 8 dp left margin.
                    if (i < maxImgCount) {
                        addImg(imgContainerLayout, subItem.getUrl(), i==0);
                    }
                    break;
                case 2: // 视频
                    viewHolder.getView(TextView.class,R.id.filmTitle).setText(subItem.getTitle());
                    break;
                case 3: // 录音
                    // The duration is taken from the file's date field with a double quote
                    // appended, so 12 is shown as 12 followed by a double quote.
                    viewHolder.getView(TextView.class,R.id.recordDuration).setText(subItem.getDate() + "\"");
                    break;
            }
        }

        String headtemp = "";
        // A non-empty head from setParam takes precedence over the item's own head, and the name
        // below follows the same rule.
        if (TextUtil.isEmpty(strUserHead)) {
            headtemp = item.getUser_head();
        } else {
            headtemp = strUserHead;
        }
        ImageLoader.getInstance().displayImage(headtemp,
                viewHolder.getView(RoundImageView.class, R.id.userHead),
                imageOptions);

        String userNameText = TextUtil.isEmpty(strUserName) ? item.getUser_name() : strUserName;
        viewHolder.getView(TextView.class, R.id.userName).setText(
                userNameText);

        viewHolder.getView(TextView.class, R.id.time).setText(
                DateUtils.getSimpleDistanceTime(mContext, item.getDate()));
        // Shows the count, a space and the reply label, for example 5 followed by the label.
        viewHolder.getView(TextView.class, R.id.reply).setText(
                item.getComment_count() + " " + mContext.getString(R.string.reply));

        // Head and name are wired to open the item's author space only in MODE_HOME.
        if (mode == MODE_HOME) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtil.goUserSpace(mContext, item.getUser_id());
                }
            };
            viewHolder.getView(R.id.userHead).setOnClickListener(onClickListener);
            viewHolder.getView(R.id.userName).setOnClickListener(onClickListener);
        }

        // Passes the post's author id and topic id as the extras postuserid and postid.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PostDetailActivity.class);
                intent.putExtra("postuserid", item.getUser_id());
                intent.putExtra("postid", item.getTopic_id());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 添加图片
     */
    private void addImg(LinearLayout imgContainerLayout, String url, boolean isFirstImg) {
        // An empty URL adds nothing. Each thumbnail is a center-cropped 80 dp square with an 8 dp
        // left margin, except the first thumbnail, which has no margin.
        if (!TextUtil.isEmpty(url)) {
            ImageView imgIv = new ImageView(mContext);
            imgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DimenUtil.dip2px(mContext, 80),
                    DimenUtil.dip2px(mContext, 80));
            params.leftMargin = isFirstImg ? 0
                    : DimenUtil.dip2px(mContext, 8);
            ImageLoader.getInstance().displayImage(url, imgIv,
                imageOptions);
            imgContainerLayout.addView(imgIv, params);
        }
    }

}
