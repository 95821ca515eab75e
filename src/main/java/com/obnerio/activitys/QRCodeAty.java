/*
 * Shows the logged-in user's card: avatar, nickname, job, verification badge, sex icon and QR code
 * image. The images load through xUtils BitmapUtils with one shared display config. onCreate sizes
 * the QR image first, then wires the buttons, then creates the loader and fills in user data.
 * loadUserInfo needs both bitmapUtils and qrcodeView to be set first.
 */
package com.obnerio.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.obnerio.ArtsApplication;
import com.obnerio.R;
import com.obnerio.model.User;
import com.obnerio.utils.StateUtil;

public class QRCodeAty extends BaseInOutAty implements View.OnClickListener{
	private ImageView qrcodeView;
	BitmapUtils bitmapUtils;
	BitmapDisplayConfig displayConfig;
	
	private void setupQrcodeSize(){
		qrcodeView = (ImageView) findViewById(R.id.user_qrcode_img);
		// Integer arithmetic gives three fifths of the screen width. For example, 1080 / 5 = 216,
		// and 216 * 3 = 648 px for a square image.
		int size = ArtsApplication.screenWidth/5*3;
		qrcodeView.getLayoutParams().width = size;
		qrcodeView.getLayoutParams().height = size;
	}
	
	private void setupBitmapLoader(){
		bitmapUtils = new BitmapUtils(this);
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_cat));
		// Failed loads show icon_cat, and decoded bitmaps are limited to 1000 by 1000.
		displayConfig.setBitmapMaxSize(new BitmapSize(1000, 1000));
		loadUserInfo();
	}
	
	private void setupClickListeners(){
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
	}
	/**
	 * 加载当前登录用户的信息
	 */
	private void loadUserInfo(){
		User user = StateUtil.getUser();
		// With no user, every view keeps its layout default.
		if(user == null){
			return;
		}
		bitmapUtils.display((ImageView) findViewById(R.id.head), user.photoUrl,displayConfig);
		((TextView)findViewById(R.id.nickname)).setText(user.nickName);
		((TextView)findViewById(R.id.job)).setText(user.jobName);
		ImageView level = (ImageView) findViewById(R.id.user_level);
		ImageView sex = (ImageView) findViewById(R.id.sex);
		// Permission 1 or 2 picks a badge; any other value leaves the level image as laid out.
		if(user.permission == 1){
			level.setImageResource(R.drawable.huang_v_new);
		}else if(user.permission==2){
			level.setImageResource(R.drawable.lan_v_new);
		}
		
		if(user.sex == 1){
			sex.setImageResource(R.drawable.man_icon_new);
		}else if(user.sex == 2){
			sex.setImageResource(R.drawable.woman_icon_new);
		}
		
		bitmapUtils.display(qrcodeView,user.erweimaUrl,displayConfig);
	}
	
	/**
	 * Only left_btn has a case, so a right_btn click reaches this method and does nothing.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_qrcode_layout);
		
		setupQrcodeSize();
		setupClickListeners();
		setupBitmapLoader();
	}

}
