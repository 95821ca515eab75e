package com.obnerio.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obnerio.R;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.listener.OnItemSelected;
import com.obnerio.model.PushNewsBean;

public class MainMeunFragment extends Fragment implements
			View.OnClickListener ,RadioGroup.OnCheckedChangeListener,OnItemSelected {

		private MainMenuCallBack callBack;
		private RadioButton tab1Button;
		private RadioButton tab2Button;
		private RadioButton tab3Button;
		private RadioButton tab4Button;
		RadioButton tab5Button;
		private MsgReceive msgReceiver;
		private ImageView  unreadIcon;
		public static String redIconAction = "ACTION_RED_ICON";
		
		
		private class MsgReceive extends BroadcastReceiver {   
			  @Override
			   public void onReceive(Context context, Intent intent) {   
			      if(intent != null){
			    	  if(intent.getIntExtra("type", 0)==0){
			    		  unreadIcon.setVisibility(View.INVISIBLE);
			    	  }else{
			    		  unreadIcon.setVisibility(View.VISIBLE);
			    	  }
			      }
			   }   
			}
		/**
		 * 初始化选项卡1
		 */
		private void selectFirstTab() {
			callBack.onTab1Selected();
			activateTab1();
		}

		/**
		 * 加载界面
		 */
		private void initViews(View view) {
			unreadIcon =  (ImageView) view.findViewById(R.id.unread_icon);
			tab1Button = (RadioButton) view.findViewById(R.id.main_group_btn1);
			tab2Button = (RadioButton) view.findViewById(R.id.main_group_btn2);
			tab3Button = (RadioButton) view.findViewById(R.id.main_group_btn3);
			tab4Button = (RadioButton) view.findViewById(R.id.main_group_btn4);
			tab5Button = (RadioButton) view.findViewById(R.id.main_group_btn5);
			tab5Button.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View view, MotionEvent event) {  
	                  
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	                	tab5Button.setBackgroundResource(R.drawable.nav_item_selected_bg);
	                }else if (event.getAction() == MotionEvent.ACTION_UP) { 
	                	tab5Button.setBackgroundResource(R.drawable.nav_item_bg);
	                }  
  
	                return false;  
	            }  
	        });  
			try{
        		if(((PushNewsDao) NewsHelp.getHelper().getDao(PushNewsBean.class)).getUnReadCount()>0){
        			unreadIcon.setVisibility(View.VISIBLE);
					}
     	   }catch(Exception e){
     		e.printStackTrace();
     	   }
		}
		
	
		private void activateTab1() {
			tab1Button.setCompoundDrawablesWithIntrinsicBounds(null,
					this.getActivity().getResources().getDrawable(R.drawable.ic_nav_3_active), null,  null);
			tab2Button.setCompoundDrawablesWithIntrinsicBounds(null,
					this.getActivity().getResources().getDrawable(R.drawable.ic_nav_5_normal), null, null);
			tab3Button.setCompoundDrawablesWithIntrinsicBounds(null,
					this.getActivity().getResources().getDrawable(R.drawable.ic_nav_2_normal),  null,null);
			tab4Button.setCompoundDrawablesWithIntrinsicBounds(null,
					this.getActivity().getResources().getDrawable(R.drawable.ic_nav_4_normal),  null,null);
			tab1Button.setTextColor(getResources().getColor(R.color.white));
			tab2Button.setTextColor(getResources().getColor(R.color.color_e));
			tab3Button.setTextColor(getResources().getColor(R.color.color_e));
			tab4Button.setTextColor(getResources().getColor(R.color.color_e));
			
		}

		private void activateTab4() {
			tab1Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_3_normal), null, null);
			tab2Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_5_normal), null, null);
			tab3Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_2_normal), null, null);
			tab4Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_4_active), null, null);
			tab1Button.setTextColor(getResources().getColor(R.color.color_e));
			tab2Button.setTextColor(getResources().getColor(R.color.color_e));
			tab3Button.setTextColor(getResources().getColor(R.color.color_e));
			tab4Button.setTextColor(getResources().getColor(R.color.white));
		}

		private void activateTab2() {
			tab1Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_3_normal), null, null);
			tab2Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_5_active), null, null);
			tab3Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_2_normal), null, null);
			tab4Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_4_normal), null, null);
			tab1Button.setTextColor(getResources().getColor(R.color.color_e));
			tab2Button.setTextColor(getResources().getColor(R.color.white));
			tab3Button.setTextColor(getResources().getColor(R.color.color_e));
			tab4Button.setTextColor(getResources().getColor(R.color.color_e));
		}

		private void activateTab3() {
			tab1Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_3_normal), null, null);
			tab2Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_5_normal), null, null);
			tab3Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_2_active), null, null);
			tab4Button.setCompoundDrawablesWithIntrinsicBounds(null,this.getActivity().getResources().getDrawable(R.drawable.ic_nav_4_normal), null, null);
			tab1Button.setTextColor(getResources().getColor(R.color.color_e));
			tab2Button.setTextColor(getResources().getColor(R.color.color_e));
			tab3Button.setTextColor(getResources().getColor(R.color.white));
			tab4Button.setTextColor(getResources().getColor(R.color.color_e));
		}

		/**
		 * 绑定点击监听
		 */
		private void bindClickListeners() {
			tab1Button.setOnClickListener(this);
			tab2Button.setOnClickListener(this);
			tab3Button.setOnClickListener(this);
			tab4Button.setOnClickListener(this);
			tab5Button.setOnClickListener(this);
			
		}

		@Override
		public void onPositionSelected(int position) {
			switch (position) {
			case 0:
				activateTab1();
				break;
			case 1:
				activateTab2();
				break;
			case 2:
				activateTab3();
				break;
			case 3:
				activateTab4();
				break;
			}
			
		}

		@Override
		public void onAttach(Activity activity) {
			if (activity != null && activity instanceof MainMenuCallBack) {
				this.callBack = (MainMenuCallBack) activity;
			}
			super.onAttach(activity);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.main_group_btn1:
				callBack.onTab1Selected();
				activateTab1();
				break;
			case R.id.main_group_btn2:
				callBack.onTab2Selected();
				activateTab2();
				break;
			case R.id.main_group_btn5:
				callBack.onTab5Selected();
				break;
			case R.id.main_group_btn3:
				callBack.onTab3Selected();
				activateTab3();
				break;
			case R.id.main_group_btn4:
				callBack.onTab4Selected();
				activateTab4();
				break;
			}
			
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_group_btn1:
				callBack.onTab1Selected();
				activateTab1();
				break;
			case R.id.main_group_btn2:
				callBack.onTab2Selected();
				activateTab2();
				break;
			
			case R.id.main_group_btn5:
				callBack.onTab5Selected();
				break;
			case R.id.main_group_btn3:
				callBack.onTab3Selected();
				activateTab3();
				break;
			case R.id.main_group_btn4:
				callBack.onTab4Selected();
				activateTab4();
				break;
			}
			
		}

		/**
		 * 选项卡切换的回调
		 */
		public interface MainMenuCallBack {
		public void onTab1Selected();
			
			public void onTab2Selected();

			public void onTab3Selected();
			
			public void onTab4Selected();
			
			public void onTab5Selected();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_main_menu, null);
			initViews(view);
			msgReceiver = new MsgReceive();
			getActivity().registerReceiver(msgReceiver, new IntentFilter(redIconAction)); 
			bindClickListeners();
			selectFirstTab();
	        return view;
		}
		
		  @Override
		    public void onDestroy() {
		  	getActivity().unregisterReceiver(msgReceiver); 
			    super.onDestroy();
		    }

	}
