/*
 * Publishes either a news post with pictures or a resume project entry, chosen by the "type"
 * extra. TYPE_NEWS opens the photo picker straight from onCreate and closes again if no picture
 * comes back. picList holds the chosen pictures and is shared by the activity, GridAdapter and the
 * picker and gallery intents. Both of those screens return under pickRequestCode, and a result
 * replaces the list. Submit hands all input to PublishDynamicService and finishes without waiting
 * for the upload.
 */
package com.obnerio.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnerio.ArtsApplication;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.custom.GridLayout;
import com.obnerio.service.PublishDynamicService;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.ToastUtil;
import com.obnerio.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * 发布动态
 */
public class PublishNewsActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView cancelText;
    private GridLayout picGrid; // 动态图片
    private EditText contentEdit; // 动态描述文字 or 角色
    private EditText productNameEdit; // 项目名称

    /**
     * These are plain static ints. Besides 1 and 2, the code also treats type 0 as a separate case
     * that adds a project entry and reports back to the caller.
     */
    public static int TYPE_NEWS = 1;
    public static int TYPE_RESUME = 2;

    private int type = TYPE_NEWS;

    private GridAdapter adapter;// 生成动态图片网格
    private int itemSize; // 动态图片网格的大小

    TextView curDateText;// 日期textview
    /**
     * A value of 0 means no date is chosen yet, and validateInput treats 0 as invalid.
     */
    long dateMillis = 0;// 项目经历时间（毫秒）
    ArrayList<PhotoPickActivity.ImageInfo> picList = new ArrayList<PhotoPickActivity.ImageInfo>();

    /**
     * Request code of the photo picker and the gallery, checked in onActivityResult.
     */
    final int pickRequestCode = 20;

    private void bindViews() {
        picGrid = (GridLayout) findViewById(R.id.pic_grid);
        contentEdit = (EditText) findViewById(R.id.content);
        productNameEdit = (EditText) findViewById(R.id.product_name);
        cancelText = (TextView) findViewById(R.id.left_btn_cancel);
    }

    private void bindListeners() {
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // Any touch on the root hides the keyboard. Returning false leaves the touch unconsumed,
        // so child views still get it.
        findViewById(R.id.root_layout).setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideKeyboard();
                        return false;
                    }
                });

        picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        picGrid.setAdapter(adapter);
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getCount is size+1, so the last position is the add cell. With 3 pictures,
                // positions 0–2 are images and position 3 opens the picker.
                if (position == picList.size()) {

                    Intent intent = new Intent(PublishNewsActivity.this,
                            PhotoPickActivity.class);

                    intent.putExtra("dataSize", picList.size());
                    intent.putExtra("pickdata", picList);
                    startActivityForResult(intent, pickRequestCode);

                } else {

                    Intent intent = new Intent(PublishNewsActivity.this,
                            GalleryActivity.class);
                    intent.putExtra("alldata", picList);
                    intent.putExtra("pickdata", picList);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, pickRequestCode);

                }
            }
        });
    }

    /**
     * 设置显示文案
     */
    private void setupByType() {

        // Four columns share the width left after six gaps of 10dp. For example, with a width of
        // 1080 and dip2px(10) returning 30, the result is (1080-180)/4 = 225 pixels.
        itemSize = (ArtsApplication.screenWidth - ViewUtils.dip2px(10) * 6) / 4;

        // curDateText is looked up only for resume types and stays null for news, whose layout is
        // inflated without the date row.
        if (type != TYPE_NEWS) {
            curDateText = (TextView) findViewById(R.id.cur_date);
            curDateText.setOnClickListener(this);
        }

        // Type 0 gets its own heading, shows the second heading view and relabels the button "完成".
        if (type == 0) {// 添加演出项目经历
            ((TextView) findViewById(R.id.top_text1)).setText("演艺项目经历");
            findViewById(R.id.top_text2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.right_btn)).setText("完成");
        }
        if (type == TYPE_RESUME) {
            ((TextView) findViewById(R.id.top_text1)).setText("添加演艺项目经历");
            ((TextView) findViewById(R.id.right_btn)).setText("发布");
        }

    }

    private void submit() {
        Intent service = new Intent(this, PublishDynamicService.class);
        service.putExtra("name", productNameEdit.getText().toString()); // 项目名称
        service.putExtra("role", contentEdit.getText().toString()); // 动态描述文字，或则角色
        // The date is sent only for resume types, so news posts carry no time extra.
        if (type != TYPE_NEWS)
            service.putExtra("time", dateMillis); // 日期

        service.putExtra("picList", picList);

        startService(service);

        if (type == TYPE_NEWS) {
            ToastUtil.showToast("正在发布动态");
        } else {
            ToastUtil.showToast("正在发布简历");
            // Only type 0 reports RESULT_OK. Other types close without setting a result.
            if (type == 0)
                setResult(RESULT_OK);// 添加演出项目经历,通知调用者
        }
        finish();
    }

    /**
     * Cancel only closes the dialog; input and picked pictures stay as they are.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                PublishNewsActivity.this);
        builder.setMessage("退出此次编辑？");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Resume types need a name, a role and a past, non-zero date; these text checks do not trim
     * whitespace. Every type needs at least one picture.
     */
    private boolean validateInput() {
        if (type != TYPE_NEWS) {
            if (TextUtils.isEmpty(productNameEdit.getText().toString())) {
                ToastUtil.showToast("项目名称不能为空！");
                return false;
            }

            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                ToastUtil.showToast("角色不能为空！");
                return false;
            }
            // A future date is rejected. Picking today passes, because showDatePicker keeps the
            // current time of day.
            if (dateMillis == 0 || dateMillis > System.currentTimeMillis()) {
                ToastUtil.showToast("选择的时间不合法!");
                return false;
            }

        }
        if (picList.size() == 0) {
            ToastUtil.showToast("请上传图片~");
            return false;
        }

        return true;
    }

    public void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (im.isActive()
                && PublishNewsActivity.this.getCurrentFocus() != null) {

            im.hideSoftInputFromWindow(PublishNewsActivity.this
                            .getCurrentFocus().getWindowToken(),
                    0);

        }

    }

    /**
     * The picker opens on today's date. The listener sets only year, month and day on a fresh
     * Calendar, so the stored millis keep the time of day at which the date was chosen.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(PublishNewsActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateMillis = c.getTimeInMillis();// 获取日期
                        curDateText.setText(new SimpleDateFormat(
                                "yyyy年MM月dd日").format(new Date(dateMillis)));
                    }
                }, year, month, day).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means a news post.
        type = getIntent().getIntExtra("type", TYPE_NEWS);
        if (type == TYPE_NEWS) {
            setContentView(R.layout.publish_news_layout);
            // News posting begins with the picker open. If the picker returns nothing,
            // onActivityResult closes this screen.
            startActivityForResult(new Intent(this, PhotoPickActivity.class), pickRequestCode);
        } else {
            setContentView(R.layout.publish_resume_layout);
        }
        bindViews();
        bindListeners();
        setupByType();
    }

    /**
     * The back key shows the exit dialog instead of closing the screen; the method returns true,
     * so no key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the list is replaced with the returned "data" collection. Any other result
        // keeps the current list.
        if (requestCode == pickRequestCode) {
            if (resultCode == RESULT_OK) {
                picList.clear();
                picList.addAll((Collection<? extends PhotoPickActivity.ImageInfo>) data
                        .getSerializableExtra("data"));

            }

            // For news, an empty list after any picker result closes the screen. For example,
            // cancelling the first picker finishes the activity.
            if (picList.size() <= 0 && type == TYPE_NEWS)
                finish();

            // Refreshes the grid after every picker result, including cancelled ones.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                // Network is checked before validation, so with no connection the user sees only
                // the network toast.
                if (!NetCheckUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(R.string.net_no);
                    break;
                }
                if (validateInput()) {
                    submit();
                }
                break;
            case R.id.left_btn_cancel:
                confirmExit();
                break;

            case R.id.cur_date:// 项目经历时间
                showDatePicker();
                break;
        }
    }

    /**
     * Shows one cell per picture plus a trailing add cell. getItem and getItemId are not used for
     * lookup, since clicks work from the position alone.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedIndex = -1;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return picList.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bind sets the cell size, so recycled views stay square at itemSize.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize,
                    itemSize));
            // A reused cell may come from the hidden add cell.
            holder.imageView.setVisibility(View.VISIBLE);
            if (position == picList.size()) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                // Once picList holds MAX_PICK pictures, the add cell is hidden, so no new pick can
                // start from the grid.
                if (position == PhotoPickActivity.MAX_PICK) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else {
                // A new BitmapUtils is built for each bind. It loads the picture from its path,
                // capped at the cell size.
                BitmapUtils bitmapUtils = new BitmapUtils(PublishNewsActivity.this);
                bitmapUtils.configDefaultBitmapMaxSize(itemSize, itemSize).display(holder.imageView,
                        picList.get(position).path);

            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;
        }
    }

}
