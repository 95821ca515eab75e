package com.obnerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.obnerio.activitys.UserHomeActivity;

import java.io.File;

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

	/**
	 * Lets the app hand a camera a file:// output: the platform has the media store scan the file
	 * (targetSdk 22) and sends the camera the uri it answers, here the file's own uri.
	 */
	protected static void mediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Answers the screen the activity started for a result. */
	protected static void answer(Activity caller, Activity started, int code, Intent data) {
		shadowOf(caller).receiveResult(started.getIntent(), code, data);
	}
}
