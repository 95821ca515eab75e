/*
 * List adapter for contacts that shows each name and phone with a follow or invite control, plus a
 * text filter. Two references start on the same list: allContacts stays the full source the filter
 * searches, while contacts is what getCount, getItem and getView read, and it is swapped for each
 * filter result. Tapping a row opens the user's home screen for contacts marked invited, or
 * otherwise starts an SMS invitation. Tapping the follow area always starts the SMS.
 */
package com.obnerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnerio.R;
import com.obnerio.activitys.ContactFriendsActivity;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;
import com.obnerio.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Rows currently shown; replaced by the filter's result list after each filtering pass.
     */
    protected List contacts;
    private List<ContactFriendsActivity.ContactBean> allContacts;
    private Filter filter;

    public ContactAdapter(Context context, List<ContactFriendsActivity.ContactBean> contactList) {
        this.context = context;
        this.contacts = contactList;
        this.allContacts = contactList;
    }

    /**
     * Three states. Invited and selected shows the added label in the note color with no icon.
     * Invited but not selected shows the add icon and label. Not invited shows the invitation
     * label.
     */
    private void bindFollowState(ContactFriendsActivity.ContactBean bean, View layout) {
        ImageView addIcon = (ImageView) layout.findViewById(R.id.follow_icon);
        TextView followBtn = (TextView) layout.findViewById(R.id.follow_or_invitation_btn);

        if (bean.invited) {
            if (bean.selected) {
                addIcon.setVisibility(View.GONE);
                followBtn.setText(R.string.user_follow_text_added);
                followBtn.setTextColor(context.getResources().getColorStateList(R.color.color_note));
            } else {
                addIcon.setVisibility(View.VISIBLE);
                followBtn.setText(R.string.user_contact_text_add);
                followBtn.setTextColor(context.getResources().getColorStateList(R.color.color_head));
            }
        } else {
            addIcon.setVisibility(View.GONE);
            followBtn.setText(R.string.user_contact_text_invitation);
            followBtn.setTextColor(context.getResources().getColorStateList(R.color.color_head));
        }
    }

    /**
     * Keeps the contacts whose name or phone contains the typed text.
     */
    public Filter getFilter() {
        // Created once and reused, so repeated calls share one filter.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<ContactFriendsActivity.ContactBean> found = new ArrayList<ContactFriendsActivity.ContactBean>();
                    for (ContactFriendsActivity.ContactBean bean : allContacts) {
                        // String.valueOf turns a null name or phone into the text "null" instead
                        // of throwing. An empty constraint matches every contact, so clearing the
                        // text restores the full list.
                        if (String.valueOf(bean.name).contains(constraint) || String.valueOf(bean.phone).contains(constraint)) {
                            found.add(bean);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread after filtering; from then on the adapter reads from
                    // the new list.
                    contacts = (List) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so every view below is rebound for the current item.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.user_contact_list_item, null);
        }

        final ContactFriendsActivity.ContactBean item = (ContactFriendsActivity.ContactBean) getItem(position);
        TextView name = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.name);
        TextView phone = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.phone);
        View followLayout = ViewHolderUtil.findViewCached(convertView, R.id.follow_layout);

        name.setText(item.name);
        phone.setText(item.phone);

        bindFollowState(item, followLayout);

        // Listeners are set on every bind so the captured item matches this position, not the one
        // the recycled row showed last.
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.invited) {

                }
                sendInvitationSms(item.phone);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.invited) {
                    // The network is checked first; without it a toast appears and nothing opens.
                    if (!NetCheckUtil.isNetworkAvailable()) {
                        ToastUtil.showToast(R.string.net_no);
                        return;
                    }

                    Intent intent = new Intent(context, UserHomeActivity.class);
                    // The context must be an Activity, because the screen is started for a result
                    // with request code 12.
                    intent.putExtra("userId", item.userId);
                    ((Activity) context).startActivityForResult(intent, 12);
                } else {
                    sendInvitationSms(item.phone);
                }
            }
        });

        return convertView;
    }

    /**
     * Opens an SMS app addressed to the phone through an smsto URI, with a body formatted from a
     * string resource and the current user's phone number. When no app handles the intent,
     * startActivity throws and a toast asks the user to install an SMS app.
     */
    final void sendInvitationSms(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            intent.putExtra("sms_body", context.getString(R.string.user_contact_invitation_sms, StateUtil.getUser().phoneNum));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast("请先安装短信软件");
        }
    }
}
