/*
 * Uploads user posts, each with a list of pictures, in the background through a three-step server
 * exchange. A start intent builds a PublishDynamicBean, compresses its images on an AsyncTask and
 * inserts it at the head of a static queue; work always runs on the item at the tail. uploadStep
 * sends one POST per step: init returns a save token, one block-upload request goes out per
 * picture in order, and merge completes the post, after which the item and its compressed files
 * are removed and the next item starts. The step reached and the picture index are saved on the
 * bean, so a "retry" intent can resume the tail item after a failure has called finishUpload.
 */
package com.obnerio.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.MainActivity;
import com.obnerio.activitys.PhotoPickActivity;
import com.obnerio.activitys.PublishNewsActivity;
import com.obnerio.activitys.UserResumeAty;
import com.obnerio.fragments.MainDiscoveryFragment;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.model.PublishDynamicBean;
import com.obnerio.model.User;
import com.obnerio.utils.CameraPhotoUtil;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class PublishDynamicService extends Service {
	final String tag = getClass().getSimpleName();
	/**
	 * 待上传的动态队列，新的动态加在队首，上传时从队尾取出。
	 */
	private static List<PublishDynamicBean> uploadQueue;
	/**
	 * The item being uploaded. It is always taken from the tail of uploadQueue, so it is the same
	 * object as that entry, and state changes made on it show up in the queue.
	 */
	PublishDynamicBean currentBean;
	/**
	 * True from the first request of an upload until finishUpload runs. handleResult reads it to
	 * decide whether a newly queued item should start the upload.
	 */
	private boolean uploading = false;
	/**
	 * Step names stored on the bean through setState and compared with equals in uploadStep and
	 * retryUpload.
	 */
	public static String stateInit = "init";
	public static String stateMerge = "merge";
	public static String stateBlockUpload = "block_upload";

	/**
	 * Empties the shared queue. The compressed files of the removed items are not deleted here.
	 */
	public static void clearQueue() {
		if (uploadQueue != null)
			uploadQueue.clear();
	}

	/**
	 * Sends the request for one step of currentBean and sets up a callback that either chains the
	 * following step or calls finishUpload. whichPic matters only for block upload, and callers
	 * pass -1 for the other steps. All steps post to the same URL, and the "act" parameter selects
	 * the server operation.
	 */
	final void uploadStep(String step, final int whichPic) {
		uploading = true;
		if (currentBean != null) {
			String url = Config.baseUrl + "/soaapi/v1/soap/user.php";
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			RequestCallBack<String> callback = null;
			// 初始化
			if (step.equals(stateInit)) {
				params.addBodyParameter("token", StateUtil.getTicket());
				params.addBodyParameter("name", currentBean.getName());
				params.addBodyParameter("role", currentBean.getRole());
				// An item of neither type is sent without an "act" parameter.
				if (currentBean.getType() == PublishNewsActivity.TYPE_NEWS) {
					params.addBodyParameter("act", "addDynamic2");
				} else if (currentBean.getType() == PublishNewsActivity.TYPE_RESUME) {
					params.addBodyParameter("act", "addProject2");
					// For a resume project the occurrence time is sent as its decimal long value.
					params.addBodyParameter("time", currentBean.getOccurTime() + "");
				}
				callback = new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String errormsg) {
						finishUpload();
						Log.i(tag + "init", "init faile");
						Log.i("onfailure", errormsg);
						Log.i("onfailure", exception.getClass().getSimpleName());
						Log.i("onfailure", exception.getExceptionCode() + "");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							BaseBean bean = JSONUtil.gson.fromJson(info.result,
									BaseBean.class);
							// Status 0 means success. In that case msg carries the save token that
							// the block-upload and merge requests send back.
							if (bean.statusCode == 0) {
								Log.i(tag + "init", "init ok");
								currentBean.setSaveToken(bean.msg);
								currentBean.setState(stateBlockUpload);
								currentBean.setWhichPic(0);
								// Progress is written to the tail before the first picture is
								// sent, so a retry from now on resumes at picture 0 instead of
								// repeating init.
								replaceLastWithCurrent();
								uploadStep(stateBlockUpload, 0);
							} else {
								finishUpload();
							}
						} catch (Exception e) {
							Log.i(tag + "init", "init faile");

							e.printStackTrace();
							finishUpload();
						}
					}
				};
			}
			// 分块上传
			else if (step.equals(stateBlockUpload)) {
				params.addBodyParameter("token", StateUtil.getTicket());
				params.addBodyParameter("saveToken", currentBean.getSaveToken());
				// picNum is 1-based while whichPic indexes picList from 0, so index 0 is sent as
				// "1".
				params.addBodyParameter("picNum", (whichPic + 1) + "");
				params.addBodyParameter("workImg", currentBean.getPicList().get(whichPic));
				params.addBodyParameter("act", "addDynamicImg");
				callback = new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.i("onloading", "total:" + total / 1024 + " current:"
								+ current / 1024 + " isuploading:" + isUploading);
					};

					@Override
					public void onFailure(HttpException exception,
							String errormsg) {
						if (ConnectTimeoutException.class
								.equals(exception.getClass())) {
							Log.i("HttpException", "timeout");
						}
						Log.i(tag + "upload", "upload" + whichPic
								+ " pic faile");
						Log.i("onfailure", errormsg);
						Log.i("onfailure", exception.getClass().getSimpleName());
						finishUpload();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							Log.i(tag, info.result);
							BaseBean bean = JSONUtil.gson.fromJson(info.result,
									BaseBean.class);
							if (bean.statusCode == 0) {
								Log.i(tag + "upload", "upload" + whichPic
										+ " pic success");
								// Example with 3 pictures: after index 1 succeeds, 3 > 2, so index
								// 2 is sent next; after index 2 succeeds, 3 > 3 is false, so merge
								// starts.
								if (currentBean.getPicList().size() > (whichPic + 1)) {
									currentBean.setState(stateBlockUpload);
									currentBean.setWhichPic(whichPic + 1);
									uploadStep(stateBlockUpload, whichPic + 1);
								} else {
									currentBean.setState(stateMerge);
									uploadStep(stateMerge, -1);
								}
							} else {
								finishUpload();
							}
							// Runs after the next request has been sent off, and also after a
							// non-zero status, keeping the tail entry matched to currentBean.
							replaceLastWithCurrent();
						} catch (Exception e) {
							Log.i(tag + "upload", "upload" + whichPic
									+ " pic faile");
							e.printStackTrace();
							finishUpload();
						}
					}
				};
			}
			// 合并
			else if (step.equals(stateMerge)) {
				params.addBodyParameter("token", StateUtil.getTicket());
				params.addBodyParameter("saveToken", currentBean.getSaveToken());
				params.addBodyParameter("flag", "ok");
				params.addBodyParameter("act", "addDynamicMerge");
				callback = new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String errormsg) {
						Log.i(tag + "merge", "faile");
						finishUpload();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							BaseBean bean = JSONUtil.gson.fromJson(info.result,
									BaseBean.class);
							if (bean.statusCode == 0) {
								Log.i(tag + "merge", "success");
								// A post refreshes the following feed and switches the main pager.
								// A resume project refreshes the resume screen and saves the user
								// with a raised project count.
								if (currentBean.getType() == PublishNewsActivity.TYPE_NEWS) {
									sendBroadcast(new Intent(
											MainDiscoveryFragment.followAction));
									sendBroadcast(new Intent(
											MainActivity.actionPagerItemChange));
								} else if (currentBean.getType() == PublishNewsActivity.TYPE_RESUME) {
									sendBroadcast(new Intent(
											UserResumeAty.refreshAction));
									// 项目数加一，申请机会的资料检查随之通过
									User user = StateUtil.getUser();
									user.projectNum++;
									StateUtil.saveUser(user);
								}
								// The finished item and its compressed files leave the tail before
								// processNext picks the new tail.
								deleteLastPics();
								ToastUtil.showToast("发布成功！");
								processNext();
							} else {
								finishUpload();
							}
						} catch (Exception e) {
							Log.i(tag + "merge", "faile");
							e.printStackTrace();
							finishUpload();
						}
					}
				};
			}
			// The 60-second timeout and the disabled HTTP cache apply to every step. With an
			// unmatched step name, the callback stays null.
			http.configCurrentHttpCacheExpiry(0L).configTimeout(60000)
					.send(HttpRequest.HttpMethod.POST, url, params, callback);
		}
	}

	/**
	 * Resumes the tail item from its saved state. No state means init, block_upload with a
	 * non-negative index means that picture, and merge means merge. Any other state starts
	 * nothing.
	 */
	private void retryUpload() {
		if (uploadQueue != null && uploadQueue.size() > 0) {
			currentBean = uploadQueue.get(uploadQueue.size() - 1);
			if (TextUtils.isEmpty(currentBean.getState())) {
				uploadStep(stateInit, -1);
			} else if (currentBean.getState().equals(stateBlockUpload)
					&& currentBean.getWhichPic() >= 0) {
				uploadStep(stateBlockUpload, currentBean.getWhichPic());
			} else if (currentBean.getState().equals(stateMerge)) {
				uploadStep(stateMerge, -1);
			}
		}
	}

	/**
	 * Marks the service idle and broadcasts actionPublishDynamic. The failed item stays at the
	 * tail, so a retry or a later processNext picks it up again.
	 */
	final void finishUpload() {
		uploading = false;
		sendBroadcast(new Intent(MainActivity.actionPublishDynamic));
	}

	/**
	 * Requires a non-empty queue, because remove(size - 1) throws on an empty list. It puts
	 * currentBean back as the last entry.
	 */
	final void replaceLastWithCurrent() {
		// 更新数据
		uploadQueue.remove(uploadQueue.size() - 1);
		uploadQueue.add(currentBean);
	}

	/**
	 * Removes the tail item whether or not it has pictures, then deletes each of its files that
	 * exists and is writable. An error on one file is logged, and the remaining files are still
	 * tried.
	 */
	final void deleteLastPics() {
		if (uploadQueue != null && uploadQueue.size() > 0) {
			ArrayList<File> files = uploadQueue.remove(uploadQueue.size() - 1)
					.getPicList();
			if (files != null && files.size() > 0) {
				for (File f : files) {
					try {
						if (f.exists() && f.canWrite()) {
							f.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Starts the tail item from init regardless of any saved state. When the queue is empty or was
	 * never created, it stops the service instead.
	 */
	final void processNext() {
		if (uploadQueue != null && uploadQueue.size() > 0) {
			currentBean = uploadQueue.get(uploadQueue.size() - 1);
			uploadStep(stateInit, -1);
		} else {
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Builds one queue item from a start intent. The constructor runs on the calling thread, image
	 * compression runs in doInBackground, and queuing happens in onPostExecute on the main thread.
	 */
	private class UploadTask extends AsyncTask {
		PublishDynamicBean bean = new PublishDynamicBean();
		ArrayList<PhotoPickActivity.ImageInfo> images;

		public UploadTask(Intent intent) {
			// The current time in milliseconds becomes the item id.
			bean.setId(System.currentTimeMillis() + "");
			bean.setName(intent.getStringExtra("name"));
			bean.setRole(intent.getStringExtra("role"));
			// A "time" extra marks the item as a resume project; without that extra, the item is a
			// post.
			if (intent.hasExtra("time")) {
				bean.setOccurTime(intent.getLongExtra("time", 0));
				bean.setType(PublishNewsActivity.TYPE_RESUME);
			} else {
				bean.setType(PublishNewsActivity.TYPE_NEWS);
			}
			images = (ArrayList<PhotoPickActivity.ImageInfo>) intent
					.getSerializableExtra("picList");
		}

		protected String convertImages(Object... params) {
			ArrayList<File> files = new ArrayList<File>();
			// The list is attached before compressing so that handleResult can delete the files
			// made before a failure.
			bean.setPicList(files);
			// Needs a non-null picList extra. One failed compression aborts the whole item, and
			// files already compressed are deleted with it.
			for (int i = 0; i < images.size(); i++) {
				Uri path = null;
				// An image without a path reaches compressImage as a null Uri.
				if (images.get(i).path != null) {
					path = Uri.parse(images.get(i).path);
				}
				File compressFile;
				try {
					compressFile = CameraPhotoUtil.compressImage(path);
					files.add(compressFile);
				} catch (Exception e) {
					e.printStackTrace();
					return "false";
				}
			}
			return "ok";
		}

		/**
		 * On "ok" the item goes to the head of the queue, and an upload starts only when it is the
		 * sole item or nothing is uploading. Example: a failure leaves item A at the tail with
		 * uploading false; queuing B then calls processNext, which restarts A from init while B
		 * waits.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);
			if (result.equals("ok")) {
				uploadQueue.add(0, bean);
				if (uploadQueue.size() == 1)// 只有这一个，上传它
					processNext();
				else if (!uploading)
					processNext();
			} else {
				Log.i(tag + "getpic", "faile");
				ToastUtil.showToast("发布失败，请重新上传！");
				for (File f : bean.getPicList())
					f.delete();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return convertImages(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts this sticky service, and nothing is
		// resumed in that case.
		if (intent == null) {
			return START_STICKY;
		}
		if (intent.hasExtra("retry")) {// 重试队尾未完成的上传
			retryUpload();
		} else if (intent.hasExtra("remove")) {// 移除队尾的动态并继续下一个
			// The tail item is dropped together with its files, and the next item, if any, starts
			// from init.
			deleteLastPics();
			processNext();
		} else {
			// The queue is created only on this path. A "retry" or "remove" intent that arrives
			// before any new item finds it null: retry does nothing, and remove just stops the
			// service.
			if (uploadQueue == null) {
				uploadQueue = new ArrayList<PublishDynamicBean>();
			}
			// Each start intent gets its own task, whose result is queued in handleResult.
			UploadTask task = new UploadTask(intent);
			task.execute();
		}
		return START_STICKY;// 被系统杀死后重新启动该Service，但不重新传递未执行完的Intent
	}

}
