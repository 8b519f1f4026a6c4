/*
 * Lists saved drafts, each row showing a source image and date, with an upload control whose tap
 * passes that row's Draft to OnEventListener. The adapter holds the list directly and it can be
 * swapped through setmList. A recycled row is reused only if it contains the draft layout's image
 * view; otherwise a new one is inflated.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.Draft;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DraftAdapter extends BaseAdapter {
    private Context mContext;
    private DialectShowApplication mDialectShowApplication;
    private LayoutInflater mInflater;
    private List<Draft> mList;
    private OnEventListener onEventListener;

    /**
     * 事件接口
     */
    public interface OnEventListener {
        void setOnClickUploadClickListener(Draft draft);
    }

    public List<Draft> getmList() {
        return mList;
    }

    /**
     * Replaces the list without notifying; rows change once the adapter's data-change notification
     * is sent.
     */
    public void setmList(List<Draft> mList) {
        this.mList = mList;
    }

    public DraftAdapter(Context context, List<Draft> list, DialectShowApplication dialectShowApplication, OnEventListener onEventListener) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        mDialectShowApplication = dialectShowApplication;
        this.onEventListener = onEventListener;
    }

    @Override
    public int getCount() {
        // Row count comes straight from mList, so the list must be non-null before the adapter is
        // attached.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Draft; a row's draft is in mList and in the
        // row view's tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without R.id.imgSource comes from another layout, so a new draft_item is
        // inflated instead of reusing it.
        if (convertView == null || convertView.findViewById(R.id.imgSource) == null) {
            convertView = mInflater.inflate(R.layout.draft_item, null);
        }
        final Draft draft = mList.get(position);
        // The tag holds the bound draft, replacing any earlier one on a reused view.
        convertView.setTag(draft);

        ImageLoader.getInstance().displayImage(draft.getImgurl(), (ImageView) convertView.findViewById(R.id.imgSource),
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                        .resetViewBeforeLoading(true).showStubImage(R.drawable.default_all_marterial_78)
                        .showImageOnFail(R.drawable.default_all_marterial_78)
                        .showImageForEmptyUri(R.drawable.default_all_marterial_78).build());

        ((TextView) convertView.findViewById(R.id.date)).setText(draft.getDate());

        // Only the last row hides its divider; with 3 drafts, position 2 hides the line and
        // positions 0 and 1 show it, set both ways because views are recycled.
        if (mList.size() > 0 && mList.size() - 1 == position) {
            convertView.findViewById(R.id.line).setVisibility(ViewGroup.GONE);
        } else {
            convertView.findViewById(R.id.line).setVisibility(ViewGroup.VISIBLE);
        }

        // A new listener replaces the old one on each bind, so a reused row uploads its current
        // draft.
        convertView.findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEventListener != null) {
                    onEventListener.setOnClickUploadClickListener(draft);
                }
            }
        });
        return convertView;
    }

}
