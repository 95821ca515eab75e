/*
 * Builds a full-width bottom popup from the alert_dialog layout, with take-photo, pick-photo and
 * cancel buttons. Both photo buttons share the caller's click listener, which must tell them apart
 * by view. Cancel and releases above the panel only dismiss the popup. The constructor does all
 * the setup, so the caller only needs to show the window.
 */
package com.obnerio.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obnerio.R;

public class SelectPicPopupWindow extends PopupWindow{

    private Button takePhotoButton, pickPhotoButton, cancelButton;
    View popupView;

    public SelectPicPopupWindow(Activity activity, View.OnClickListener onClickListener) {

        super(activity);

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the layout root's own size parameters are dropped and the
        // popup's width and height settings below apply.
        popupView = inflater.inflate(R.layout.alert_dialog, null);

        takePhotoButton = (Button) popupView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);

        //cancel button click listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        //take and pick photo button click listener
        pickPhotoButton.setOnClickListener(onClickListener);
        takePhotoButton.setOnClickListener(onClickListener);

        // set dialog view
        this.setContentView(popupView);
        // set size
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // true to make sure activated
        this.setFocusable(true);

        Animation animation = AnimationUtils.loadAnimation(activity,
                R.anim.bottom_in);
        popupView.startAnimation(animation);

        this.setBackgroundDrawable(activity.getResources().getDrawable(
                R.color.alterdialog_tran_gray));

        // dismiss when released above the popup layout
        popupView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The top of the inner panel is the boundary: an ACTION_UP whose y lies above it
                // closes the popup, so with the panel top at 600 a release at y 400 dismisses and
                // a release at y 700 does not.
                int height = popupView.findViewById(R.id.popupwindow_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch that reaches the content view itself; the buttons receive
                // their own touches first.
                return true;
            }
        });

    }

}
