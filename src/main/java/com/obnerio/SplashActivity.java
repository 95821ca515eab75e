/*
 * Shows the splash layout and starts a background request whose banner data is stored in
 * StateUtil. It copies the bundled region database from assets into the app's database directory
 * if it is missing. After a two-second timer it opens the login screen or the main screen,
 * depending on StateUtil.isLoggedIn(). The banner request and the timer run independently, so the
 * next screen can open before the banner list arrives.
 */
package com.obnerio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.global.Config;
import com.obnerio.utils.StateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Copies the asset named by databaseName byte for byte to getDatabasePath(databaseName), but
     * only when that file does not exist, so later launches keep the existing database; an
     * IOException from reading or writing goes to the caller.
     */
    public void copyRegionDatabase() throws IOException {
        File dbFile = getDatabasePath(databaseName);

        //SQLite数据库文件是否存在
        if (!dbFile.exists()) {
            // FileOutputStream cannot create missing parent directories, and the databases
            // directory may not exist yet on first launch.
            dbFile.getParentFile().mkdirs();
            InputStream stream = getAssets().open(databaseName);
            OutputStream output = new FileOutputStream(getDatabasePath(databaseName));
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // first length bytes of the 1024-byte buffer.
            while ((length = stream.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
            output.close();
            stream.close();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);

        loadSpecialData();

        try {
            copyRegionDatabase();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Timer timer = new Timer();
        // After 2000 ms the task starts the next screen and finishes the splash, so Back does not
        // return to it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!StateUtil.isLoggedIn()) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000);
    }

    /**
     * Serves as both the asset file name and the target database file name.
     */
    private String databaseName = "region.db";

    private void loadSpecialData() {
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of zero makes the request go to the server instead of reusing a cached
        // response.
        httpUtils.configCurrentHttpCacheExpiry(0L);

        String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=special";

        httpUtils.send(HttpRequest.HttpMethod.GET,
                url, new RequestCallBack<String>() {
                    // A failure is ignored, so StateUtil keeps whatever banner list it already
                    // holds.
                    @Override
                    public void onFailure(HttpException e,
                                          String s) {
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        // The raw response body is handed to StateUtil without parsing.
                        StateUtil.setBannerList(responseInfo.result);
                    }
                }
        );
    }
}
