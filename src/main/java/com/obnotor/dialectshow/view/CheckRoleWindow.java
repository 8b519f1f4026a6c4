package com.obnotor.dialectshow.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnotor.dialectshow.R;

/**
 * Popup for choosing which of a two-role clip's roles to dub. Each role's button carries the role
 * as its tag and forwards the click to the listener given; the role being dubbed is highlighted.
 */
public class CheckRoleWindow {

    private final PopupWindow popupWindow;
    private final TextView title;
    private final TextView[] roleViews;

    public CheckRoleWindow(Activity activity, String role1, String role2, View.OnClickListener onRoleClick) {
        View view = LayoutInflater.from(activity).inflate(R.layout.check_role_window, null);
        title = (TextView) view.findViewById(R.id.check_role_title);
        roleViews = new TextView[]{(TextView) view.findViewById(R.id.check_role_1),
                (TextView) view.findViewById(R.id.check_role_2)};
        String[] roles = {role1, role2};
        for (int i = 0; i < roles.length; i++) {
            roleViews[i].setText(roles[i]);
            roleViews[i].setTag(roles[i]);
            roleViews[i].setOnClickListener(onRoleClick);
        }
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the roles over anchor. The first time a role must be chosen, so the popup stays until
     * one is; later a touch outside closes it.
     */
    public void show(View anchor, boolean isFirst, String currentRole) {
        title.setText(isFirst ? R.string.dubbing_role_first : R.string.dubbing_role_choose);
        for (TextView roleView : roleViews) {
            boolean current = roleView.getTag().equals(currentRole);
            roleView.setBackgroundColor(current ? Color.rgb(255, 200, 60) : Color.rgb(85, 85, 85));
        }
        popupWindow.setOutsideTouchable(!isFirst);
        popupWindow.setFocusable(!isFirst);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void hide() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
