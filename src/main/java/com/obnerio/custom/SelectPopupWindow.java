/*
 * Shows a bottom menu popup with three entries. Each entry dismisses the popup and then starts
 * another activity. A release above the menu panel also dismisses it. The first entry goes through
 * the static openPublishChance, which other code can call with any Activity. That method checks
 * StateUtil.hasPermission and then either opens PublicChanceActivity for a result or offers to
 * open PerAuthoAty.
 */
package com.obnerio.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obnerio.R;
import com.obnerio.activitys.CheckFriendsActivity;
import com.obnerio.activitys.PerAuthoAty;
import com.obnerio.activitys.PublicChanceActivity;
import com.obnerio.activitys.SuggestionActivity;
import com.obnerio.utils.StateUtil;

public class SelectPopupWindow extends PopupWindow {

    /**
     * Three tappable rows from the bottomdialog layout, each wired in the constructor.
     */
    LinearLayout dongtaiLayout, haoyouLayout, suggestionLayout;
    View popupView;

    public SelectPopupWindow(final Activity activity) {

        super(activity);

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        popupView = inflater.inflate(R.layout.bottomdialog, null);

        // 获取按钮
        dongtaiLayout = (LinearLayout) popupView.findViewById(R.id.linear_dongtai);
        haoyouLayout = (LinearLayout) popupView.findViewById(R.id.linear_haoyou);
        suggestionLayout = (LinearLayout) popupView.findViewById(R.id.linear_suggestion);

        // 设置弹出窗体的View
        this.setContentView(popupView);
        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mystyle);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        dongtaiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the activity starts, so the popup is already gone when the
                // user comes back.
                dismiss();
                openPublishChance(activity);
            }
        });

        haoyouLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(activity, CheckFriendsActivity.class);
                activity.startActivity(intent);
            }
        });

        suggestionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(activity, SuggestionActivity.class);
                activity.startActivity(intent);
            }
        });

        // popupView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        popupView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_UP is checked, so a drag that starts inside the panel and is
                // released above it still closes the popup; y and the panel top are both in the
                // content view's coordinates.
                int height = popupView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Static so that any Activity can reuse the same permission check; the publishing screen's
     * result reaches activity's onActivityResult with request code 35, which the caller must
     * match.
     */
    public static void openPublishChance(final Activity activity) {
        if (StateUtil.hasPermission()) {
            Intent intent = new Intent(activity, PublicChanceActivity.class);
            activity.startActivityForResult(intent, 35);
        } else {
            // Without permission a two-button dialog is shown: the negative button only closes it,
            // and the positive button closes it and opens PerAuthoAty.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("认证会员才能发布机会！现在去认证？");
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, PerAuthoAty.class);
                            activity.startActivity(intent);
                        }
                    });
            builder.create().show();
        }
    }

}
