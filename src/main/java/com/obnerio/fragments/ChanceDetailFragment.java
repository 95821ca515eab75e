/*
 * Shows one work opportunity passed in as a serialized ChanceDetailBean and lets the viewer follow
 * its publisher or apply for it. onCreateView reads the bean, binds the views, fills them in
 * showDetail and then attaches click handling, in that order. The apply button chooses its action
 * from chance.status and the user's profile state: it opens a message dialog whose text goes to
 * the server, or a prompt to finish the profile first. A Handler refreshes the sign-up countdown
 * every second until the fragment is destroyed. A grid adapter shows the avatars of users who
 * viewed the opportunity, and each avatar links to that user's home page.
 */
package com.obnerio.fragments;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.obnerio.ArtsApplication;
import com.obnerio.R;
import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.activitys.FixUserInfoAty;
import com.obnerio.activitys.PublishNewsActivity;
import com.obnerio.activitys.UserApplyedAty;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.global.Config;
import com.obnerio.model.ApplyReslt;
import com.obnerio.model.BaseBean;
import com.obnerio.model.ChanceDetailBean;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;
import com.obnerio.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ChanceDetailFragment extends Fragment implements
        OnClickListener {
    private ImageView headImage;
    private ImageView smallImage;
    private TextView nameText;
    private TextView jobText;
    private TextView titleText;
    private TextView locationText;
    private TextView workTimeText;
    private WebView contentWebView;

    private BitmapUtils bitmapUtils;
    private long startTime;

    private RelativeLayout publishUserLayout;

    private Button nextButton;
    private GridView chanceGrid;
    ChanceDetailBean chance;
    Button followButton;

    ImageView rightArrow;

    /**
     * Puts the bean under the "chance" key, which onCreateView reads back. Creating the fragment
     * any other way leaves no arguments for onCreateView to read.
     */
    public static ChanceDetailFragment newInstance(ChanceDetailBean chance) {
        ChanceDetailFragment fragment = new ChanceDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("chance", chance);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 关注某个用户
     *
     * @param userId 被关注用户的id
     */
    private void followUser(final long userId) {
        HttpUtils utils = new HttpUtils();
        // A cache expiry of zero keeps a cached GET result from being reused, so each call reaches
        // the server.
        utils.configCurrentHttpCacheExpiry(0);
        String url = Config.baseUrl
                + "/soaapi/v1/soap/club.php?act=followUser&token="
                + StateUtil.getTicket() + "&followId=" + userId + "&flag=1";
        utils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast(R.string.net_error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // Only statusCode 0 changes the UI: the follow button is hidden and the arrow
                // shown, matching the followed state that showDetail sets up. Any other status
                // leaves the screen as it was and shows no message.
                BaseBean baseBean = JSONUtil.gson.fromJson(info.result,
                        BaseBean.class);
                if (baseBean.statusCode == 0) {
                    ToastUtil.showToast("关注成功");
                    followButton.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindViews(View v) {
        rightArrow = (ImageView) v.findViewById(R.id.right_arrow);
        publishUserLayout = (RelativeLayout) v.findViewById(R.id.publishUser_layout);
        smallImage = (ImageView) v.findViewById(R.id.small_img);
        workTimeText = (TextView) v.findViewById(R.id.worktime);
        locationText = (TextView) v.findViewById(R.id.work_location);
        contentWebView = (WebView) v.findViewById(R.id.web_content);
        // Below KitKat the WebView gets 10 dp side margins set in code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(ViewUtils.dip2px(getActivity(), 10), 0,
                    ViewUtils.dip2px(getActivity(), 10), 0);
            contentWebView.setLayoutParams(params);
        }
        headImage = (ImageView) v.findViewById(R.id.head);
        nameText = (TextView) v.findViewById(R.id.publish_name);
        jobText = (TextView) v.findViewById(R.id.job);
        followButton = (Button) v.findViewById(R.id.follow_btn);
        titleText = (TextView) v.findViewById(R.id.publish_chance_title);
        // deadlineText is declared next to the countdown Handler but bound here with the other
        // views, before showDetail and the Handler read it.
        deadlineText = (TextView) v.findViewById(R.id.publish_chance_deadline);
        chanceGrid = (GridView) v.findViewById(R.id.publish_chance_grid);
        nextButton = (Button) v.findViewById(R.id.btn_next);
    }

    private void applyForChance(String content) {
        // When the user is not logged in, nothing is sent and no message is shown.
        if (StateUtil.isLoggedIn()) {
            String msg = content;
            try {
                // Encoding keeps characters such as spaces or '&' in the message from breaking the
                // query string. If encoding throws, the raw text is sent.
                msg = URLEncoder.encode(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = Config.baseUrl
                    + "/soaapi/v1/soap/base.php?act=applyChance&token="
                    + StateUtil.getTicket() + "&id=" + chance.id + "&msg=" + msg;
            HttpUtils utils = new HttpUtils();
            utils.configCurrentHttpCacheExpiry(0);
            utils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtil.showToast(msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The raw response goes through the shared interceptor before it is parsed
                        // here.
                        RequestInterceptor.handleResponse(getActivity(),
                                responseInfo.result);
                        ApplyReslt result = JSONUtil.gson.fromJson(
                                responseInfo.result, ApplyReslt.class);
                        if (result != null) {
                            if (result.statusCode == 0) {
                                ((ChanceDetailActivity) getActivity()).reloadDetail();
                            } else {
                                ToastUtil.showToast(result.msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Requires bindViews and bitmapUtils to have run first. Any exception is only printed, so the
     * views after the failing step stay as the layout left them.
     */
    private void showDetail() {
        try {
            if (chance != null) {
                titleText.setText(chance.title);
                String deadline = DateTimeUtil
                        .getCountdownText(chance.baoming_end_time);
                deadlineText.setText(deadline);
                // The countdown starts only when the text is not the expired message. An expired
                // deadline is shown in orange instead.
                if (deadline.equals("信息已过期")) {
                    deadlineText.setTextColor(getActivity().getResources()
                            .getColorStateList(R.color.color_orange));
                } else {
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
                // A user label, when present, takes precedence over the category name.
                if (!TextUtils.isEmpty(chance.userlabel)) {
                    jobText.setText(chance.userlabel);
                } else {
                    jobText.setText(chance.u_cate_name);
                }
                if (TextUtils.isEmpty(chance.pic)) {
                    smallImage.setVisibility(View.GONE);
                } else {
                    // The thumbnail URL gets "s_" inserted after its last slash. With no picture,
                    // the image view is hidden entirely.
                    bitmapUtils.display(
                            smallImage,
                            StringUtils.insertAfterLastSlash(
                                    chance.pic, "s_"));
                }
                bitmapUtils
                        .display(headImage,
                                StringUtils.replaceUnderscoreSuffix(
                                        chance.photoUrl, "160"));
                locationText.setText(chance.region_name == null ? "" : chance.region_name);
                // Each formatted start and end date loses its first five characters before the two
                // are joined into one range.
                workTimeText.setText(DateTimeUtil
                        .formatDate(chance.job_start).substring(5)
                        + " 至 "
                        + DateTimeUtil.formatDate(chance.job_end).substring(5));
                nameText.setText(chance.nickname);
                // The follow button appears only when the publisher is not followed and is not the
                // logged-in user. In every other case the arrow to the publisher's page is shown
                // instead.
                if (chance.is_follow == 0) {
                    if (("" + chance.user_id).equals(StateUtil.getLoginUid())) {
                        rightArrow.setVisibility(View.VISIBLE);
                        followButton.setVisibility(View.GONE);
                    } else {
                        //不是自己的
                        followButton.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.GONE);
                    }
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);
                }
                contentWebView.setVerticalScrollbarOverlay(false);
                WebSettings settings = contentWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自动适应大小
                // Wrapping the content in a div whose images take 100% width makes pictures fit
                // the WebView. The string replace then removes every backslash from the markup
                // before loading.
                final String textWidthAutoCss = "<html>" + "<head><style> body{margin:15;} "
                        + " .widthAuto{width: 100%;}" + " .widthAuto img{width: 100%;}"
                        + " </style></head>" + "<body><div class=\"widthAuto\"> "
                        + chance.content + "</div> </body>" + "</html>";
                contentWebView.loadDataWithBaseURL("", textWidthAutoCss.replaceAll("\\\\", ""),
                        "text/html", "utf-8", null);
                // Works out how many 30 dp cells fit across the screen minus 10 dp on each side.
                // For example, if dip2px gives 30 for 10 and 90 for 30 on a 1080 px screen, then
                // columns = (1080 - 60) / 90 = 11. The grid then uses 10 columns with a spacing of
                // 90 / 9 = 10 px.
                int columns = (ArtsApplication.screenWidth - 2
                        * ViewUtils.dip2px(10)) / ViewUtils.dip2px(30);
                chanceGrid.setNumColumns(columns - 1);
                chanceGrid.setHorizontalSpacing(ViewUtils.dip2px(30)
                        / (columns - 2));
                chanceGrid.setVerticalSpacing(ViewUtils.dip2px(30)
                        / (columns - 2));
                ViewUserAdapter viewUserAdapter = new ViewUserAdapter(getActivity(),
                        chance.view_user, ViewUtils.dip2px(30));
                chanceGrid.setAdapter(viewUserAdapter);
                // Status 0 keeps the default button unless the sign-up end time has passed, in
                // which case the button is disabled and grayed. Statuses 20 and 30 both get the
                // gray "applied, view progress" look. Status 40 and any other value leave the
                // layout's default.
                switch (chance.status) {
                    case 0:
                        if (System.currentTimeMillis() >= chance.baoming_end_time) {
                            nextButton.setEnabled(false);
                            nextButton.setText("机会已过期，下次要快一点哦！");
                            nextButton.setTextColor(getResources().getColor(
                                    R.color.white));
                            nextButton.setBackgroundResource(R.drawable.bg_gray_selector);
                        }
                        break;
                    case 20:
                        nextButton.setText("已报名，查看进展");
                        nextButton.setTextColor(getResources().getColor(
                                R.color.white));
                        nextButton.setBackgroundResource(R.drawable.bg_gray_selector);
                        break;
                    case 30:
                        nextButton.setText("已报名，查看进展");
                        nextButton.setTextColor(getResources().getColor(
                                R.color.white));
                        nextButton.setBackgroundResource(R.drawable.bg_gray_selector);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after bindViews, since it uses the bound buttons and layout.
     */
    private void setListeners() {
        nextButton.setOnClickListener(this);
        publishUserLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    private void showApplyDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .create();
        // The dialog is shown before its window content is replaced, so the custom layout is set
        // on a window that already exists.
        dialog.show();
        View view = View.inflate(getActivity(),
                R.layout.dialog_chance_apply, null);
        dialog.getWindow().setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog takes 80% of the screen width, for example 864 px on a 1080 px display.
        attributes.width = (int) (0.8 * getResources()
                .getDisplayMetrics().widthPixels);
        window.setAttributes(attributes);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this AlertDialog bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText text = (EditText) view
                .findViewById(R.id.chance_apply_et);
        text.setHint("给 " + chance.nickname + " 留句话吧");
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInputFromInputMethod(
                text.getWindowToken(), 0);
        view.findViewById(R.id.chance_apply_cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.chance_apply_apply).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The trimmed text is sent even when it is empty.
                        String content = text.getText().toString().trim();
                        applyForChance(content);
                    }
                });
    }

    private void showCompleteInfoDialog() {
        // Status 2 leads to the profile form, requested with code 101. Status 3 leads to
        // publishing a resume-type entry. Any other value gives a dialog with no message whose
        // confirm button only closes it.
        final int userState = StateUtil.getUserInfoStatus();
        Builder builder = new Builder(getActivity());
        if (userState == 2) {
            builder.setMessage("完善个人信息才能申请工作机会！现在去完善？");
        } else if (userState == 3) {
            builder.setMessage("发布项目经历才能申请工作机会！现在去完善？");
        }
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (userState == 2) {
                    // 完善个人信息
                    Intent intent = new Intent(getActivity(),
                            FixUserInfoAty.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 101);
                } else if (userState == 3) {
                    Intent intent = new Intent(getActivity(),
                            PublishNewsActivity.class);
                    intent.putExtra("type", PublishNewsActivity.TYPE_RESUME);
                    startActivity(intent);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publishUser_layout:
                Intent intent = new Intent(getActivity(),
                        UserHomeActivity.class);
                intent.putExtra("userId", chance.user_id + "");
                getActivity().startActivity(intent);
                break;
            case R.id.btn_next:
                // The network check comes before every status branch. Without a connection, only a
                // toast is shown.
                if (NetCheckUtil.isNetworkAvailable()) {
                    switch (chance.status) {
                        case 0:
                            // Compares the login uid with the publisher id as a string, so users
                            // cannot apply to their own opportunities.
                            if (StateUtil.getLoginUid().equals("" + chance.user_id)) {
                                ToastUtil.showToast("自己不能申请");
                                return;
                            }
                            // Only a user-info status of 1 may apply directly. Every other status
                            // gets the completion prompt.
                            if (StateUtil.getUserInfoStatus() == 1) {
                                showApplyDialog();
                            } else {
                                showCompleteInfoDialog();
                            }
                            break;
                        case 20:
                            startActivity(new Intent(getActivity(),
                                    UserApplyedAty.class));
                            break;
                        case 30:
                            ToastUtil.showToast("已申请过该机会");
                            break;
                        case 40:
                            ToastUtil.showToast("申请未通过");
                            break;
                    }
                } else {
                    ToastUtil.showToast("网络未连接！");
                }
                break;
            case R.id.follow_btn:
                // Follows the opportunity's publisher. The button is visible only when showDetail
                // decided the viewer may follow.
                followUser(chance.user_id);
                break;
        }
    }

    /**
     * Supplies one square-height ImageView per viewer to the grid. getCount treats a null list as
     * empty, so the grid then shows nothing.
     */
    class ViewUserAdapter extends BaseAdapter {
        protected Context context;
        protected ArrayList<ChanceDetailBean.ViewUser> viewUsers;
        private BitmapUtils imageLoader;
        private int imageSize;

        public ViewUserAdapter(Context context,
                               ArrayList<ChanceDetailBean.ViewUser> viewUsers, int imageSize) {
            this.context = context;
            this.viewUsers = viewUsers;
            // The adapter has its own BitmapUtils, separate from the fragment's bitmapUtils.
            imageLoader = new BitmapUtils(getActivity());
            this.imageSize = imageSize;
        }

        @Override
        public int getCount() {
            return viewUsers == null ? 0 : viewUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return viewUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: every call builds a new ImageView. The view spans the
            // cell width and uses imageSize as its height.
            ImageView imageView = new ImageView(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, imageSize);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ScaleType.FIT_XY);
            final ChanceDetailBean.ViewUser user = viewUsers.get(position);
            if (!TextUtils.isEmpty(user.photoUrl)) {
                BitmapDisplayConfig config = new BitmapDisplayConfig();
                // Decoded avatars are capped at 120x120, whatever cell size is used. An empty
                // photo URL falls back to the bundled icon.
                BitmapSize bmSize = new BitmapSize(120, 120);
                config.setBitmapMaxSize(bmSize);
                imageLoader.display(imageView, user.photoUrl, config);
            } else {
                imageView.setImageResource(R.drawable.icon_cat);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),
                            UserHomeActivity.class);
                    // The user id is passed as a string, in the same form the publisher layout
                    // click uses.
                    intent.putExtra("userId", user.user_id + "");
                    getActivity().startActivity(intent);
                }
            });
            return imageView;
        }
    }

    // ********报名截止倒计时**********
    boolean running = true;
    TextView deadlineText;
    /**
     * Created as a field, so it is bound to the thread that constructs the fragment. Each message
     * with what == 0 redraws the countdown text and posts the next tick one second later.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // When running is false, a tick already queued does nothing and does not
                    // reschedule, which ends the loop.
                    if (running) {
                        deadlineText.setText(DateTimeUtil
                                .getCountdownText(chance.baoming_end_time));
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_chance_datail_new, null);
        // Reads the chance before binding views, because showDetail, called next, needs chance,
        // the bound views and bitmapUtils. Listeners are attached last.
        startTime = SystemClock.currentThreadTimeMillis();
        chance = (ChanceDetailBean) getArguments().getSerializable("chance");
        bindViews(rootView);
        bitmapUtils = new BitmapUtils(getActivity());
        showDetail();
        setListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops the countdown after at most one more queued tick.
        running = false;
    }
}
