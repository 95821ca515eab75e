/*
 * Shows a user's resume as a header of profile fields (photo, level badge, sex, job, age, height,
 * weight, measurements, skills) above a UserDiscoveryFragment list of that user's works, with
 * actions to share or report, add works and, with type 2, answer an applicant. onCreate wires the
 * click listeners and then calls initViews. initViews reads the userId, id and type extras, builds
 * the header and attaches the list fragment. It then fetches the profile over HTTP, or for the
 * logged-in user's own id takes it from StateUtil. The user field is shared by the display, share
 * and destroy paths, and outcomes reach the caller through setResult codes.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.ArtsApplication;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.fragments.BaseListFrag;
import com.obnerio.fragments.UserDiscoveryFragment;
import com.obnerio.global.Config;
import com.obnerio.listener.OnBtnReportClickListener;
import com.obnerio.model.BaseBean;
import com.obnerio.model.User;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.ShareUtils;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * One onClick switch serves the back, share, add-work, not-fit and interview buttons.
 */
public class UserResumeAty extends BaseActivity implements View.OnClickListener {
    private ImageView levelView;

    private TextView nicknameView;

    private ImageView sexView;

    private TextView jobView;

    private TextView ageView;

    private TextView heightView;

    private TextView weightView;

    private TextView measuresView;

    private TextView tagView;

    private ImageView headView;

    private BitmapUtils bitmapUtils;

    private BitmapDisplayConfig displayConfig;

    /**
     * Null until loadUserInfo succeeds for another user's resume; for the own resume showUserInfo
     * sets it from StateUtil, and onDestroy saves it back.
     */
    User user;

    /**
     * Inflated once and handed to the list fragment through its CallBack, so the profile scrolls
     * together with the works.
     */
    View headerView;

    String userId;

    /**
     * Taken from the id extra; sendInterviewStatus does nothing while it is null, and
     * AuditionInfoAty receives it.
     */
    private String resumeId;

    /**
     * Created lazily by whichever request starts first and reused by the later ones.
     */
    ProgressDialog progressDialog;

    private UserDiscoveryFragment listFragment;

    /**
     * True when the logged-in uid equals the userId extra; it decides between fetching the profile
     * and reading it from local state.
     */
    private boolean isSelf = false;

    /**
     * RefreshListReceiver listens for this action to reload the works list.
     */
    public static String refreshAction = "ACTION.REFRESH_RESUMELIST";

    private RefreshListReceiver refreshReceiver;

    private ImageView moreButton;

    /**
     * 1 默认从 个人中心
     *   2 查看应聘人资料
     * */
    private int type = 1;

    /**
     * Counts completed years from an epoch-millisecond timestamp to now with Date's year, month
     * and day fields in the default time zone. Example: born 20 May 2000, today 10 March 2024: the
     * year difference is 24, and March comes before May, so the result is 23.
     */
    private int calculateAge(long time) {
        Date date = new Date(time);
        Date now = new Date(System.currentTimeMillis());
        int age = now.getYear() - date.getYear();
        // 今年生日还没到，少算一岁
        if (now.getMonth() < date.getMonth() || now.getMonth() == date.getMonth() && now.getDate() < date.getDate())
            age--;
        return age;
    }

