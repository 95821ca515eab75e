/*
 * One ListView switches between two adapters: the saved history while the search box is empty, and
 * UserFollowAdapter results after a search. A search starts from the keyboard's search action, the
 * search button or a history tap. It records the keyword in the recent-first history, sends a
 * searchUser GET, and swaps in the results only if the box still holds text. The result is
 * RESULT_OK from creation onward, whatever happens afterwards.
 */
package com.obnerio.activitys;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.adapter.UserFollowAdapter;
import com.obnerio.global.Config;
import com.obnerio.model.UserFollowBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 搜索用户：输入框为空时显示搜索历史，点历史即搜索；结果行可关注、可打开主页。
 */
public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener {
	private EditText searchEdit;
	private ListView listView;
	private TextView historyTitle;
	private ArrayList<String> history;
	private ArrayAdapter<String> historyAdapter;
	/**
	 * Shared with userAdapter and refilled in place after each successful search, so the adapter
	 * always sees the current rows.
	 */
	private ArrayList<UserFollowBean> users = new ArrayList<UserFollowBean>();
	private UserFollowAdapter userAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 返回后 CheckFriendsActivity 刷新推荐列表，关注状态可能已变
		setResult(RESULT_OK);
		setContentView(R.layout.activity_search_friends);
		searchEdit = (EditText) findViewById(R.id.search_et);
		listView = (ListView) findViewById(R.id.list);
		historyTitle = (TextView) findViewById(R.id.history_title);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);

		history = StateUtil.getSearchUserHistory();
		historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history);
		userAdapter = new UserFollowAdapter(this, users, 2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the results adapter is attached.
				if (parent.getAdapter() == historyAdapter) {
					// The box now holds text, so the watcher does not switch back to history, and
					// search() reads this keyword.
					searchEdit.setText(history.get(position));
					searchEdit.setSelection(searchEdit.length());
					search();
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box switches to history at once, taking any results off the screen.
				if (s.length() == 0) {
					showHistory();
				}
			}
		});
		showHistory();
	}

	private void showHistory() {
		// The title is hidden when there is no history; the history adapter is attached again
		// either way.
		historyTitle.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
		listView.setAdapter(historyAdapter);
	}

	private void search() {
		String keyword = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast("请输入搜索内容");
			return;
		}
		if (!NetCheckUtil.isNetworkAvailable()) {
			ToastUtil.showToast(R.string.net_no);
			return;
		}
		// 最近的在前，最多 10 条
		history.remove(keyword);
		// Removing before inserting moves a repeated keyword to the front: with history [a, b],
		// searching b gives [b, a].
		history.add(0, keyword);
		if (history.size() > 10) {
			history.remove(10);
		}
		StateUtil.saveSearchUserHistory(history);

		// The keyword is URL-encoded, and only the first page of 20 results is requested.
		String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=searchUser&keyword=" + Uri.encode(keyword)
				+ "&token=" + StateUtil.getTicket() + "&pageIndex=1&pageSize=20";
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes a repeated identical search go to the server again.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				RequestInterceptor.handleResponse(SearchFriendsActivity.this, responseInfo.result);
				ArrayList<UserFollowBean> result = null;
				try {
					// The body is parsed as a bare JSON array of users; a parse failure leaves
					// result null and the screen unchanged.
					result = JSONUtil.gson.fromJson(responseInfo.result,
							new TypeToken<ArrayList<UserFollowBean>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 结果回来前输入框已清空则仍显示历史
				if (result == null || searchEdit.length() == 0) {
					return;
				}
				users.clear();
				users.addAll(result);
				historyTitle.setVisibility(View.GONE);
				listView.setAdapter(userAdapter);
				// An empty result still replaces the list, leaving it empty, and shows a toast.
				if (users.isEmpty()) {
					ToastUtil.showToast("没有找到相关用户");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(R.string.net_error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.search_btn:
			search();
			break;
		default:
			break;
		}
	}
}
