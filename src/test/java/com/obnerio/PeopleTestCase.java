package com.obnerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.obnerio.activitys.UserHomeActivity;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the people and profile tests share. */
abstract class PeopleTestCase extends AppTestCase {

	/** Waits for the app to start the screen and opens it with the app's own intent. */
	protected static <T extends Activity> T opened(Class<T> type) {
		return Robolectric.buildActivity(type, waitForStarted(type)).setup().get();
	}

	/** My own page, as the fourth tab of the main screen opens it. */
	protected static UserHomeActivity ownPage() {
		click(start(MainActivity.class), R.id.main_group_btn4);
		return opened(UserHomeActivity.class);
	}

	protected static View row(Adapter adapter, int position) {
		return adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
	}

	/** The rows of a list, without its header and footer. */
	protected static Adapter listAdapter(View list) {
		Adapter a = ((AdapterView<?>) list).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the screen the activity started for a result. */
	protected static void answer(Activity caller, Activity started, int code, Intent data) {
		shadowOf(caller).receiveResult(started.getIntent(), code, data);
	}
}