    /**
     * Sends a status for resumeId to the interview endpoint, optionally with the progress dialog.
     * Only status 40 has its reply handled: a statusCode of 0 sets result 10 and finishes, and the
     * server msg is toasted either way.
     */
    private void sendInterviewStatus(final int applyStatus, final boolean showProgress) {
        if (resumeId == null) {
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 makes each call reach the server instead of reusing a cached reply.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=interview&id=" + resumeId +
                "&status=" + applyStatus + "&token=" + StateUtil.getTicket();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 关闭进度条
                if (showProgress) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
                try {
                    // A reply that cannot be parsed lands in the empty catch, so the screen stays
                    // open with no toast.
                    BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
                    if (applyStatus == 40) {
                        if (baseBean.statusCode == 0) {
                            setResult(10);
                            finish();
                        }

                        ToastUtil.showToast(baseBean.msg);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onStart() {
                // 打开进度条
                if (showProgress) {
                    if (progressDialog == null)
                        progressDialog = new ProgressDialog(UserResumeAty.this);
                    progressDialog.setMessage("提交中...");
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // 关闭进度条
                if (showProgress) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Sizes the photo as a square of half of (screen width minus 45dp), and each text row as one
     * sixth of that side minus 30dp. Example: 1080px at density 3 gives (1080 - 135) / 2 = 472px
     * and (472 - 90) / 6 = 63px.
     */
    private void initHeaderViews(View headerView) {
        headView = (ImageView) headerView.findViewById(R.id.head);
        levelView = (ImageView) headerView.findViewById(R.id.user_level);
        nicknameView = (TextView) headerView.findViewById(R.id.nickname);
        sexView = (ImageView) headerView.findViewById(R.id.sex);
        jobView = (TextView) headerView.findViewById(R.id.job);
        ageView = (TextView) headerView.findViewById(R.id.age);
        heightView = (TextView) headerView.findViewById(R.id.height);
        weightView = (TextView) headerView.findViewById(R.id.weight);
        measuresView = (TextView) headerView.findViewById(R.id.wei3);
        tagView = (TextView) headerView.findViewById(R.id.tag);

        // The cast covers only the subtraction, so the halving is integer division and drops an
        // odd pixel.
        int headWidth = (int) (ArtsApplication.screenWidth - 45 * ArtsApplication.density) / 2;
        headView.getLayoutParams().width = headWidth;
        headView.getLayoutParams().height = headWidth;

        int height = (int) ((headWidth - 30 * ArtsApplication.density) / 6);
        nicknameView.getLayoutParams().height = height;
        jobView.getLayoutParams().height = height;
        ageView.getLayoutParams().height = height;
        heightView.getLayoutParams().height = height;
        measuresView.getLayoutParams().height = height;
        tagView.getLayoutParams().height = height;
    }

    /**
     * Inflated without a parent so the list fragment can attach it as its header; it is stored
     * before its children are bound.
     */
    private View createHeaderView() {
        headerView = View.inflate(this, R.layout.user_resume_info_header, null);

        initHeaderViews(headerView);

        return headerView;
    }

    /**
     * The order matters: the header must exist before the CallBack hands it out, and a direct
     * showUserInfo call needs bitmapUtils, displayConfig and the header views set up first.
     */
    private void initViews() {
        // 注册广播,用于刷新作品列表
        refreshReceiver = new RefreshListReceiver();
        IntentFilter filter = new IntentFilter(refreshAction);
        // Paired with the unregister in onDestroy.
        registerReceiver(refreshReceiver, filter);

        bitmapUtils = new BitmapUtils(this);
        displayConfig = new BitmapDisplayConfig();
        moreButton = (ImageView) findViewById(R.id.more_img);
        moreButton.setOnClickListener(this);

        displayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_cat));

        userId = getIntent().getStringExtra("userId");
        resumeId = getIntent().getStringExtra("id");

        // A missing userId extra makes this false, so the comment bar is hidden and the profile is
        // fetched.
        isSelf = StateUtil.getLoginUid().equals(userId);
        if (!isSelf) {
            findViewById(R.id.btn_comment_layout).setVisibility(View.GONE);
        }

        // Type 2 makes the comment bar invisible while it keeps its space, and shows the second
        // bottom bar; an applyStatus of 30 also hides not-fit and relabels the interview button.
        type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            ((TextView) findViewById(R.id.top_text1)).setText("查看申请人资料");
            findViewById(R.id.btn_comment_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.bottom_layout2).setVisibility(View.VISIBLE);
            if (getIntent().getIntExtra("applyStatus", 0) == 30) {
                findViewById(R.id.not_fit_btn).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.audition_btn)).setText("再次邀请面试");
            }
        }
        createHeaderView();
        // The header reaches the list only through getHeaderView; the data and item-click hooks do
        // nothing.
        listFragment = UserDiscoveryFragment.newInstance(userId, 1);
        listFragment.setCallBack(new BaseListFrag.CallBack() {

            @Override
            public View getHeaderView() {
                return headerView;
            }

            @Override
            public void onDataLoaded(ArrayList<Object> data) {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // commitAllowingStateLoss lets the add run even after state has been saved; such a
        // transaction is not kept on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.list_frag, listFragment).commitAllowingStateLoss();

        if (!isSelf) {
            loadUserInfo();
        } else {
            showUserInfo();

        }

    }

    /**
     * Fetches the base info for userId with caching off, parses it into user and fills the header;
     * parse failures are swallowed and the header stays unfilled.
     */
    private void loadUserInfo() {

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=getUserBaseInfo&userId=" + userId
                + "&token=" + StateUtil.getTicket();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Relies on onStart having created the dialog before a result callback runs.
                progressDialog.dismiss();

                try {
                    user = JSONUtil.gson.fromJson(responseInfo.result, User.class);
                    showUserInfo();
                } catch (Exception e) {
                }
            }

            @Override
            public void onStart() {
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(UserResumeAty.this);

                progressDialog.setMessage(getString(R.string.user_get_info_tip));
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressDialog.dismiss();
                ToastUtil.showToast(msg);
            }
        });

    }

    private void initClickListeners() {
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.add_resume_btn).setOnClickListener(this);
        findViewById(R.id.not_fit_btn).setOnClickListener(this);
        findViewById(R.id.audition_btn).setOnClickListener(this);
    }

