/*
 * Extends the Unity player activity with methods that drive Tencent XG push registration, alias
 * and tag binding, and that report storage state. On create it registers the device for push
 * without an account, then starts the push service. Each push method gets the application context
 * and passes at most one argument on to XGPushConfig or XGPushManager. The storage methods compute
 * free bytes from StatFs block counts.
 */
package com.zalrilin.tkjj.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainActivity extends UnityPlayerActivity {
	
	@Override   
	  protected void onCreate(Bundle savedInstanceState)   
	  {   
	    super.onCreate(savedInstanceState);   
	    //启动推送信息   
	    XGPush_StartPush();
	    Context context = getApplicationContext();
	    // The service is started with the application context, so it is not tied to this activity
	    // instance.
	    Intent service = new Intent(context, XGPushService.class);
	    context.startService(service);
	    
	  }  

	public void XGPush_SetAccessId(long accessId) {
		Context context = getApplicationContext();
		XGPushConfig.setAccessId(context, accessId);
	}
	public void XGPush_SetAccessKey(String accessKey) {
		Context context = getApplicationContext();
		XGPushConfig.setAccessKey(context, accessKey);
	}
	//启动推送
	public void XGPush_StartPush() {
		Context context = getApplicationContext();
		 XGPushManager.registerPush(context,/* 没有传clientId参数，表示该设备注册通信通道，不绑定帐号*/
				new XGIOperateCallback() {
   	       @Override
   	       public void onSuccess(Object data, int flag) {
   	       }
   	       @Override
   	       public void onFail(Object data, int errCode, String msg) {
   	       }
        });
	}
	public void XGPush_StopPush() {
		Context context = getApplicationContext();
		XGPushManager.unregisterPush(context);
	}
	public void XGPush_SetAlias(String accountId) {
		Context context = getApplicationContext();
		XGPushManager.registerPush(context,accountId,new XGIOperateCallback() {
   	       @Override
   	       public void onSuccess(Object data, int flag) {
   	       }
   	       @Override
   	       public void onFail(Object data, int errCode, String msg) {
   	       }
		});

	}
	public void XGPush_DelecteAlias(String accountId) {
		Context context = getApplicationContext();
		XGPushManager.registerPush(
				context, "*");
	}
	public void XGPush_SetTags(String tags) {
		Context context = getApplicationContext();
		XGPushManager.setTag(context, tags);
	}
	public void XGPush_DeleteTags(String tags) {
		Context context = getApplicationContext();
		XGPushManager.deleteTag(context, tags);
	}
	public String XGPush_GetToken() {
		Context context = getApplicationContext();
        return XGPushConfig.getToken(context);
	}
	
	public boolean IsExternalStorageAvailable(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Free bytes on the data partition are available blocks times block size; for example, 1000
	 * blocks of 4096 bytes gives 4,096,000. Both values are longs, so the product is computed in
	 * long.
	 */
	public long GetAvailableInternalMemorySize(){
		File path=Environment.getDataDirectory();
		StatFs stat=new StatFs(path.getPath());
		long blockSize=stat.getBlockSize();
		long availableBlocks=stat.getAvailableBlocks();
		return availableBlocks*blockSize;
	}
	
	public long GetAvailableExternalMemorySize(){
		// Only the MEDIA_MOUNTED state passes, so read-only or absent storage returns 0, and 0 can
		// mean unavailable as well as full.
		if(IsExternalStorageAvailable()){
			File path=Environment.getExternalStorageDirectory();
			StatFs stat=new StatFs(path.getPath());
			long blockSize=stat.getBlockSize();
			long availableBlocks=stat.getAvailableBlocks();
			return availableBlocks*blockSize;
		}else{
			return 0;
		}
	}
	
}
