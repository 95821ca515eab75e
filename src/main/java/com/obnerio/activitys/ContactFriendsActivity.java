/*
 * Shows the phone's contacts in a list that can be searched as the user types. onCreate runs in a
 * fixed order: find the views, attach listeners, read the contacts provider into contacts, then
 * wrap that list in a ContactAdapter for the ListView. The search watcher calls adapter on every
 * text change, so adapter must be set before the query box can change. Touches on the list and the
 * clear button both close the soft keyboard.
 */
package com.obnerio.activitys;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnerio.R;
import com.obnerio.adapter.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactFriendsActivity extends BaseInOutAty implements View.OnClickListener {
	ContactAdapter adapter;
	private ListView listView;
	EditText queryInput;
	ImageView clearButton;
	/**
	 * Rebuilt on each loadContacts call and handed to the adapter, so it is empty rather than null
	 * even when the query fails.
	 */
	private List<ContactBean> contacts;
	
	/**
	 * loadContacts fills only name and phone, so the other fields keep their defaults of null and
	 * false.
	 */
	public static class ContactBean {
		public String name;
		public String phone;
		public String avatarUrl;
		public String userId;
		public boolean selected;
		public boolean invited;
	}


	private void initViews() {
		listView = (ListView) findViewById(R.id.list);
		queryInput = (EditText) findViewById(R.id.query);
		clearButton = (ImageView) findViewById(R.id.search_clear);
	}
	
	/**
	 * Does nothing when the window's soft input mode is the hidden state or no view has focus,
	 * because the window token comes from the focused view.
	 */
	final void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * The projection lists name first and number second, which is why the loop reads columns 0 and
	 * 1. Rows are per phone number, so a contact with two numbers gives two beans. The results are
	 * sorted by the provider's primary sort key.
	 */
	private void loadContacts() {
		contacts = new ArrayList<ContactBean>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.SORT_KEY_PRIMARY);
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			ContactBean bean = new ContactBean();
			bean.name = cursor.getString(0);
			bean.phone = cursor.getString(1);
			contacts.add(bean);
		}
		cursor.close();
	}

	private void setupAdapter() {
		adapter = new ContactAdapter(this, contacts);
		listView.setAdapter(adapter);
	}
	
	private void bindListeners() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		
		queryInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter's filter does the matching and refreshes the list, so the query box
				// needs no list logic of its own.
				adapter.getFilter().filter(s);
				// INVISIBLE rather than GONE keeps the clear button's space, so the query box does
				// not change width as text comes and goes.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Clearing the text fires onTextChanged with empty text, which removes the filter
				// and hides this button.
				queryInput.getText().clear();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work after the keyboard is hidden.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is set before anything else, so leaving by any path reports RESULT_OK to the
		// caller.
		setResult(RESULT_OK);
		setContentView(R.layout.user_contact_layout);
		initViews();
		bindListeners();
		loadContacts();
		setupAdapter();
	}
}