    /**
     * For the own profile it reloads user from StateUtil first, which is how the redraw after
     * request 11 picks up edits; for another user it needs user to be non-null.
     */
    final void showUserInfo() {
        if (isSelf) {
            user = StateUtil.getUser();
            ((TextView) findViewById(R.id.top_text1)).setText("我的演艺简历");
        } else {
            ((TextView) findViewById(R.id.top_text1)).setText(user.nickName + "的演艺简历");
        }

        // Decoding is capped at 300x300 while the URL asks for the 1000 variant through
        // replaceUnderscoreSuffix.
        displayConfig.setBitmapMaxSize(new BitmapSize(300, 300));
        bitmapUtils.display((ImageView) headerView.findViewById(R.id.head),
                StringUtils.replaceUnderscoreSuffix(user.photoUrl, "1000"), displayConfig);

        // Only 2 and 1 choose a badge; any other value leaves the image untouched.
        if (user.permission == 2) {
            levelView.setImageResource(R.drawable.lan_v_new);
        } else if (user.permission == 1) {
            levelView.setImageResource(R.drawable.huang_v_new);
        }
        // Only 1 and 2 set an icon; other values keep the layout's image.
        if (user.sex == 1) {
            sexView.setImageResource(R.drawable.man_icon_new);
        } else if (user.sex == 2) {
            sexView.setImageResource(R.drawable.woman_icon_new);
        }
        nicknameView.setText(user.nickName);
        jobView.setText(user.jobName);
        // Zero or less counts as no birthday and hides the age row.
        if (user.birthday <= 0) {
            ageView.setVisibility(View.GONE);
        } else {
            ageView.setVisibility(View.VISIBLE);
        }
        ageView.setText(getString(R.string.user_resume_age, calculateAge(user.birthday)));
        // Height, weight, measurements and tag each hide their row when unset; the measurements
        // row depends on wei1 alone, so wei2 and wei3 print as they are.
        if (user.height <= 0) {
            heightView.setVisibility(View.GONE);
        } else {
            heightView.setVisibility(View.VISIBLE);
            heightView.setText("身高：" + user.height + "cm ");
        }
        if (user.weight <= 0) {
            weightView.setVisibility(View.GONE);
        } else {
            weightView.setText("体重：" + user.weight + "kg");
        }
        if (user.wei1 <= 0) {
            measuresView.setVisibility(View.GONE);
        } else {
            measuresView.setVisibility(View.VISIBLE);
            measuresView.setText("三围：" + user.wei1 + "cm-" + user.wei2 + "cm-" + user.wei3 + "cm");
        }
        if (TextUtils.isEmpty(user.tag)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("技能：" + user.tag);
        }
    }

