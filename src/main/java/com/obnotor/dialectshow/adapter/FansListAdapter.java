/*
 * Binds rows of a follow-relation list (avatar, name, follow button) and lets the signed-in user
 * follow or unfollow the row's user over HTTP. The constructor's type picks how relation codes map
 * to button images, and spaceUserId decides what relation a successful follow records. A
 * follow-button tap with no logged-in user opens LoginActivity; otherwise, for types 1 to 3,
 * relation 3 leads to follow and any other relation to cancelFollow. Each request's success
 * handler writes the new relation into the item and calls notifyDataSetChanged, so getView redraws
 * the button from that value. Avatar and name taps go through the adapter's own onClick to the
 * user's space.
 */
package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.FansListItem;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.util.SettingUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own click listener for avatar and name; the follow button gets a separate
 * listener on each bind.
 */
public class FansListAdapter extends MyBaseAdapter<FansListItem> implements View.OnClickListener {
    /**
     * List type: 1, 2 and 3 enable the follow button's actions; the image mapping treats 1 on its
     * own and 2, 3 and any other value alike.
     */
    private int type;
    private ImageView followPic;
    /**
     * Id of the user whose space the list belongs to; compared with the acting user when a follow
     * succeeds.
     */
    private int spaceUserId;

    public FansListAdapter(Context context, int type, int spaceUserId) {
        super(context);
        this.type = type;
        this.spaceUserId = spaceUserId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.relationitem_view, null);
            holder = new ViewHolderHelper(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHelper) convertView.getTag();
        }
        final FansListItem item = getItem(position);
        RoundImageView userLogo = holder.getView(RoundImageView.class, R.id.iv_user_logo);
        // An empty avatar URL skips loading: the row shows the default head.
        if (!TextUtil.isEmpty(item.getUser_head())) {
            ImageLoader.getInstance().displayImage(item.getUser_head(), userLogo, new DisplayImageOptions.Builder().cacheInMemory(true)
                    .showStubImage(R.drawable.default_all_head_26).showImageOnFail(R.drawable.default_all_head_26)
                    .showImageForEmptyUri(R.drawable.default_all_head_26).cacheOnDisc(true).resetViewBeforeLoading(true).build());
        } else {
            // Cancelling any pending load stops an earlier row's avatar from landing on this
            // reused view after the default is set.
            ImageLoader.getInstance().cancelDisplayTask(userLogo);
            userLogo.setImageResource(R.drawable.default_all_head_26);
        }
        TextView userName = holder.getView(TextView.class, R.id.tv_user_name);
        // An empty name is cleared explicitly so a recycled row does not keep the previous name.
        if (!TextUtil.isEmpty(item.getUser_name())) {
            userName.setText(item.getUser_name());
        } else {
            userName.setText("");
        }
        followPic = holder.getView(ImageView.class, R.id.iv_follow);
        followPic.setTag(item);
        View view = holder.getView(View.class, R.id.divider);

        // In type 1, relation 3 shows unfollow, 1 follow-each and 0 followed; any other value
        // leaves the image the recycled view already had.
        if (type == 1) {
            if (item.getRelation() == 3) {
                followPic.setImageResource(R.drawable.all_button_unfollow);
            } else if (item.getRelation() == 1) {
                followPic.setImageResource(R.drawable.all_button_followeach);
            } else if (item.getRelation() == 0) {
                followPic.setImageResource(R.drawable.all_button_followed);
            }

        } else if (type == 2) {

            // Types 2 and above share one mapping: 1 and 0 as in type 1, and anything else,
            // including 3, shows the unfollow image.
            if (item.getRelation() == 1) {
                followPic.setImageResource(R.drawable.all_button_followeach);
            } else if (item.getRelation() == 0) {
                followPic.setImageResource(R.drawable.all_button_followed);
            } else {
                followPic.setImageResource(R.drawable.all_button_unfollow);
            }

        } else {
            if (item.getRelation() == 1) {
                followPic.setImageResource(R.drawable.all_button_followeach);
            } else if (item.getRelation() == 0) {
                followPic.setImageResource(R.drawable.all_button_followed);
            } else {
                followPic.setImageResource(R.drawable.all_button_unfollow);
            }
        }

        // The button is hidden on the signed-in user's own row; the stored user id must parse as
        // an int or parseInt throws.
        if (SettingUtil.getUser(mContext) != null && item.getUser_id() == Integer.parseInt(SettingUtil.getUser(mContext).getUser_id())) {
            followPic.setVisibility(View.GONE);
        } else {
            followPic.setVisibility(View.VISIBLE);
        }

        // Tags let the shared onClick and the follow callbacks read the row's item from the tapped
        // view.
        userLogo.setTag(item);
        userName.setTag(item);
        followPic.setTag(item);
        userLogo.setOnClickListener(this);
        userName.setOnClickListener(this);
        followPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no logged-in user the tap only opens the login screen.
                if (DialectShowApplication.user == null) { mContext.startActivity(new android.content.Intent(mContext, com.obnotor.dialectshow.ui.LoginActivity.class)); return; }
                // All three list types act the same: relation 3 follows, anything else cancels; a
                // type outside 1 to 3 does nothing.
                if (type == 1) {
                    if (item.getRelation() == 3) {
                        follow(Integer.parseInt(DialectShowApplication.user.getUser_id()), (FansListItem) v.getTag());
                    } else {
                        cancelFollow(Integer.parseInt(DialectShowApplication.user.getUser_id()), (FansListItem) v.getTag());
                    }
                } else if (type == 2) {
                    if (item.getRelation() == 3) {
                        follow(Integer.parseInt(DialectShowApplication.user.getUser_id()), (FansListItem) v.getTag());
                    } else {
                        cancelFollow(Integer.parseInt(DialectShowApplication.user.getUser_id()), (FansListItem) v.getTag());
                    }
                } else if (type == 3) {
                    if (item.getRelation() == 3) {
                        follow(Integer.parseInt(DialectShowApplication.user.getUser_id()), (FansListItem) v.getTag());
                    } else {
                        cancelFollow(Integer.parseInt(DialectShowApplication.user.getUser_id()), (FansListItem) v.getTag());
                    }
                }
            }
        });

        return convertView;
    }


    @Override
    public void onClick(View v) {
        // Avatar and name both open the user's space; the int id becomes a string by appending an
        // empty one.
        switch (v.getId()) {
            case R.id.iv_user_logo:
            case R.id.tv_user_name:
                JumpUtil.goUserSpace(mContext, ((FansListItem) v.getTag()).getUser_id() + "");
                break;
            default:
                break;

        }
    }

    /**
     * 关注
     */
    private void follow(final int userId, final FansListItem item) {
        // The request sends the acting user and the row's user as userId and friendUserId, both as
        // decimal strings.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId + "");
        map.put("friendUserId", item.getUser_id() + "");
        HttpClient.post(mContext, HttpConfig.POST_FOLLOW, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Code 0 means success; other codes show the server's msg. A missing code or
                    // msg throws JSONException, which is only printed, leaving the item unchanged.
                    int result = response.getInt("code");
                    if (result == 0) {
                        Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
                        //在自己的空间里关注时，按列表类型设置关系
                        if (spaceUserId == userId) {
                            // Following back from your own type-1 list records 1, which getView
                            // shows as follow-each; every other case records 0, shown as followed.
                            item.setRelation(type == 1 ? 1 : 0);
                        } else {
                            item.setRelation(0);
                        }
                        // Rebinding all rows is how the button image changes to match the new
                        // relation.
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "关注失败:" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // JsonHttpResponseHandler calls this overload when the error body parsed as a JSON
            // object and the String overload when it was plain text; both show the same failure
            // toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    /**
     * 取消关注
     */
    private void cancelFollow(int userId, final FansListItem item) {
        // Sends the same two parameters as follow, posted to the cancel-follow endpoint.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId + "");
        map.put("friendUserId", item.getUser_id() + "");
        HttpClient.post(mContext, HttpConfig.MAIN_PAGE_ATTENTION_CANCEL_FOLLOW, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int result = response.getInt("code");
                    if (result == 0) {
                        Toast.makeText(mContext, "取消关注成功", Toast.LENGTH_SHORT).show();
                        // Relation 3 makes the button show unfollow and makes the next tap call
                        // follow.
                        item.setRelation(3);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "取消关注失败:" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The failure overloads mirror those in follow, with the cancel-follow message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

}
