/*
 * Builds a selection screen of category buttons from the two category lists in StateUtil and
 * returns the chosen ids and names to the caller as an activity result. The launching intent picks
 * the mode: type 1 allows up to three picks, while type 2, the default, adds a "全部" (all) button
 * that excludes individual picks. initViews reads the extras, lays out the buttons and marks those
 * listed in the cate extra. onClick sends taps to toggleSelect, which keeps selectedButtons and
 * isBtnAllSelect in step, and the right button packs that state into the result before finishing.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnerio.ArtsApplication;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.model.CateBean;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;
import com.obnerio.utils.ViewUtils;

import java.util.ArrayList;

public class selectOppActivity extends BaseActivity implements View.OnClickListener {

    private boolean isBtnAllSelect = false; //全部按钮是否被选择

    /**
     * Mode read from the "type" extra: 1 caps picks at three and returns resultIds and resultName;
     * any other value (2 by default) shows the all button and returns isBtnAllSelect, or idStr and
     * nameStr.
     */
    private int type = 2;
    private LinearLayout leftButtonLayout;
    private TextView rightButton;
    private TextView topText;
    private TextView explainText;
    /**
     * Buttons currently picked, in the order they were picked, with pre-selected ones in layout
     * order; each tag holds the category id that is returned to the caller.
     */
    private ArrayList<Button> selectedButtons;
    private LinearLayout rootLayout;
    private Button allButton;

    /**
     * Comma-separated ids of categories to show as already selected, taken from the "cate" extra;
     * null when the extra is absent.
     */
    private String cate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectopp);
        initViews();
    }

    private void initViews() {
        // Without a "type" extra the defaults stay: type 2, the all button off and nothing
        // pre-selected. The all-button state is only restored in type 2, so in type 1 it stays
        // false.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 2);
            if (type == 2) {
                isBtnAllSelect = getIntent().getBooleanExtra("isBtnAllSelect", false);
            }

            cate = getIntent().getStringExtra("cate");
        }

        leftButtonLayout = (LinearLayout) findViewById(R.id.left_btn);
        rightButton = (TextView) findViewById(R.id.right_btn);
        explainText = (TextView) findViewById(R.id.explain);
        topText = (TextView) findViewById(R.id.top_text);
        leftButtonLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        selectedButtons = new ArrayList<Button>();
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        int padding = ViewUtils.dip2px(5.0F);
        // Three buttons fit per row, each with a padding margin on both sides. Example: a 1080 px
        // screen and 10 px padding give (1080 - 100) / 3 = 326 px, so a row takes 3 × (326 + 20) =
        // 1038 px.
        int buttonWidth = (ArtsApplication.screenWidth - padding * 10) / 3;

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(this, 40.0F));
        lineParams.setMargins(0, padding, 0, padding);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, ViewUtils.dip2px(this, 40.0F));
        buttonParams.setMargins(padding, 0, padding, 0);
        LinearLayout.LayoutParams splitLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        splitLineParam.setMargins(padding, padding * 2, padding, padding * 2);
        //全部
        if (type == 2) {
            LinearLayout parent;
            allButton = new Button(this);
            LinearLayout.LayoutParams allButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            allButtonParams.setMargins(padding, 0, padding, 0);
            allButton.setLayoutParams(allButtonParams);
            parent = new LinearLayout(this);
            parent.setLayoutParams(lineParams);
            parent.addView(allButton);
            allButton.setText("全部");
            rootLayout.addView(parent);
            allButton.setOnClickListener(this);
            // The all button starts highlighted only when the caller passed isBtnAllSelect as
            // true.
            if (!isBtnAllSelect) {
                setUnselectedStyle(allButton);
            } else {
                allButton.setBackgroundResource(R.drawable.btn_blue_bg);
                allButton.setTextColor(getResources().getColorStateList(R.color.white));
            }
            View splitLine = new View(this);
            splitLine.setBackgroundResource(R.color.btn_ddd);
            splitLine.setLayoutParams(splitLineParam);
            rootLayout.addView(splitLine);
        } else {
            // Type 1 relabels the header and explanation for picking an occupation, up to three.
            topText.setText("选择职业");
            explainText.setText("选择正在或期望从事的职业，便于精准推荐合作机会。可以多选，不多于三项");
        }

        ArrayList<CateBean> totalBeans = StateUtil.getCateTotalList();
        ArrayList<CateBean> secondBeans =  StateUtil.getCateSecondList();


        int count;
        LinearLayout parent = null;
        Button button;
        // Each top-level category gets its children (secondBeans whose parent_id equals its
        // cate_id) laid out in rows of up to three, followed by a divider. A category with no
        // children gets only the divider.
        for (CateBean totalType : totalBeans) {
            count = 0;
            for (int i = 0; i < secondBeans.size(); i++) {
                if (totalType.cate_id == secondBeans.get(i).parent_id) {
                    if (count == 0) {
                        parent = new LinearLayout(this);
                        parent.setLayoutParams(lineParams);
                    }
                    button = new Button(this);
                    button.setTag(secondBeans.get(i).cate_id + "");
                    button.setLayoutParams(buttonParams);
                    button.setText(secondBeans.get(i).cate_name);
                    if (cate != null) {
                        // Wrapping both sides in commas allows only whole-id matches: cate "3,12"
                        // becomes ",3,12,", which contains ",12," but not ",1,".
                        if (("," + cate + ",").contains("," + secondBeans.get(i).cate_id + ",")) {
                            setSelectedStyle(button);
                            selectedButtons.add(button);
                        } else {
                            setUnselectedStyle(button);
                        }
                    } else {
                        setUnselectedStyle(button);
                    }
                    button.setOnClickListener(this);
                    parent.addView(button);
                    count++;
                }

                // a row holds at most three buttons; the last row may be shorter
                if (count == 3 || (count >= 1 && secondBeans.size() == i + 1)) {
                    rootLayout.addView(parent);
                    count = 0;
                }
            }

            View splitLine = new View(this);
            splitLine.setBackgroundResource(R.color.btn_ddd);
            splitLine.setLayoutParams(splitLineParam);
            rootLayout.addView(splitLine);
        }
    }

    private void setSelectedStyle(View v) {
        v.setBackgroundResource(R.drawable.btn_green_bg);
        ((Button) v).setTextColor(getResources().getColorStateList(R.color.white));
    }

    private void setUnselectedStyle(View v) {
        v.setBackgroundResource(R.drawable.btn_white_bg);
        ((Button) v).setTextColor(getResources().getColorStateList(R.color.name_999));
    }

    /**
     * Type 1 result: ids joined by commas and names by spaces, in selectedButtons order, with the
     * trailing separator dropped. The launching intent is reused as the result, so its original
     * extras travel back too. With no picks the result is RESULT_CANCELED with no data.
     */
    private void returnSelectedIds() {
        if (selectedButtons.size() > 0) {
            Intent data = getIntent();
            StringBuilder idsBuilder = new StringBuilder();
            StringBuilder namesBuilder = new StringBuilder();
            for (Button btn : selectedButtons) {
                idsBuilder.append(btn.getTag() + "");
                idsBuilder.append(",");

                namesBuilder.append(btn.getText().toString());
                namesBuilder.append(" ");
            }

            idsBuilder.deleteCharAt(idsBuilder.length() - 1);
            namesBuilder.deleteCharAt(namesBuilder.length() - 1);


            data.putExtra("resultIds", idsBuilder.toString());
            data.putExtra("resultName", namesBuilder.toString());
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Type 2 result: cancelled only when nothing is picked and all is off. With all on, only
     * isBtnAllSelect true is returned. Otherwise idStr and nameStr are both joined by commas,
     * unlike the space-joined names of type 1.
     */
    private void returnAllResult() {
        if (selectedButtons.size() <= 0 && !isBtnAllSelect) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent data = getIntent();
            data.putExtra("isBtnAllSelect", isBtnAllSelect);
            if (isBtnAllSelect) {
                setResult(Activity.RESULT_OK, data);
            } else {
                StringBuilder idsBuilder = new StringBuilder();
                StringBuilder namesBuilder = new StringBuilder();
                for (Button btn : selectedButtons) {
                    idsBuilder.append(btn.getTag() + "");
                    idsBuilder.append(",");
                    namesBuilder.append(btn.getText().toString());
                    namesBuilder.append(",");
                }
                idsBuilder.deleteCharAt(idsBuilder.length() - 1);
                namesBuilder.deleteCharAt(namesBuilder.length() - 1);
                data.putExtra("idStr", idsBuilder.toString());
                data.putExtra("nameStr", namesBuilder.toString());
                setResult(Activity.RESULT_OK, data);
            }
        }
    }

    /**
     * Keeps the all button and individual picks mutually exclusive: turning all on restyles and
     * clears every picked button, and picking any button turns all off. Tapping a picked button
     * unpicks it. Only type 1 enforces the three-item cap, showing a toast instead of adding a
     * fourth.
     */
    private void toggleSelect(View v) {
        if (allButton == v) {
            if (!isBtnAllSelect) {

                isBtnAllSelect = true;
                v.setBackgroundResource(R.drawable.btn_blue_bg);

                ((Button) v).setTextColor(getResources().getColorStateList(R.color.white));
                for (Button btn : selectedButtons) {
                    btn.setBackgroundResource(R.drawable.btn_white_bg);
                    btn.setTextColor(getResources().getColorStateList(R.color.name_999));
                }
                selectedButtons.clear();
            } else {
                isBtnAllSelect = false;
                v.setBackgroundResource(R.drawable.btn_white_bg);
                ((Button) v).setTextColor(getResources().getColorStateList(R.color.name_999));
            }
        } else {
            // isBtnAllSelect can only become true in type 2, so allButton, which is created only
            // there, is never touched while null.
            if (isBtnAllSelect) {
                isBtnAllSelect = false;
                allButton.setBackgroundResource(R.drawable.btn_white_bg);
                allButton.setTextColor(getResources().getColorStateList(R.color.name_999));
            }

            if (selectedButtons.contains(v)) {
                selectedButtons.remove(v);
                setUnselectedStyle(v);
            } else {
                if (type == 1 && selectedButtons.size() >= 3) {
                    ToastUtil.showToast("不能多于三项！");
                } else {
                    selectedButtons.add((Button) v);
                    setSelectedStyle(v);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // buttons created in code have no id
            case View.NO_ID:
                toggleSelect(v);
                break;
            case R.id.left_btn:
                // The left button leaves without returning any selection.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.right_btn:
                // The result is set before finish so that the caller receives it.
                if (type == 1) {
                    returnSelectedIds();
                } else {
                    returnAllResult();
                }

                finish();
                break;
            default:
                break;
        }

    }

}