    /**
     * Each request code is checked on its own: 10 refreshes the list and passes RESULT_OK up, 11
     * with result 1 redraws the header and passes 1 up, 111 sets 10 and closes, and 15 goes to the
     * list fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        // 添加作品成功
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // Looks up whichever fragment now sits in the list container rather than using the
            // listFragment field.
            UserDiscoveryFragment fragment = (UserDiscoveryFragment) getSupportFragmentManager().findFragmentById(R.id.list_frag);
            if (fragment != null) {
                fragment.refresh(true);
            }

            // 通知外部 刷新列表
            setResult(Activity.RESULT_OK);
        }

        // 修改信息
        if (requestCode == 11 && resultCode == 1) {
            showUserInfo();
            setResult(1);
        }

        // 面试成功界面
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {// 面试邀请成功
            setResult(10);
            finish();
        }

        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            if (listFragment != null) {
                listFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.more_img:
                // 资料还没加载到时不能分享
                if (user == null)
                    break;
                final String url = Config.baseUrl + "/zone/jianli.php?userid=" + userId;
                // The ShareUtils fields are static; they are reset here so a missing cache file
                // leaves no path from an earlier share.
                ShareUtils.shareImagePath = null;
                try {
                    // Uses the disk-cached file of the 160 variant; if none is found, the
                    // exception is caught and the path stays null.
                    ShareUtils.shareImagePath = bitmapUtils.getBitmapFileFromDiskCache(StringUtils.replaceUnderscoreSuffix(user.photoUrl, "160")).getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ShareUtils.shareTitle = user.nickName + "的演艺简历";
                // Age here is user.age, not the value from calculateAge.
                ShareUtils.shareText = "职业：" + user.jobName +
                        "  \n年龄：" + user.age + "  \n身高：" + user.height;
                ShareUtils.shareUrl = url;
                ShareUtils.share(this, false, true, new OnBtnReportClickListener() {

                    @Override
                    public void onReportClick() {
                        // Reporting is refused when the logged-in uid owns this resume.
                        if (StateUtil.getLoginUid().equals(userId)) {
                            ToastUtil.showToast("自己不能举报自己！");
                            return;
                        }

                        Intent intent = new Intent(UserResumeAty.this, ReportActivity.class);
                        intent.putExtra("type", "person");
                        intent.putExtra("id", "" + userId);
                        startActivity(intent);
                    }
                });
                break;

            case R.id.not_fit_btn:
                // 不合适
                sendInterviewStatus(40, true);
                // Result 10 is set right away, whatever the request returns; finishing happens
                // only in the success callback.
                setResult(10);

                break;
            case R.id.audition_btn: {// 邀请面试
                // A RESULT_OK from the interview screen returns as request 111 and closes this
                // one.
                Intent intent = new Intent(this, AuditionInfoAty.class);
                intent.putExtra("id", resumeId);
                startActivityForResult(intent, 111);
            }
            break;
            case R.id.add_resume_btn: {
                // Without a network the add-work screen does not open; return ends onClick early.
                if (!NetCheckUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(R.string.net_no);
                    return;
                }
                // 添加作品
                Intent intent = new Intent(UserResumeAty.this, PublishNewsActivity.class);
                intent.putExtra("type", PublishNewsActivity.TYPE_RESUME);
                // Returns as request 10, which refreshes the list on success.
                startActivityForResult(intent, 10);

            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_resume_layout);

        // Listeners are set before initViews, which may then hide or relabel some of those
        // buttons.
        initClickListeners();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // For the own profile, user is written back to StateUtil before the receiver is
        // unregistered.
        if (isSelf) {
            if (user != null) {
                StateUtil.saveUser(user);
            }
        }
        // 注销广播,用于刷新作品列表
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    // 刷新作品列表的广播接收器
    private class RefreshListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Actions other than refreshAction are ignored.
            if (intent != null && intent.getAction().equals(refreshAction)) {
                if (listFragment != null) {
                    listFragment.refresh(true);
                }
            }
        }

    }

}
