/*
 * An Android Application subclass that owns one lazily started WorkerThread and, when the process
 * starts, registers with the Umeng push service. initWorkerThread creates and starts the thread,
 * getWorkerThread returns it, and deInitWorkerThread stops and joins it; all three lock on the
 * application object, so they never overlap. onCreate stores the device token in a static field
 * and in PushDataManager. It also installs a click handler and a message handler that copy
 * nineteen fields of each push message into PushDataManager under "YOUMENG_" keys.
 */
package org.cocos2dx.lua.agoreUtil;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.cocos2dx.lua.PushDataManager;

public class AGApplication extends Application{
	private WorkerThread mWorkerThread;

	/**
	 * Calling this again while a thread exists does nothing. It returns only after waitForReady
	 * returns, so a caller that then uses getWorkerThread gets a thread that has already been
	 * started.
	 */
	public synchronized void initWorkerThread() {
		if (mWorkerThread == null) {
			mWorkerThread = new WorkerThread(getApplicationContext());
			mWorkerThread.start();

			mWorkerThread.waitForReady();
		}
	}

	/**
	 * Returns null before initWorkerThread and after deInitWorkerThread.
	 */
	public synchronized WorkerThread getWorkerThread() {
		return mWorkerThread;
	}

	/**
	 * Requires a prior initWorkerThread: with no thread, mWorkerThread.exit() throws
	 * NullPointerException. The join waits for the thread to finish before the reference is
	 * dropped, so a later initWorkerThread cannot run alongside the old thread. If the join is
	 * interrupted, the stack trace is printed and the reference is still cleared.
	 */
	public synchronized void deInitWorkerThread() {
		mWorkerThread.exit();
		try {
			mWorkerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mWorkerThread = null;
	}
    /**
     * Static, so the null check in onCreate registers the push agent and its handlers once per
     * process, even if onCreate runs on a new Application instance.
     */
    static PushAgent mPushAgent = null;
	/**
	 * Stays empty until registration succeeds; a failed registration only logs and leaves it
	 * empty.
	 */
	public static String myToken = "";
	public void onCreate(){
		super.onCreate();
		if(mPushAgent == null)
		{
			mPushAgent = PushAgent.getInstance(this);
			mPushAgent.register(new IUmengRegisterCallback() {
				@Override
				public void onSuccess(String deviceToken) {
					myToken = deviceToken;
					// String concatenation turns a null token into the text "null" instead of
					// passing null on.
					PushDataManager.getInstance().setMapData("YOUMENG_DeviceToken", ""+deviceToken,true);
				}

				@Override
				public void onFailure(String s, String s1) {
					Log.d("myToken Fail",s);
				}
			});
			mPushAgent.setDebugMode(false);
			// Runs when the user taps a notification whose action is custom.
			UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){

				@Override
				public void dealWithCustomAction(Context context, UMessage msg) {
					Log.i("push", "========================= puth msg = "+msg.toString());
					// Each "" + field conversion stores a null field as the text "null". These
					// keys are the same ones the message handler writes, so the last message
					// handled replaces the values for every key.
					PushDataManager.getInstance().setMapData("YOUMENG_activity", ""+msg.activity, true);
					PushDataManager.getInstance().setMapData("YOUMENG_after_open", ""+msg.after_open, true);
					PushDataManager.getInstance().setMapData("YOUMENG_alias", ""+msg.alias, true);
					PushDataManager.getInstance().setMapData("YOUMENG_builder_id", ""+msg.builder_id, true);
					PushDataManager.getInstance().setMapData("YOUMENG_custom", ""+msg.custom, true);
					PushDataManager.getInstance().setMapData("YOUMENG_display_type", ""+msg.display_type, true);
					PushDataManager.getInstance().setMapData("YOUMENG_icon", ""+msg.icon, true);
					PushDataManager.getInstance().setMapData("YOUMENG_img", ""+msg.img, true);
					PushDataManager.getInstance().setMapData("YOUMENG_message_id", ""+msg.message_id, true);
					PushDataManager.getInstance().setMapData("YOUMENG_msg_id", ""+msg.msg_id, true);
					PushDataManager.getInstance().setMapData("YOUMENG_pulled_package", ""+msg.pulled_package, true);
					PushDataManager.getInstance().setMapData("YOUMENG_pulled_service", ""+msg.pulled_service, true);
					PushDataManager.getInstance().setMapData("YOUMENG_random_min", ""+msg.random_min, true);
					PushDataManager.getInstance().setMapData("YOUMENG_sound", ""+msg.sound, true);
					PushDataManager.getInstance().setMapData("YOUMENG_task_id", ""+msg.task_id, true);
					PushDataManager.getInstance().setMapData("YOUMENG_text", ""+msg.text, true);
					PushDataManager.getInstance().setMapData("YOUMENG_ticker", ""+msg.ticker, true);
					PushDataManager.getInstance().setMapData("YOUMENG_title", ""+msg.title, true);
					PushDataManager.getInstance().setMapData("YOUMENG_url", ""+msg.url, true);
				}
			};
			mPushAgent.setNotificationClickHandler(notificationClickHandler);
			// Records the same nineteen fields as soon as a message arrives, before it is shown,
			// so the values are present even if the notification is never tapped.
			UmengMessageHandler messageHandler = new UmengMessageHandler(){
				/**
				 * 自定义通知栏样式的回调方法
				 * */
				@Override
				public Notification getNotification(Context context, final UMessage msg) {
					PushDataManager.getInstance().setMapData("YOUMENG_activity", ""+msg.activity, true);
					PushDataManager.getInstance().setMapData("YOUMENG_after_open", ""+msg.after_open, true);
					PushDataManager.getInstance().setMapData("YOUMENG_alias", ""+msg.alias, true);
					PushDataManager.getInstance().setMapData("YOUMENG_builder_id", ""+msg.builder_id, true);
					PushDataManager.getInstance().setMapData("YOUMENG_custom", ""+msg.custom, true);
					PushDataManager.getInstance().setMapData("YOUMENG_display_type", ""+msg.display_type, true);
					PushDataManager.getInstance().setMapData("YOUMENG_icon", ""+msg.icon, true);
					PushDataManager.getInstance().setMapData("YOUMENG_img", ""+msg.img, true);
					PushDataManager.getInstance().setMapData("YOUMENG_message_id", ""+msg.message_id, true);
					PushDataManager.getInstance().setMapData("YOUMENG_msg_id", ""+msg.msg_id, true);
					PushDataManager.getInstance().setMapData("YOUMENG_pulled_package", ""+msg.pulled_package, true);
					PushDataManager.getInstance().setMapData("YOUMENG_pulled_service", ""+msg.pulled_service, true);
					PushDataManager.getInstance().setMapData("YOUMENG_random_min", ""+msg.random_min, true);
					PushDataManager.getInstance().setMapData("YOUMENG_sound", ""+msg.sound, true);
					PushDataManager.getInstance().setMapData("YOUMENG_task_id", ""+msg.task_id, true);
					PushDataManager.getInstance().setMapData("YOUMENG_text", ""+msg.text, true);
					PushDataManager.getInstance().setMapData("YOUMENG_ticker", ""+msg.ticker, true);
					PushDataManager.getInstance().setMapData("YOUMENG_title", ""+msg.title, true);
					PushDataManager.getInstance().setMapData("YOUMENG_url", ""+msg.url, true);
					// Only records data; the notification that is built and shown is left to the
					// default implementation.
					return super.getNotification(context, msg);
				}
			};
			mPushAgent.setMessageHandler(messageHandler);
		}
	}
}
