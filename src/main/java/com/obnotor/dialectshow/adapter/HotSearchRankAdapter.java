/*
 * Lists hot search ranking entries as plain strings, each row showing the name and its 1-based
 * position styled as an ordinal. setRankText picks a colour and suffix by rank, and getNumSpan
 * colours and enlarges just the digits.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnotor.dialectshow.R;

/**
 * 热搜排行榜
 */
public class HotSearchRankAdapter extends MyBaseAdapter<String> {
    private Context mContext;

    public HotSearchRankAdapter(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String rankItem = getItem(position);
        DataViewHolder vh;
        // A recycled view without a rank field comes from another layout, so it is inflated anew.
        if (convertView == null || convertView.findViewById(R.id.rank) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hotsearch_rank_item, null);
            vh = new DataViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (DataViewHolder) convertView.getTag();
        }
        vh.getView(TextView.class, R.id.name).setText(rankItem);
        // Positions are 0-based while ranks start at 1.
        setRankText(vh.getView(TextView.class, R.id.rank), position + 1);
        return convertView;
    }

    private void setRankText(TextView tv, int rank) {
        SpannableStringBuilder sp = null;
        // Ranks 1 to 3 get their own colours with st, nd and rd; 4 to 9 share a grey with th, e.g.
        // "7 th"; from 10 on only the number and a trailing space are shown.
        if (rank == 1) {
            sp = getNumSpan(0xFFF21B35, "1 ");
            sp.append("st");
        } else if (rank == 2) {
            sp = getNumSpan(0xFFFF8A00, "2 ");
            sp.append("nd");
        } else if (rank == 3) {
            sp = getNumSpan(0xFFFBC214, "3 ");
            sp.append("rd");
        } else if (rank < 10) {
            sp = getNumSpan(0xFFB1B1B1, rank + " ");
            sp.append("th");
        } else {
            sp = getNumSpan(0xFFB1B1B1, rank + " ");
        }
        tv.setText(sp);
    }

    /**
     * The spans end at length - 1, so they skip the trailing space: for "12 " the colour and
     * 24-dip size cover just "12", leaving the suffix at normal style.
     */
    private SpannableStringBuilder getNumSpan(int color, String numText){
        SpannableStringBuilder sp = new SpannableStringBuilder(numText);
        sp.setSpan(new ForegroundColorSpan(color), 0, numText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(24, true), 0, numText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
