/*
 * Lays hot search keywords out two per row. Each keyword TextView carries its word as a tag and
 * shares one listener that forwards the word to OnHotItemClickListener. The last row's second cell
 * instead gets an arrow, a highlight colour and a listener that opens HotSearchRankActivity for a
 * result with request code 1024, passing fromWhere along; the context must be a BaseActivity for
 * that cast.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.ui.BaseActivity;
import com.obnotor.dialectshow.ui.HotSearchRankActivity;

import java.util.List;

/**
 * 热门搜索
 */
public class HotSearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;
    private String keyWord;
    /**
     * Passed on to HotSearchRankActivity as the fromWhere extra.
     */
    private String fromWhere;
    private OnHotItemClickListener mOnHotItemClickListener;
    /**
     * One shared listener; the keyword comes from each view's tag, so no per-row listener is
     * needed.
     */
    private View.OnClickListener mOnClickListener;

    public HotSearchAdapter(Context mContext, List<String> mList, OnHotItemClickListener mOnHotItemClickListener, String fromWhere) {
        this.mContext = mContext;
        this.mList = mList;
        this.fromWhere = fromWhere;
        this.mOnHotItemClickListener = mOnHotItemClickListener;
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String word = (String) v.getTag();
                mOnHotItemClickListener.onItemClick(word);
            }
        };
    }

    @Override
    public int getCount() {
        // Rows are pairs rounded up: 5 words give (5 + 1) / 2 = 3 rows, 4 words give 2, an empty
        // list gives none.
        return (mList.size() + 1) / 2;
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hotsearch_item, null);
            viewHolder = new DataViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DataViewHolder) convertView.getTag();
        }

        // keyWord is a scratch field overwritten for each cell; the left cell of row n shows word
        // 2n.
        keyWord = mList.get(position * 2);
        viewHolder.getView(TextView.class, R.id.textView1).setText(keyWord);
        viewHolder.getView(TextView.class, R.id.textView1).setTag(keyWord);
        viewHolder.getView(TextView.class, R.id.textView1).setOnClickListener(mOnClickListener);

        // When the right slot runs past the list, e.g. row 2 of 5 words asks for index 5, the
        // ranking label is shown instead.
        keyWord = position * 2 + 1 < mList.size() ? mList.get(position * 2 + 1) : mContext.getString(R.string.content_hot_rank);
        viewHolder.getView(TextView.class, R.id.textView2).setText(keyWord);
        viewHolder.getView(TextView.class, R.id.textView2).setTag(keyWord);
        // Set on every bind so a recycled former last row loses the ranking listener; the branch
        // below overrides it only for the current last row.
        viewHolder.getView(TextView.class, R.id.textView2).setOnClickListener(mOnClickListener);

        // The last row is styled and linked this way whatever text its second cell holds.
        if (position == getCount() - 1) {
            viewHolder.getView(R.id.arrow_right).setVisibility(View.VISIBLE);
            viewHolder.getView(TextView.class, R.id.textView2).setTextColor(Color.parseColor("#f0cb49"));
            viewHolder.getView(TextView.class, R.id.textView2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("fromWhere", fromWhere);
                    intent.setClass(mContext, HotSearchRankActivity.class);
                    ((BaseActivity)mContext).startActivityForResult(intent, 1024);
                }
            });
        } else {
            // Restores arrow and colour on recycled views that were once the last row.
            viewHolder.getView(R.id.arrow_right).setVisibility(View.GONE);
            viewHolder.getView(TextView.class, R.id.textView2).setTextColor(Color.parseColor("#91969f"));
        }
        return convertView;
    }

    public interface OnHotItemClickListener {
        void onItemClick(String keyword);
    }
}
