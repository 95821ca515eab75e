/*
 * Turns push broadcasts into app actions. One action value hands over a client id, which is stored
 * and then sent to the server once the user is logged in. Another carries a JSON payload that
 * becomes a status-bar notification. onReceive saves its Context in a field before anything else,
 * because showNotification and the preference reads depend on it. showNotification switches on the
 * payload's "type": types 1, 4 and 5 only open a screen, while 6, 7 and 8 also broadcast badge
 * refreshes and store the payload in the local push-message table.
 */
package com.obnerio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.ArtsApplication;
import com.obnerio.R;
import com.obnerio.activitys.PushMsgActivity;
import com.obnerio.activitys.ResumeListActivity;
import com.obnerio.activitys.WorkInviteActivity;
import com.obnerio.activitys.YYGHTeamActivity;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.fragments.DiscoveryFragment;
import com.obnerio.fragments.MainMeunFragment;
import com.obnerio.global.Config;
import com.obnerio.model.PushNewsBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.StateUtil;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver{
    /**
     * Next notification id. It starts at 0 in each process and grows by one for each notification
     * actually posted, so each one posted gets its own id within a process run.
     */
    private static int notificationId = 0;

    /**
     * Ids of the notifications posted for types 6, 7 and 8, kept in posting order. The list is
     * static and public, so it lasts for the whole process and is shared by every receiver
     * instance.
     */
    public static ArrayList<Integer> notificationIds = new ArrayList<>();

    /**
     * Set on every onReceive call. showNotification reads it, so showNotification must not run
     * before onReceive has stored a Context here.
     */
    private Context context;

    /**
     * Taken from the application context when the receiver object is created, not from the Context
     * passed to onReceive.
     */
    private NotificationManager notificationManager = (NotificationManager) ArtsApplication
        .appContext.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Parses the payload and posts at most one notification. A missing "content" or "type" key
     * throws JSONException, which is logged, and nothing is posted. A database failure while
     * storing types 6 to 8 is handled the same way, but only after the two broadcasts have already
     * gone out.
     */
    private void showNotification(String data){
        Intent redAction = new Intent();
        redAction.setAction(MainMeunFragment.redIconAction);
        redAction.putExtra("type", 1);
        Intent discoveryIntent = new Intent(DiscoveryFragment.receiveMsgAction);
        discoveryIntent.putExtra("type", 1);
        // Preferences file holding the sound, vibration and per-type switches. Each switch counts
        // as on when it has never been written.
        SharedPreferences sp = context.getSharedPreferences(StateUtil.noDeletePrefsName,
            Context.MODE_PRIVATE);
        boolean sw_voice = sp.getBoolean("sw_voice", true);
        boolean sw_vibrate = sp.getBoolean("sw_vibrate", true);
        try{
            JSONObject json = new JSONObject(data);
            if(json != null){
                Notification.Builder builder = new Notification.Builder(context);
                // Set before the switch so that a type with no case of its own still shows the
                // payload text. Such a notification has no title and no tap action.
                builder.setContentText(json.getString("content"));
                builder.setWhen(System.currentTimeMillis());
                if(sw_voice){
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
                if(sw_vibrate){
                    // Pattern of off/on durations in milliseconds: wait 100, vibrate 250, pause
                    // 100, vibrate 500.
                    builder.setVibrate(new long[] {100, 250, 100, 500});
                }
                // Below Lollipop the full logo is the small icon; from Lollipop on, the white
                // variant is used.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    builder.setSmallIcon(R.drawable.logo);
                }else{
                    builder.setSmallIcon(R.drawable.logo_white);
                }
                builder.setAutoCancel(true);
                Intent targetIntent;
                switch(json.getInt("type")){
                // 面试邀约
                    case 1:
                        // When the switch is off the method returns at once, so nothing is posted
                        // and the id counter does not advance.
                        if(sp.getBoolean("sw_interview", true)){
                            builder.setContentTitle("面试邀约");
                            builder.setContentText(json.getString("content"));
                            targetIntent = new Intent(context, WorkInviteActivity.class);
                            PendingIntent pi = PendingIntent.getActivity(
                                ArtsApplication.appContext, 0, targetIntent, 0);
                            builder.setContentIntent(pi);
                        }else
                            return;
                        break;
                    // 服务信息
                    case 4:
                        if(sp.getBoolean("sw_service", true)){
                            builder.setContentTitle("服务信息");
                            builder.setContentText(json.getString("content"));
                            targetIntent = new Intent(context, YYGHTeamActivity.class);
                            PendingIntent pi = PendingIntent.getActivity(
                                ArtsApplication.appContext, 0, targetIntent, 0);
                            builder.setContentIntent(pi);
                        }else
                            return;
                        break;
                    // 收到的简历
                    case 5:
                        if(sp.getBoolean("sw_resume", true)){
                            builder.setContentTitle("收到的简历");
                            builder.setContentText(json.getString("content"));
                            targetIntent = new Intent(context, ResumeListActivity.class);
                            PendingIntent pi = PendingIntent.getActivity(
                                ArtsApplication.appContext, 0, targetIntent, 0);
                            builder.setContentIntent(pi);
                        }else
                            return;
                        break;
                    // 新评论通知
                    case 6:
                        // For types 6, 7 and 8 the broadcasts and the database insert run before
                        // the switch check. The message is therefore recorded, and badges refresh,
                        // even when its notification is turned off.
                        context.sendBroadcast(discoveryIntent);
                        context.sendBroadcast(redAction);
                        // The whole payload is mapped onto PushNewsBean with Gson and stored as a
                        // new row through the DAO obtained from the helper.
                        PushNewsBean pushBean = JSONUtil.gson.fromJson(data, PushNewsBean.class);
                        PushNewsDao pushNewsDao = (PushNewsDao) NewsHelp.getHelper().getDao(
                            PushNewsBean.class);
                        pushNewsDao.create(pushBean);
                        if(sp.getBoolean("sw_comment", true)){
                            targetIntent = new Intent(context, PushMsgActivity.class);
                            PendingIntent pi = PendingIntent.getActivity(
                                ArtsApplication.appContext, 0, targetIntent, 0);
                            builder.setContentIntent(pi);
                            builder.setContentTitle("动态新评论");
                        }else
                            return;
                        break;
                    // 动态通知
                    case 7:
                        context.sendBroadcast(discoveryIntent);
                        context.sendBroadcast(redAction);
                        PushNewsBean pushBean7 = JSONUtil.gson.fromJson(data, PushNewsBean.class);
                        PushNewsDao pushNewsDao7 = (PushNewsDao) NewsHelp.getHelper().getDao(
                            PushNewsBean.class);
                        pushNewsDao7.create(pushBean7);
                        if(sp.getBoolean("sw_zan", true)){
                            builder.setContentTitle("动态通知");
                            // The body text here is built from the sender nickname in the parsed
                            // bean instead of from the "content" value.
                            builder.setContentText(pushBean7.getNickname() + "为你动态点赞");
                            targetIntent = new Intent(context, PushMsgActivity.class);
                            PendingIntent pi = PendingIntent.getActivity(
                                ArtsApplication.appContext, 0, targetIntent, 0);
                            builder.setContentIntent(pi);
                        }else
                            return;
                        break;
                    // 新粉丝通知
                    case 8:
                        context.sendBroadcast(redAction);
                        context.sendBroadcast(discoveryIntent);
                        builder.setContentText(json.getString("content"));
                        PushNewsBean pushBean8 = JSONUtil.gson.fromJson(data, PushNewsBean.class);
                        PushNewsDao pushNewsDao8 = (PushNewsDao) NewsHelp.getHelper().getDao(
                            PushNewsBean.class);
                        pushNewsDao8.create(pushBean8);
                        if(sp.getBoolean("sw_follow", true)){
                            builder.setContentTitle("新粉丝");
                            builder.setContentText(pushBean8.getNickname() + "关注了你，快去回访看看吧");
                            targetIntent = new Intent(context, PushMsgActivity.class);
                            PendingIntent pi = PendingIntent.getActivity(
                                ArtsApplication.appContext, 0, targetIntent, 0);
                            builder.setContentIntent(pi);
                        }else
                            return;
                        break;
                }
                // Post-increment: the first posted notification gets id 0, the next gets 1, and so
                // on.
                int tmpId = notificationId++;
                // 只记录动态和粉丝通知的 id
                if(json.getInt("type") == 6 || json.getInt("type") == 7
                    || json.getInt("type") == 8){
                    notificationIds.add(tmpId);
                }
                notificationManager.notify(tmpId, builder.getNotification());
            }
        }catch(JSONException e){
            e.printStackTrace();
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored client id to the server only when no report has been marked yet, a ticket
     * exists, the user is logged in and a client id is stored. Otherwise it returns without making
     * a request.
     */
    protected void uploadClientId(){
        if(StateUtil.isCidReport()){
            // 已经上传过的
        }else{
            String client_id = StateUtil.getGetuiCid();
            String ticket = StateUtil.getTicket();
            if(TextUtils.isEmpty(ticket) || !StateUtil.isLoggedIn()
                || TextUtils.isEmpty(client_id)){
                return;
            }
            HttpUtils http = new HttpUtils();
            // A cache expiry of 0 keeps this GET from being answered out of the HTTP cache.
            http.configCurrentHttpCacheExpiry(0L);
            http.send(HttpRequest.HttpMethod.GET, Config.baseUrl + "/soaapi/v1/soap/base.php?act=addCid&token="
                + ticket + "&cid=" + client_id, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String errormsg){
                }

                @Override
                public void onSuccess(ResponseInfo<String> info){
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Intent intent){
        // Stored first because showNotification, called below, reads this field.
        this.context = context;
        Bundle bundle = intent.getExtras();
        // Action values other than the two handled below are ignored.
        switch(bundle.getInt("action")){
            // 收到 clientid
            case 10002:
                String cid = bundle.getString("clientid");
                // The id is saved before the upload attempt, so a report skipped now, for example
                // before login, can still use the stored value on a later call.
                StateUtil.setGetuiCid(cid);
                uploadClientId();
                break;
            // 收到透传消息
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                // The bytes are decoded with the platform default charset. A bundle without a
                // payload is skipped.
                if(payload != null)
                    showNotification(new String(payload));
                break;
        }
    }

}
