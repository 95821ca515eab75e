/*
 * Reuses the alert_dialog bottom popup layout, giving its two upper buttons new labels and colours
 * for a chat action and a call action. Both buttons share the caller's listener, which must tell
 * them apart by view. Cancel and releases above the panel dismiss the popup. Unlike
 * SelectPicPopupWindow, it accepts any Context and wraps the background colour in a ColorDrawable.
 */
package com.obnerio.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obnerio.R;

public class WorkInvitePopupWindow extends PopupWindow{

    private Button privateChatButton, callButton, cancelButton;
    View popupView;

    public WorkInvitePopupWindow(Context context, View.OnClickListener onClickListener) {

        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.alert_dialog, null);

        // The ids come from the shared layout: privateChatButton is the view with id
        // btn_take_photo and callButton the one with btn_pick_photo, so a listener that compares
        // view ids must use these ids.
        privateChatButton = (Button) popupView.findViewById(R.id.btn_take_photo);
        callButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);

        //cancel button click listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        //private chat and call button style and click listener
        privateChatButton.setText("私信沟通");
        privateChatButton.setBackgroundResource(R.drawable.btn_green_bg);
        callButton.setTextColor(context.getResources().getColorStateList(R.color.white));
        privateChatButton.setTextColor(context.getResources().getColorStateList(R.color.white));
        callButton.setBackgroundResource(R.drawable.btn_blue_bg);
        callButton.setText("拨通电话");
        callButton.setOnClickListener(onClickListener);
        privateChatButton.setOnClickListener(onClickListener);

        // set dialog view
        setContentView(popupView);
        // set size
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // true to make sure activated
        setFocusable(true);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
        popupView.startAnimation(animation);

        // The colour resource is wrapped in a ColorDrawable here, whereas SelectPicPopupWindow
        // passes the resource to getDrawable directly.
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.alterdialog_tran_gray)));

        // dismiss when released above the popup layout
        popupView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Same dismissal rule as the other popups: with the panel top at 600, a release at
                // y 400 dismisses and a release at y 700 inside the panel does not.
                int height = popupView.findViewById(R.id.popupwindow_layout).getTop();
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

}
