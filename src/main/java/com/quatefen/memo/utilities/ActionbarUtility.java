/*
 * Replaces an activity's support action bar with the shared custom layout. It shows the given
 * title and sends clicks on the back arrow and on its container to the listener.
 */
package com.quatefen.memo.utilities;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatefen.memo.R;

public class ActionbarUtility {

    /**
     * 标题栏：标题和返回按钮，右侧文字隐藏
     */
    public static void setActionbarTitle(ActionBarActivity activity, String title, View.OnClickListener listener) {
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(activity).inflate(R.layout.actionbar_layout, null);
        ((TextView) view.findViewById(R.id.actionbar_layout_tv_actionbar_title)).setText(title);
        // INVISIBLE keeps the right-hand slot's space in the layout, so the title does not shift.
        view.findViewById(R.id.actionbar_layout_tv_actionbar_right).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.actionbar_layout_iv_back).setOnClickListener(listener);
        view.findViewById(R.id.actionbar_layout_ll_back).setOnClickListener(listener);
        activity.getSupportActionBar().setCustomView(view, lp);
        // Elevation 0 removes the bar's shadow.
        activity.getSupportActionBar().setElevation(0);
    }
}
