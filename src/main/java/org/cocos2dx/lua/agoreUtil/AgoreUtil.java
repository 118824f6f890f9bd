/*
 * Connects Lua scripts to the Agora RTC engine for video chat, drawing each participant's video in
 * a full-screen FrameLayout over the activity. Lua calls the static methods with comma- and
 * semicolon-separated strings. They parse the input, turn design-space rects into screen pixels
 * with getRealRect, and then do their view work on the UI thread, either directly or through the
 * Handler. All calls share one static map from decimal uid string to UserStatusData, which holds
 * each user's view, rect and mute flags. Engine events come back through the AGEventHandler
 * callbacks and either update that map or call Lua on the GL thread. createInstance must run
 * first, and the singleton must already exist through getAgoreInstence.
 */
package org.cocos2dx.lua.agoreUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

/**
 * Holds all of its state in static fields, and its instance methods use the singleton in
 * mAgoreUtil, so in practice a single instance serves the whole app.
 */
public class AgoreUtil implements AGEventHandler {

	/**
	 * Set lazily by getAgoreInstence. createInstance does not set it, yet the Handler, joinChannel
	 * and the other static entry points dereference it.
	 */
	private static AgoreUtil mAgoreUtil;
	/**
	 * Created in createInstance; joinChannel stores the channel name on it, and leaveChannel and
	 * the forced-quit path call reset on it.
	 */
	private static EngineConfig mEngineConfig;
	/**
	 * Every use casts this to AppActivity, so createInstance must be given that activity.
	 */
	private static Context mContext;
	/**
	 * Lua function handle set by joinChannel and released by leaveChannel. A value of -1 makes
	 * luaFuncCallBack skip the call.
	 */
	private static int _luaCallbackFunction=-1;
	/**
	 * Full-screen overlay added in createFrameLayout. Every video view is inserted at child index
	 * 0, so a newer view goes beneath the ones already there.
	 */
	private static FrameLayout mLayout;
	private static RtcEngine mRtcEngine;
	/**
	 * Receives the key passed to createInstance.
	 */
	public static String Agore_ID = "";
	/**
	 * Built in createInstance with the no-argument constructor, so it runs messages on the looper
	 * of the thread that called createInstance.
	 */
	private static Handler handler;

	/**
	 * Screen size in pixels, replaced by the display metrics in createInstance. getRealRect
	 * divides by these values.
	 */
	private static int mWinWidth = 1024;
	private static int mWinHeight = 768;
	/**
	 * Size of the design space in which Lua sends its rects; createInstance overwrites these
	 * defaults.
	 */
	private static float  designWinWidth = 1280;
	private static float  designWinHeight = 720;
	/**
	 * Lua handle stored by bindAgoraFoeceQuit and called with "1" when the engine reports event
	 * type 20.
	 */
	private static int _bindAgoraFoeceQuitHandler=0;


	/**
	 * Message codes for the Handler built in createInstance.
	 */
	private static final int ADD_REMOTE_VIDEO = 1;
	private static final int HIDE_VIEW_BY_UID = 2;
	
	/**
	 * Keyed by uid as a decimal string, e.g. "1234". Entries are read and written both on the Lua
	 * bridge thread and on the UI thread.
	 */
	private static ConcurrentHashMap<String, UserStatusData> mUserStatusDatas = new ConcurrentHashMap<String, UserStatusData>();

	/**
	 * Creates the singleton on the first call and returns the same object on each later call.
	 */
	public static AgoreUtil getAgoreInstence(){
		
		if (mAgoreUtil == null) {
			mAgoreUtil = new AgoreUtil();
		}
		return mAgoreUtil;
	}
	
	public static void bindAgoraFoeceQuit(int callFun){
		 Log.v("BaseAppActivity", "bindAgoraFoeceQuit"+callFun);
		_bindAgoraFoeceQuitHandler = callFun; 
	}
	
