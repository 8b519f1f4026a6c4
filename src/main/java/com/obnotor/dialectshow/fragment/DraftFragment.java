/*
 * Lists the drafts in the local database that belong to the logged-in user, and lets the user open
 * or publish one. The list is reloaded in every onResume, so drafts saved or deleted on other
 * screens appear when the fragment comes back. A row click sends the Draft to
 * DraftPreviewActivity. The adapter's upload callback rebuilds a SourceDetailInfo and a
 * DubbingExtraPara from the draft and starts UploadAcitivty with them. Both paths pass the Draft
 * object itself as an extra.
 */
package com.obnotor.dialectshow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.DraftAdapter;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.entity.Draft;
import com.obnotor.dialectshow.entity.DubbingExtraPara;
import com.obnotor.dialectshow.entity.SourceDetailInfo;
import com.obnotor.dialectshow.orm.DatabaseHelper;
import com.obnotor.dialectshow.ui.DraftPreviewActivity;
import com.obnotor.dialectshow.ui.UploadAcitivty;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The drafts box: the logged-in user's saved dubs (SQLite), newest first. A row previews the dub,
 * its upload button publishes it.
 */
public class DraftFragment extends Fragment implements DraftAdapter.OnEventListener {
    private DraftAdapter adapter;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draft, container, false);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        // The adapter starts empty. onResume, which runs after onCreateView, fills it.
        adapter = new DraftAdapter(getActivity(), new ArrayList<Draft>(),
                (DialectShowApplication) getActivity().getApplication(), this);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DraftPreviewActivity.class);
                // position indexes the adapter's current list, which onResume replaces, so the
                // click reads the list shown at that moment.
                intent.putExtra("draft", adapter.getmList().get(position));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts empty, so a logged-out user or a failed query gets the empty text rather than
        // stale rows from before.
        List<Draft> drafts = new ArrayList<Draft>();
        if (DialectShowApplication.user != null) {
            try {
                // The false in orderBy means descending, so the newest timestamp comes first. Only
                // rows whose userid equals the current user's id are returned.
                drafts = DatabaseHelper.getHelper(getActivity()).getDao(Draft.class).queryBuilder()
                        .orderBy("timestamp", false).where().eq("userid", DialectShowApplication.user.getUser_id()).query();
            } catch (SQLException e) {
                // A query error is only logged. The list then shows as empty.
                e.printStackTrace();
            }
        }
        // The adapter redraws from the new list only once notifyDataSetChanged runs, so both calls
        // are needed, in this order.
        adapter.setmList(drafts);
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Publishes the draft: the upload screen gets the source and the dub rebuilt from it. */
    @Override
    public void setOnClickUploadClickListener(Draft draft) {
        // Built as JSON and run through Gson so the values land by field name on SourceDetailInfo,
        // which has no setters for these fields. srt_url and audio_url are never added, so they
        // come out null.
        JsonObject info = new JsonObject();
        info.addProperty("sourceId", draft.getSourceId());
        info.addProperty("sourceUserId", draft.getSourceUserId());
        info.addProperty("title", draft.getSourcetitle());
        info.addProperty("img_url", draft.getImgurl());
        info.addProperty("video_url", draft.getVideoUrl());
        info.addProperty("srt_id", draft.getSrt_id());
        info.addProperty("audio_id", draft.getAudio_id());
        info.addProperty("video_scale", draft.getVideo_scale());
        DubbingExtraPara para = new DubbingExtraPara(draft.getVideoPath(), draft.getSrtPath(), draft.getBgmPath(),
                draft.getUserPath(), -1, draft.getRole(), draft.getCoo_id(), draft.getCoo_uid(),
                draft.getCoo_type(), draft.getCoo_uname());
        // A static value, set before startActivity so it is already in place when the upload
        // screen starts.
        DialectShowApplication.startfrom = StartFrom.START_FROM_DRAFT;
        Intent intent = new Intent(getActivity(), UploadAcitivty.class);
        intent.putExtra("sourceDetailInfo", new Gson().fromJson(info, SourceDetailInfo.class));
        intent.putExtra("dubbingExtraPara", para);
        // The same recording path that para also carries.
        intent.putExtra("uploadPath", draft.getUserPath());
        intent.putExtra("fromdraft", true);
        intent.putExtra("draft", draft);
        startActivity(intent);
    }
}
