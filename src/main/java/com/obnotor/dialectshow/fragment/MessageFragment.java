/*
 * Fetches a message list from the server and shows it in a ListView. onCreateView inflates the
 * layout, initView finds the list, and initData sends a GET request with the date stored in
 * SettingUtil as its "date" parameter. The JSON reply is parsed into MessageItem objects. Entries
 * of type 6 and 7 are dropped, each non-empty date on a type 8 entry is written back through
 * SettingUtil, and the rest is bound to a new MessageListAdapter. onResume and onPause redraw the
 * list and report page start and end to two analytics services.
 */
package com.obnotor.dialectshow.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.MessageListAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.MessageItem;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.Logger;
import com.obnotor.dialectshow.util.SettingUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment{

    private View view;
    private ListView listView;
    private MessageListAdapter mMessageListAdapter;
    /**
     * Filled only by the success callback, and handed to the adapter as-is, so later changes to it
     * appear on the next notifyDataSetChanged.
     */
    private List<MessageItem> lists;


    /**
     * Query parameters for the list request, rebuilt on each initData call.
     */
    private Map<String,String> map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout's layout_* attributes are not resolved against the
        // container.
        view = inflater.inflate(R.layout.fragment_message, null);
        initView();
        return view;
    }

    private void initView(){
        listView = (ListView)view.findViewById(R.id.listview);
        // The request starts as soon as the list view exists; the adapter is attached later, from
        // the callback.
        initData();
    }

    private void initData() {
        String date=SettingUtil.getSystemMsgDate(getActivity());
        // Spaces in the stored date are escaped by hand before the value goes into the query, so
        // "A B" is sent as "A%20B".
        date=date.replace(" ","%20");
        map = new HashMap<String,String>();
        map.put("date", date);
        HttpClient.get(getActivity(), HttpConfig.GET_MYMESSAGELIST,map, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // the user may have left the page before the answer came
                if (!isAdded()) {
                    return;
                }
                CommonResult commonResult = new Gson().fromJson(response.toString(), CommonResult.class);
                // Code 0 means success. Any other code shows the server's msg as a toast and
                // leaves the list without an adapter.
                if (commonResult.getCode()==0){
                    try {
                        // The data field is read as a string and parsed again into a typed list; a
                        // missing data key throws JSONException, which the catch below handles.
                        lists = new Gson().fromJson(response.getString("data").toString(), new TypeToken<List<MessageItem>>() {}.getType());
                        Logger.d("lists", "" + lists.size());
                        // An empty list sets no adapter, so the view stays empty.
                        if (lists.size()>0){
                            for (int i = 0;i<lists.size();i++){
                                // After a removal, stepping i back keeps the index on the item
                                // that slid into slot i. For types [6, 7, 1], both removals run at
                                // i = 0 and the loop ends with [1].
                                if (lists.get(i).getType()==6 ){
                                    lists.remove(lists.get(i));
                                    i--;
                                    continue;
                                }
                                if (lists.get(i).getType()==7  ){
                                    lists.remove(lists.get(i));
                                    i--;
                                    continue;
                                }
                                // Type 8 items stay in the list; their non-empty dates are passed
                                // to setSystemMsgDateBendi in list order.
                                if (lists.get(i).getType()==8  ){
                                    String ds =lists.get(i).getDate();
                                    if (!TextUtil.isEmpty(ds)){
                                        SettingUtil.setSystemMsgDateBendi(getActivity(),ds);
                                    }
                                }
                            }
                            mMessageListAdapter = new MessageListAdapter(getActivity(),lists);
                            listView.setAdapter(mMessageListAdapter);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),R.string.jsonprasererror,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(),commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            // Both failure paths tell the user, while the page is still shown; no adapter is set.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after a successful, non-empty load; coming back to the page
        // redraws its rows from the current list.
        if (mMessageListAdapter!=null){
            mMessageListAdapter.notifyDataSetChanged();
        }
        // Each start call is paired with an end call of the same name in onPause, for both
        // analytics services.
        MobclickAgent.onPageStart("MessageFragment"); //统计页面
        StatService.trackBeginPage(getActivity(), "MessageFragment");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageFragment");
        StatService.trackEndPage(getActivity(), "MessageFragment");
    }
}