	/**
	 * The order matters: mContext must be set before createFrameLayout uses it, and the display
	 * metrics are needed before getRealRect can convert any rect.
	 */
	public static void createInstance(Context context,String Agore_Key,float dw,float dh){
		designWinWidth = dw;
		designWinHeight = dh;
		Agore_ID = Agore_Key;
		mContext = context;
		createFrameLayout();
		mEngineConfig = new EngineConfig();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Saved uid from the default shared preferences, with 0 when no value is stored.
        mEngineConfig.mUid = pref.getInt("pOCXx_uid", 0);
		
		DisplayMetrics dm = new DisplayMetrics();  
		((AppActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		mWinWidth = dm.widthPixels;  
		mWinHeight = dm.heightPixels;  
		
		( (AGApplication) ((AppActivity)mContext).getApplication()).initWorkerThread();

		// Both messages pass the uid as an int in arg1. For HIDE_VIEW_BY_UID it is turned back
		// into a string, because the map keys are strings.
		handler = new Handler() {     
            @Override     
            public void handleMessage(Message msg) {     
                switch (msg.what) {     
                	case ADD_REMOTE_VIDEO:   
                		// Passes no rect, so doRenderRemoteUi places the view with the
                		// VideoInfoData that addRemoteVideo stored just before sending this
                		// message.
                		mAgoreUtil.doRenderRemoteUi(msg.arg1,null);
                		 break;    
                	case HIDE_VIEW_BY_UID:    
                		mAgoreUtil.setViewVisibility(msg.arg1+"",msg.arg2);
                		 break;    
                }   
            }     
        };  	
	}

	/**
	 * Must run on the UI thread, because it adds a view to the activity; createInstance is the
	 * only caller shown.
	 */
	public static void createFrameLayout(){
		mLayout = new FrameLayout(mContext);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		((AppActivity)mContext).addContentView(mLayout, p);
	}
	
	/**
	 * Expects "channel,uid;x,y,w,h". For example "room,;640,360,320,240" gives channel "room" and
	 * uid "0". Parsing happens on the caller's thread and the engine work is posted to the UI
	 * thread, so the "" return value comes back before the join has even started.
	 */
	public static String joinChannel(String channelStr,int handler){
		
		_luaCallbackFunction = handler;
		
		// At least two groups are required: index 1 must exist for localRect, otherwise an
		// ArrayIndexOutOfBoundsException is thrown.
		String[] tempList =channelStr.split(";"); 
		
	    final String[][] channelList = new String[tempList.length][]; // 根据分隔后结果tempList的长度创建二维数组的第一维，数组的元素都是数组类型

	    System.out.println(tempList.length);
	    
	    for(int i=0;i<tempList.length;i++)
		{
	    	// The limit -1 keeps trailing empty fields, so "room," still gives two elements and an
	    	// empty uid gets the "0" default below.
	    	channelList[i] =tempList[i].split(",", -1); 
		}
    
	    final String channel = !channelList[0][0].isEmpty() ?channelList[0][0] : "-1";
	    final String uid = !channelList[0][1].isEmpty() ?channelList[0][1] : "0";
	    final String[] localRect  = channelList[1];
	    
	    ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Written on the UI thread, so this value and the engine join happen together
                // inside one posted task.
                mEngineConfig.mChannel = channel;
                
                // Removes any view left over from an earlier join, so that the overlay never holds
                // two views for the same uid.
                if (mAgoreUtil.fetchSessionOfUid(uid) != null && mAgoreUtil.fetchSessionOfUid(uid).mView != null) {
			        mLayout.removeView(mAgoreUtil.fetchSessionOfUid(uid).mView);
			        mAgoreUtil.fetchSessionOfUid(uid).mView = null;
               }
			    
			    SurfaceView surfaceV = mAgoreUtil.drawLocalSurface();
			    
			    int[] realRect = getRealRect(localRect);
			    
			    FrameLayout.LayoutParams cameraFL = new FrameLayout.LayoutParams(realRect[2],realRect[3], Gravity.TOP);
			    cameraFL.setMargins(realRect[0], realRect[1], 0, 0);
			    // Index 0 places the local preview beneath every other child of the overlay.
			    mLayout.addView(surfaceV, 0, cameraFL);

			    //创建视频数据
			    VideoInfoData videoInfoData =new  VideoInfoData(realRect[0],realRect[1],realRect[2],realRect[3],0, 1, 1);
			    // A new entry starts with the constructor's default mute flags. An existing entry
			    // keeps its flags, and only its rect and view are replaced.
			    if (mAgoreUtil.fetchSessionOfUid(uid) == null) {
			    	UserStatusData userStatusData =new UserStatusData(Integer.parseInt(uid),surfaceV,50,0,"0","0",videoInfoData);
			    	mUserStatusDatas.put(uid, userStatusData);
				}else{
					mUserStatusDatas.get(uid).setVideoInfo(videoInfoData);
					mUserStatusDatas.get(uid).setSuerfaceView(surfaceV);
				}
			    
                // The engine is configured before preview and join. A non-numeric uid makes
                // Integer.parseInt throw inside this UI-thread task.
                mAgoreUtil.worker().configEngine(ConstantApp.VIDEO_PROFILES[0], null, null);	
                
                mAgoreUtil.worker().preview(true, surfaceV, Integer.parseInt(uid));
                mAgoreUtil.worker().joinChannel(channel, Integer.parseInt(uid));
                
                // Registers this object so that the engine callbacks further down (first frame,
                // user offline, extra events) reach it.
                mAgoreUtil.event().addEventHandler(mAgoreUtil);
                
                // Shows the local view, then reapplies the stored mute flags.
                // Entries survive removeAllViews, so mute state carries over to the next join.
                mAgoreUtil.setViewVisibility(uid, View.VISIBLE);
                mAgoreUtil._optLocalVideoStream(uid, mUserStatusDatas.get(uid).getmVideoMuted());
                mAgoreUtil._optLocalAudioStream(uid, mUserStatusDatas.get(uid).getmAudioMuted());
                
            }
        });			    
	    return "";
	}
	
	/**
	 * Converts a Lua rect [centerX, centerY, width, height] whose y axis points up into pixel
	 * margins and a pixel size whose y axis points down. Only the width ratio scales the rect.
	 * Example: design 1280x720 on a 2560x1600 screen gives rateW 0.5 and offsetY 160. Then
	 * "640,360,320,240" becomes left 960, top (720-360-120)/0.5+80 = 560, and size 640x480.
	 */
	public static int[] getRealRect(String[] localRect){
		
		int[] rect = new int[4];
		float rateW = designWinWidth/mWinWidth;
		
		// This is the gap between the real height and the height the design would have at the
		// screen's width. Because of abs, the gap is positive whether the screen is taller or
		// shorter than the design aspect, and half of it is added to every top edge.
		float  offsetY = Math.abs(mWinHeight-mWinWidth*designWinHeight/designWinWidth);
		
		// Moves from the center to the left edge by subtracting half the scaled width.
		rect[0] = (int) (Float.parseFloat(localRect[0])/rateW - Float.parseFloat(localRect[2])/rateW/2);
		// Flips y: subtracting centerY and half the height from the design height gives the top
		// edge, measured from the top.
		rect[1] = (int) ((designWinHeight - Float.parseFloat(localRect[1]) - Float.parseFloat(localRect[3])/2)/rateW + offsetY/2);
		rect[2] = (int) (Float.parseFloat(localRect[2]) / rateW);
		rect[3] = (int) (Float.parseFloat(localRect[3]) / rateW);	
		return rect;
	}
	
	/**
	 * Does a linear scan with equals on the keys and returns null when nothing matches. A null uid
	 * throws a NullPointerException.
	 */
	private UserStatusData fetchSessionOfUid(String uid) {
		
		UserStatusData value = null;
		
		for (Map.Entry<String, UserStatusData> entry : mUserStatusDatas.entrySet()) {  
		      if(uid.equals(entry.getKey())){
		    	  value = entry.getValue();
		    	  break;
		      }
		}
		
		return value;
	}
	
	 /**
	  * Expects "uid,visibility" with an Android visibility constant; an empty visibility field
	  * gives 4, which is View.INVISIBLE. Both fields are parsed here, so a non-numeric value
	  * throws on the caller's thread before anything is posted.
	  */
	 public static String hideViewByUid(final String dicStr, int handl){
		 String[] strList =dicStr.split(",", -1); 
		    
		    final String uid = !strList[0].isEmpty() ?strList[0] : "-1";
		    final String visibility = !strList[1].isEmpty() ?strList[1]:"4";

		    System.out.println(mUserStatusDatas);
		    Message msg = new Message();  
            msg.what = HIDE_VIEW_BY_UID;  
            msg.arg1 = Integer.parseInt(uid);  
            msg.arg2 = Integer.parseInt(visibility);
            // Goes through the Handler, which calls setViewVisibility, which in turn posts to the
            // UI thread again.
            handler.sendMessage(msg); 
	        return "";
	 }
	 
	 /**
	  * Changes the view only on the UI thread. A uid with no entry, or an entry with no view, is
	  * ignored.
	  */
	 private void setViewVisibility(final String uid,final int visibility){
		 ((AppActivity)mContext).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {			    
	            	UserStatusData userStatusData = fetchSessionOfUid(uid);
			        if (userStatusData == null || userStatusData.mView == null) {
			            return;
			        }
			        userStatusData.mView.setVisibility(visibility);
			    }
		});
	 }
	
	/**
	 * Replaces the user's view with a new renderer bound to the remote uid and places it at the
	 * stored rect. If there is no entry, nothing happens. If the entry has no VideoInfoData, the
	 * old view is removed and no new one is added.
	 */
	private void doRenderRemoteUi(final int uid, final int[] realRect) {
		((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid+"");
                if (userStatusData == null) {
                    return;
                }
                if (userStatusData.mView != null) {
                    mLayout.removeView(userStatusData.mView);
                    userStatusData.mView = null;
                }
                if (userStatusData.getVideoInfoData() != null) {
                	//播放视频
                	SurfaceView surfaceV = mAgoreUtil.drawLocalSurface();
                	// RENDER_MODE_HIDDEN fills the view and crops the video where the aspect
                	// ratios differ.
                	mAgoreUtil.rtcEngine()
                    .setupRemoteVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                	
                	int mWidth = userStatusData.getVideoInfoData().mWidth;
                	int mHeight = userStatusData.getVideoInfoData().mHeight;
                	int mPosX = (int) userStatusData.getVideoInfoData().mPosX;
                	int mPosY = (int) userStatusData.getVideoInfoData().mPosY;

        			FrameLayout.LayoutParams cameraFL = new FrameLayout.LayoutParams(mWidth,mHeight, Gravity.TOP);
        			cameraFL.setMargins(mPosX, mPosY, 0, 0);
                	
                	// The next line reads mView, which was set to null above, so it relies on this
                	// call to fill it in.
                	userStatusData.setSuerfaceView(surfaceV);
                	
                	userStatusData.mView.setVisibility(View.VISIBLE);
                	mLayout.addView(surfaceV, 0, cameraFL);
                }
            }
        });
		
	    
	}
		
	/**
	 * Takes "uid;x,y,w,h" and only moves or resizes the view on screen. The stored VideoInfoData
	 * stays the same, so resetVideoRect can later restore the original rect.
	 */
	public static String setViewPositionAndSizeByUid(String dicStr,int handler){
		String[] tempList =dicStr.split(";"); 
		
		final String[][] fieldList = new String[tempList.length][]; // 根据分隔后结果tempList的长度创建二维数组的第一维，数组的元素都是数组类型
		    
		for(int i=0;i<tempList.length;i++)
		{
			// Without the -1 limit, trailing empty fields are dropped, so a rect with a missing
			// height fails in getRealRect.
			fieldList[i] =tempList[i].split(","); 
		}
		
		final int uid = Integer.parseInt(fieldList[0][0]);
		final int[] realRect  = getRealRect(fieldList[1]);
		// The entry is checked before posting and again inside the task, because it may be removed
		// while the task waits on the UI thread.
		if(mAgoreUtil.fetchSessionOfUid(uid+"") != null)
			((AppActivity)mContext).runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            
			            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(realRect[2], realRect[3], Gravity.TOP);
			            lp.setMargins(realRect[0], realRect[1], 0, 0);
			            UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid+"");
					    if (userStatusData != null && userStatusData.mView != null) {
					    	userStatusData.mView.setLayoutParams(lp);
					    }
			
		            }
		    });
	    
	    return "";
	}
	
	/**
	 * The argument is only the uid. The view goes back to the rect stored when it was added, which
	 * undoes setViewPositionAndSizeByUid.
	 */
	public static String resetVideoRect(String dicStr,int handler){
		final int uid = Integer.parseInt(dicStr);
		if(mAgoreUtil.fetchSessionOfUid(uid+"") != null)
			((AppActivity)mContext).runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid+"");
		            	if (userStatusData == null || userStatusData.mView == null || userStatusData.getVideoInfoData() == null) {
		            		return;
		            	}
		            	VideoInfoData videoInfoData = userStatusData.getVideoInfoData();
		            	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(videoInfoData.mWidth,videoInfoData.mHeight, Gravity.TOP);
			            lp.setMargins((int) videoInfoData.mPosX, (int) videoInfoData.mPosY, 0, 0);
			            userStatusData.mView.setLayoutParams(lp);
		            }
		    });		
		return "";
	}
	
	//=========================视频聊天===================
	public static String addRemoteVideo(String dicStr, int handl){
		// Takes "uid;x,y,w,h". The entry and its rect are stored synchronously before the message
		// is sent, so the Handler's doRenderRemoteUi call will find them.
		String[] tempList =dicStr.split(";"); 
		
		 final String[][] fieldList = new String[tempList.length][]; // 根据分隔后结果tempList的长度创建二维数组的第一维，数组的元素都是数组类型
		    
		 for(int i=0;i<tempList.length;i++)
		 {
			 fieldList[i] =tempList[i].split(","); 
		 }
		  
		 int uid = Integer.parseInt(fieldList[0][0]);
		 int[] realRect  = getRealRect(fieldList[1]);
		 System.out.println(realRect);
		 mAgoreUtil.createRemoteUserStatusData(uid, realRect);
		 
		 Message msg = new Message();  
         msg.what = ADD_REMOTE_VIDEO;  
         msg.arg1 = uid;  
         handler.sendMessage(msg);  				 
		 return "";
	}
	
	/**
	 * A null rect gives a null VideoInfoData. A new entry starts without a view, while on an
	 * existing entry the stored rect is replaced, null included.
	 */
	private void createRemoteUserStatusData(int uid,int[] realRect){
		VideoInfoData videoInfoData = null;
		if(realRect!=null )
			videoInfoData = new VideoInfoData(realRect[0],realRect[1],realRect[2],realRect[3],0, 1, 1);
		
		UserStatusData myUserStatusData = mAgoreUtil.fetchSessionOfUid(uid+"");
		
		if(myUserStatusData==null){
			myUserStatusData = new UserStatusData(uid, null, 50, 0, "0", "0", videoInfoData);
			mUserStatusDatas.put(uid+"", myUserStatusData);
		}else{
			myUserStatusData.setVideoInfo(videoInfoData);
		}
	}
	
	/**
	 * Only detaches the views and sets each mView to null, on the UI thread. The entries
	 * themselves stay in the map.
	 */
	public static void removeAllViews(){
		 ((AppActivity)mContext).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {				            
		            
		            for (Map.Entry<String, UserStatusData> entry : mUserStatusDatas.entrySet()) {  
		            	UserStatusData userStatusData = entry.getValue();
						if(userStatusData!=null && userStatusData.mView!=null){
							mLayout.removeView(userStatusData.mView);
							userStatusData.mView = null;
						}
					}
	            }
	    });
	}
	
	/**
	 * Tears down in this order: engine leave, removing the event handler, worker leave with the
	 * worker's channel, stopping the preview, resetting the config, removing the views, and
	 * releasing the Lua join callback.
	 */
	public static String leaveChannel(String channel,int handler){
		if (mRtcEngine!=null) {
            mRtcEngine.leaveChannel();
            mRtcEngine.enableVideo();
		}
        // Removing the handler here stops later engine callbacks from reaching this object once
        // the channel is left.
        mAgoreUtil.event().removeEventHandler(mAgoreUtil);
        mAgoreUtil.worker().leaveChannel(mAgoreUtil.config().mChannel);
        mAgoreUtil.worker().preview(false, null, 0);
        mEngineConfig.reset();
     
        removeAllViews();
        Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaCallbackFunction);
        System.out.print("leaveChannel "+channel);
        // Unlike the other entry points, it returns a non-empty marker string.
        return "leaveChannel";
	}
	
	/**
	 * Used for both the local preview and remote video. setZOrderMediaOverlay(true) puts the
	 * surface above other surface views in the window, such as the game's GL view, while it still
	 * stays beneath the window itself.
	 */
	private SurfaceView drawLocalSurface() {
        SurfaceView surfaceV = RtcEngine.CreateRendererView(mContext);
        surfaceV.setZOrderOnTop(false);
        surfaceV.setZOrderMediaOverlay(true);
        surfaceV.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        return surfaceV;
    }
	
	 /**
	  * Reports the remote uid to the Lua callback registered by joinChannel, as a decimal string.
	  */
	 @Override
	 public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
	        mAgoreUtil.luaFuncCallBack(uid+"");
	    }
	 
	 @Override
	 public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {      
	        // Masking with 0xFFFFFFFFL prints the uid as an unsigned 32-bit value.
	        System.out.println( "onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);

	        ((AppActivity)mContext).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	System.out.println("uid = " + uid);
	            }
	        });
	 }
	 
	 /**
	  * A user who leaves loses both the view and the map entry, so its mute flags are discarded
	  * too.
	  */
	 @Override
	 public void onUserOffline(final int uid, int reason) {
	        doRemoveRemoteUi(uid);
	 }
	 
	 private void doRemoveRemoteUi(final int uid) {
		 ((AppActivity)mContext).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                removeVideobyUid(uid+"");
	            	System.out.println("doRemoveRemoteUi " + (uid & 0xFFFFFFFFL) + " ");
	            	System.out.println("uid = " + uid);
	            }
	        });
	 }
	
	/**
	 * The whole argument is taken as the uid string, with no parsing.
	 */
	public static String removeVideoByUid(String dicStr,int handler){	
		
		final String uid = dicStr;
		
		((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {           
            	mAgoreUtil.removeVideobyUid(uid);
		    }
		 });
		 return "";
	}
	
	/**
	 * Unlike removeAllViews, this also clears the map, so no stored rect or mute flag remains for
	 * a later join.
	 */
	public static String removeAllVideo(String dicStr,int handler){	
		((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	 for (Map.Entry<String, UserStatusData> entry : mUserStatusDatas.entrySet()) {
            		 UserStatusData userStatusData = entry.getValue();
            		 if(userStatusData!=null){
            		 mLayout.removeView(userStatusData.mView);
                     userStatusData.mView = null;	
            		 }
            	 }	
            	 mUserStatusDatas.clear(); 	           
		    }
		 });
		 return "";
	}
	
	
	/**
	 * Touches mLayout, so it must run on the UI thread; every caller posts it there first.
	 */
	private void removeVideobyUid(String uid) {	
		UserStatusData userStatusData =  mAgoreUtil.fetchSessionOfUid(uid);
		if(userStatusData!=null){
		mLayout.removeView(userStatusData.mView);
        userStatusData.mView = null;	
        
        mUserStatusDatas.remove(uid);
		}
	}
	
	 /**
	  * Expects "uid,muted". An empty muted field defaults to "1", meaning muted, and only "1"
	  * mutes. Runs on the caller's thread.
	  */
	 public static String optRemoteAudioStream(String dicStr,int handler){
		String[] strList =dicStr.split(",", -1); 
			    
		final String uid = !strList[0].isEmpty() ?strList[0] : "-1";
		final String audioMuted = !strList[1].isEmpty() ?strList[1]:"1";
		
		mAgoreUtil._optRemoteAudioStream(uid, audioMuted);

        return "";
	 }
	
	/**
	 * Stores the flag on the entry and applies it to the engine. A uid with no entry is ignored.
	 */
	private void _optRemoteAudioStream(final String uid,final String audioMuted){
		UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
	    if (userStatusData != null) {
	    	 mAgoreUtil.fetchSessionOfUid(uid).setmAudioMuted(audioMuted);
	    	 Boolean mutedb = audioMuted.equals("1");
	    	 mAgoreUtil.rtcEngine().muteRemoteAudioStream(Integer.parseInt(uid), mutedb);
	    }
	}
	
	/**
	 * An empty argument means mute all. The stored per-user video flags are not changed.
	 */
	public static String optAllRemoteVideoStream(String dicStr,int handler){
		
		String allMute = !dicStr.isEmpty() ?dicStr:"1";
		final Boolean mutedb = allMute.equals("1"); 
		
		((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {            
            	mAgoreUtil.rtcEngine().muteAllRemoteVideoStreams(mutedb);
		    }
		 });
		
		return "";
	}
	
	/**
	 * Same "uid,muted" format and defaults as the audio version, but the flag and the engine call
	 * are applied later on the UI thread.
	 */
	public static String optRemoteVideoStream(String dicStr,int handler){
		String[] strList =dicStr.split(",", -1); 
			    
		final String uid = !strList[0].isEmpty() ?strList[0] : "-1";
		final String videoMuted = !strList[1].isEmpty() ?strList[1]:"1";

		mAgoreUtil._optRemoteVideoStream(uid, videoMuted);
        return "";
	 }
	
	
	private void _optRemoteVideoStream(final String uid,final String muted){		
		UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
	    if (userStatusData != null) {	    	 
	    	final Boolean mutedb = muted.equals("1");
	    	((AppActivity)mContext).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {     
	            	UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
	        	    if (userStatusData != null) {	    	 
	        	    	userStatusData.setmVideoMuted(muted);
	            	mAgoreUtil.rtcEngine().muteRemoteVideoStream(Integer.parseInt(uid), mutedb);
	        	    }
	            }
	        });	    	
	    }
	}
		
	/**
	 * Expects "uid,muted". The uid only chooses which entry stores the flag; the engine mutes the
	 * local microphone whatever the uid.
	 */
	public static String optLocalAudioStream(String dicStr,int handler){
		
		String[] strList =dicStr.split(",", -1); 
	    
	    final String uid = !strList[0].isEmpty() ?strList[0] : "-1";
	    final String audioMuted = !strList[1].isEmpty() ?strList[1]:"1";

	    mAgoreUtil._optLocalAudioStream(uid, audioMuted);
        return "";
	 }
		
	/**
	 * Checks the entry here, but stores the flag and mutes only inside the posted UI task.
	 */
	private void _optLocalAudioStream(final String uid,final String audioMuted){
		 UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
		    if (userStatusData != null) {	    	 
		    	final Boolean mutedb = audioMuted.equals("1");
		    	((AppActivity)mContext).runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	 mAgoreUtil.fetchSessionOfUid(uid).setmAudioMuted(audioMuted);
		            	 mAgoreUtil.rtcEngine().muteLocalAudioStream(mutedb);
		            }
		        });	    	
		    }
	}	
	
	
	/**
	 * Same "uid,muted" format; an empty flag defaults to muted.
	 */
	public static String optLocalVideoStream(String dicStr,int handler){
		
		String[] strList =dicStr.split(",", -1); 
		    
	    final String uid = !strList[0].isEmpty() ?strList[0] : "-1";
	    final String videoMuted = !strList[1].isEmpty() ?strList[1]:"1";
	 
		mAgoreUtil._optLocalVideoStream(uid, videoMuted);
        return "";
	 }
	
	
	/**
	 * Runs synchronously. Unlike the audio version, it stores the flag and calls the engine
	 * without posting to the UI thread.
	 */
	private void _optLocalVideoStream(final String uid,final String muted){	
		UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
	    if (userStatusData != null) {	    	 
	    	 mAgoreUtil.fetchSessionOfUid(uid).setmVideoMuted(muted);
	    	 Boolean mutedb = muted.equals("1");
	    	 mAgoreUtil.rtcEngine().muteLocalVideoStream(mutedb);
	    }
	}
	
	/**
	 * Both arguments are ignored; the same holds for the three toggles below.
	 */
	public static String enableVideo(String dicStr,int handler){		
        mAgoreUtil.rtcEngine().enableVideo();
        return "";
	}
	
	public static String disableVideo(String dicStr,int handler){		
        mAgoreUtil.rtcEngine().disableVideo();
        return "";
	}
	
	public static String enableAudio(String dicStr,int handler){		
        mAgoreUtil.rtcEngine().enableAudio();
        return "";
	}
	
	public static String disableAudio(String dicStr,int handler){		
        mAgoreUtil.rtcEngine().disableAudio();
        return "";
	}
	
	/**
	 * Lua functions must run on the Cocos GL thread, so the call is posted there. A handle of -1
	 * means no callback is set.
	 */
	private void luaFuncCallBack(final String data){		 
		 ((AppActivity)mContext).runOnGLThread(new Runnable() {
	            @Override
	            public void run() {			    
	            	if (_luaCallbackFunction != -1){
	            		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallbackFunction, data);
	            	}
			    }
		});
		 
	}
	
	/**
	 * Works like luaFuncCallBack, but with a handle given by the caller instead of the join
	 * callback.
	 */
	private void executeluaFuncCallBack(final int callfun,final String data){		 
		 ((AppActivity)mContext).runOnGLThread(new Runnable() {
	            @Override
	            public void run() {			    
	            	if (callfun != -1){
	            		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callfun, data);
	            	}
			    }
		});
		 
	}
	
	 /**
	  * Engine events may arrive off the UI thread, so handling moves onto it before views or the
	  * map are touched.
	  */
	 @Override
	 public void onExtraCallback(final int type, final Object... data) {
		((AppActivity)mContext).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			    	doHandleExtraCallback(type,data);		
			    }
			});
	 }

	    private void doHandleExtraCallback(int type, Object... data) {
	        int peerUid;
	        boolean muted;

	        switch (type) {
	            case 3:
	                int dataUid = (int) data[0];
	                byte[] bs = (byte[]) data[1];
	                break;

	            // remote user's video switched on or off
	            case 6:
	                peerUid = (Integer) data[0];
	                muted = (boolean) data[1];

	                // Muted maps to INVISIBLE rather than GONE, so the view keeps its place in the
	                // layout.
	                int visibility =  muted ? View.INVISIBLE : View.VISIBLE ;
	                
	                if (mAgoreUtil.fetchSessionOfUid(peerUid+"") != null) {
	                	String videoMuted = mAgoreUtil.fetchSessionOfUid(peerUid+"").getmVideoMuted();
	                	// The view is shown or hidden only when the app has not muted this user's
	                	// video itself. This way a remote toggle never makes a locally muted view
	                	// visible again.
	                	if(videoMuted!=null && videoMuted.equals("0")){
	                		mAgoreUtil.setViewVisibility(peerUid+"",visibility);
	                	}		            
			       }
	                break;
	                
	            // remote user's audio muted or unmuted
	            case 7:
	                peerUid = (Integer) data[0];
	                muted = (boolean) data[1];
	                // Makes sure an entry exists, so the audio mute state is kept before any video
	                // rect arrives. An existing entry keeps its rect.
	                if (mAgoreUtil.fetchSessionOfUid(peerUid+"") == null)
	                	mAgoreUtil.createRemoteUserStatusData(peerUid,null);
	                
	                // Turns the boolean into the "1"/"0" flag form used by the stored mute state.
	                String strMuted =  muted ?"1" :"0" ;
	                mAgoreUtil._optRemoteAudioStream(peerUid+"", strMuted);
	                
	                break;
	            case 8:
	                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];

	                if (infos.length == 1 && infos[0].uid == 0) {
	                    break;
	                }
	                break;
	            case 9:
	                int code = (int) data[0];
	                String s = (String) data[1];
	                break;
	            case 10:
	                IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];
	                break;
	            case 13:
	                final int subType = (int) data[0];
	                break;
	            // engine cannot keep up: leave the channel and notify Lua
	            case 20:
	                if (mRtcEngine!=null) {
	                    mRtcEngine.leaveChannel();
	                    mRtcEngine.enableVideo();
	    		    }
	            	// Mutes all remote audio too, beyond the teardown that leaveChannel performs.
	            	mAgoreUtil.rtcEngine().muteAllRemoteAudioStreams(true);
	                
	                mAgoreUtil.event().removeEventHandler(mAgoreUtil);
	                mAgoreUtil.worker().leaveChannel(mAgoreUtil.config().mChannel);
	                mAgoreUtil.worker().preview(false, null, 0);
	                mEngineConfig.reset();
	            
	                removeAllViews();	                
	                
	                // Uses the handle from bindAgoraFoeceQuit rather than the join callback, which
	                // is not released on this path.
	                mAgoreUtil.executeluaFuncCallBack(_bindAgoraFoeceQuitHandler, "1");
	                
	                showLongToast("性能或网络瓶颈，当前无法视频！");
	                break;
	        }
	    }

	 /**
	  * This and the three accessors below read from the application's worker thread, so
	  * initWorkerThread in createInstance must have run and the application must be an
	  * AGApplication.
	  */
	 protected RtcEngine rtcEngine() {
	        return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread().getRtcEngine();
	    }
	 
	 protected final WorkerThread worker() {
	        return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread();
	    }

	    protected final EngineConfig config() {
	        return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread().getEngineConfig();
	    }
	    
	    protected final MyEngineEventHandler event() {
	        return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread().eventHandler();
	    }

	    /**
	     * Posts to the UI thread and uses the application context, so any thread may call it.
	     */
	    public final void showLongToast(final String msg) {
	    	((AppActivity)mContext).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			    }
			});
	    }
}
