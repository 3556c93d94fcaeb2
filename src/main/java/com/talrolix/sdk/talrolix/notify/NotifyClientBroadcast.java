/*
 * Schedules local notifications through AlarmManager. addNotificationTask packs its arguments into
 * JSON, turns it into NotifyMsgData with a fresh cache key and stores it through NotifyManagement;
 * downloadTask runs BitmapTask, which downloads and caches the picture off the main thread and
 * then, on the main thread, stores the message again and sets a one-shot or repeating alarm. Each
 * alarm sends a broadcast to this app carrying the request code and the whole message as JSON.
 * Alarm intents sit in a static map by message id so rescheduling or cancelling can reach them.
 */
package com.talrolix.sdk.talrolix.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.talrolix.sdk.talrolix.notify.data.GoMarketNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.GoUrlNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.talrolix.sdk.talrolix.notify.data.NotifyMsgData;
import com.talrolix.sdk.uitl.CrzyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyClientBroadcast implements InotifyClient{

	private static final String TAG = "NotifyClientBroadcast";
	/**
	 * Shared by all instances; maps a message id to its current alarm intent so a new schedule for
	 * the same id first cancels the old alarm.
	 */
	private static Map<String,PendingIntent> pendingIntents = new HashMap<>();
	private AlarmManager alarmManager;
	private Context mActivity;
	/**
	 * Request code of the most recent schedule, taken from the hash of the message id, so equal
	 * ids give equal codes.
	 */
	private int request_code = 0;


	public NotifyClientBroadcast(Context context) {
		mActivity = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Writes the bitmap as PNG into the notification folder of the external cache, replacing any
	 * file of the same name, and returns its absolute path; a null bitmap or a write failure
	 * returns an empty string.
	 */
	private String cacheBitmap(String filename, Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		String cacheName = mActivity.getExternalCacheDir().getAbsolutePath() + "/notification";
		File file = new File(cacheName);
		if (!file.exists()) {
			file.mkdir();
		}
		File f = new File(cacheName, filename);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			CrzyLog.i("", "已经保存");
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * With the same request code and action, FLAG_UPDATE_CURRENT yields a PendingIntent matching
	 * the earlier one with its extras replaced, which is why this method can also rebuild an
	 * intent just to cancel an alarm set before.
	 */
	private PendingIntent createPendingIntent(int notifyId, NotifyMsgData data){
		Intent intent = new Intent();
		intent.setPackage(mActivity.getPackageName());
		intent.setAction("cbace.intent.action.CBACE_START_NOTIFICATION_SERVICE");
		intent.putExtra(RepetitionService.INTENT_DATA_KEY_ID, notifyId);
		intent.putExtra(RepetitionService.INTENT_DATA_KEY_CONTENT_ALL,new Gson().toJson(data));
		CrzyLog.d(TAG,"notifyId = "+notifyId);
		return PendingIntent.getBroadcast(mActivity, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}


	/**
	 * Returns the cached file path for a picture name, or null when the name is empty or no file
	 * exists yet.
	 */
	private String getCacheBitmap(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return null;
		}
		String cacheName = mActivity.getExternalCacheDir().getAbsolutePath() + "/notification";
		File file = new File(cacheName, filename);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Downloads and decodes an image with short timeouts, 1000 ms to connect and 800 ms to read;
	 * any failure, or data that cannot be decoded, yields null, and finally releases the
	 * connection on every path.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			CrzyLog.d(TAG, "getImageBitmap start");
			URL imageUrl = new URL(url);
			conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(800);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			CrzyLog.d(TAG, "getImageBitmap end");
		} catch (Exception e) {
			e.printStackTrace();
			CrzyLog.d(TAG, "getImageBitmap exception");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}


	//downloadBitmap
	private class BitmapTask extends AsyncTask<NotifyMsgData, Integer, NotifyMsgData> {

		@Override
		protected NotifyMsgData doInBackground(NotifyMsgData... params) {
			String pictureURL = params[0].pictureURL;
			if (TextUtils.isEmpty(pictureURL)) {
				return params[0];
			}
			// The file name is the last path segment of the URL, so a URL ending in img/banner.png
			// caches as banner.png. A cached file is reused without downloading, keeping the
			// location set in addNotificationTask.
			String[] split = pictureURL.split("/");
			String bitmapId = split[split.length - 1];
			if (!TextUtils.isEmpty(getCacheBitmap(bitmapId))) {
				return params[0];
			}
			Bitmap bitmap = getImageBitmap(pictureURL);
			if (bitmap == null) {
				return params[0];
			}
			String location = cacheBitmap(bitmapId, bitmap);
			params[0].location = location;
			System.out.println("location = " + location);
			// The bitmap is recycled once written because only the file path is used afterwards.
			bitmap.recycle();
			return params[0];
		}

		@Override
		protected void onPostExecute(NotifyMsgData notifyMsgData) {
			NotifyManagement notifyManagement = new NotifyManagement();
			notifyManagement.addMessage(notifyMsgData.cache_key, new Gson().toJson(notifyMsgData));
			final int delay = notifyMsgData.delay;
			final int repeatInterval = notifyMsgData.repeatInterval;
			// The request code is the id's hash, 0 for a null id; cancelAllNotification rebuilds
			// the same code to reach alarms whose intents are not in the map.
			request_code = Objects.hashCode(notifyMsgData.id);
			// put returns any earlier intent for this id, and its alarm is cancelled before the
			// new one is set.
			PendingIntent replaced = pendingIntents.put(notifyMsgData.id, createPendingIntent(request_code, notifyMsgData));
			if (replaced != null) {
				alarmManager.cancel(replaced);
			}
			long setAlarmTime = System.currentTimeMillis();
			CrzyLog.d(TAG, "setAlarm Time = " + setAlarmTime);
			// delay and repeatInterval are seconds: delay 30 sets the trigger 30000 ms after now,
			// and a repeatInterval of 0 means the alarm fires once.
			long triggerPushTime = setAlarmTime + delay * 1000L;
			CrzyLog.d(TAG, "trigger Time = " + triggerPushTime);
			if (repeatInterval == 0) {
				CrzyLog.d(TAG, "startAlarm " + System.currentTimeMillis());
				startAlarm(pendingIntents.get(notifyMsgData.id), triggerPushTime);
			} else {
				startRepeatAlarm(pendingIntents.get(notifyMsgData.id), triggerPushTime, repeatInterval * 1000L);
			}
		}
	}

	private void startAlarm(PendingIntent pi, long triggerPushTime) {
		// Before KitKat set already fired at the exact time; from KitKat setExact is used to keep
		// that exact timing.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			alarmManager.set(AlarmManager.RTC_WAKEUP,triggerPushTime,pi);
			CrzyLog.d(TAG, "startAlarm set " + System.currentTimeMillis());
		} else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerPushTime, pi);
			CrzyLog.d(TAG, "startAlarm setExact" + System.currentTimeMillis());
		}
	}

	private void startRepeatAlarm(PendingIntent pi,long triggerPushTime,long interval) {
		// The first alarm fires at triggerPushTime, then every interval milliseconds until it is
		// cancelled.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerPushTime, interval, pi);
	}

	@Override
	public void downloadTask(NotifyMsgData data) {
		// Each call creates a new cached thread pool to run the task.
		new BitmapTask().executeOnExecutor(Executors.newCachedThreadPool(), data);
	}

	@Override
	public void addNotificationTask(String id,int small_icon, String title, String message, String pictureURL, NotificationAction action, boolean forceShow, int delay, int repeatInterval) {
		JSONObject jsonObject = new JSONObject();
		String cache_key = null;
		try {
			jsonObject.put("id", id);
			jsonObject.put("smallIcon", small_icon);
			jsonObject.put("title", title);
			jsonObject.put("message", message);
			jsonObject.put("pictureURL", pictureURL);
			boolean isGoMarket = false;
			if (action != null) {
				JSONObject jsonObjectData = new JSONObject();
				String data = action.data;
				cache_key = data;
				// Market actions carry the target app's package, class and referrer, URL actions
				// carry a link, and any other action type contributes only its data to the key.
				if (action instanceof GoMarketNotificationAction) {
					String package_name = ((GoMarketNotificationAction) action).package_name;
					String class_name = ((GoMarketNotificationAction) action).class_name;
					String referrer = ((GoMarketNotificationAction) action).referrer;
					jsonObjectData.put("package_name", package_name);
					jsonObjectData.put("class_name", class_name);
					jsonObjectData.put("referrer", referrer);
					jsonObjectData.put("data", data);
					jsonObject.put("goMarketNotificationAction", jsonObjectData);
					isGoMarket = true;
				} else if (action instanceof GoUrlNotificationAction) {
					String url = ((GoUrlNotificationAction) action).url;
					jsonObjectData.put("url", url);
					jsonObjectData.put("data", data);
					jsonObject.put("goUrlNotificationAction", jsonObjectData);
				}
			}
			jsonObject.put("isGoMarket", isGoMarket);
			jsonObject.put("forceShow", forceShow);
			jsonObject.put("delay", delay);
			jsonObject.put("repeatInterval", repeatInterval);
			// location starts as the path of an already cached picture, or null when none is
			// cached yet; BitmapTask fills it after a download.
			if (!TextUtils.isEmpty(pictureURL)) {
				String[] split = pictureURL.split("/");
				String bitmapId = split[split.length - 1];
				jsonObject.put("location", getCacheBitmap(bitmapId));
			}else {
				jsonObject.put("location", "");
			}
			cache_key = NotifyManagement.getKey(cache_key);
			jsonObject.put("cache_key", cache_key);
			NotifyMsgData data = new Gson().fromJson(jsonObject.toString(), NotifyMsgData.class);
			//执行网络下载，和alarm添加
			downloadTask(data);
			//缓存消息
			new NotifyManagement().addMessage(cache_key, jsonObject.toString());
			CrzyLog.d(TAG, "cache message = " + new NotifyManagement().getMessage(cache_key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancelAllNotification() {
		// Cancels the alarms known in memory, then rebuilds a matching intent from each stored
		// message to reach alarms whose intents are not in the map, such as those set before the
		// process restarted.
		try {
			Collection<PendingIntent> values = pendingIntents.values();
			for (PendingIntent intent:values) {
				alarmManager.cancel(intent);
			}
			for (Object message : new NotifyManagement().getAll().values()) {
				NotifyMsgData data = new Gson().fromJson((String) message, NotifyMsgData.class);
				alarmManager.cancel(createPendingIntent(Objects.hashCode(data.id), data));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			alarmManager.cancel(new AlarmManager.OnAlarmListener() {
				@Override
				public void onAlarm() {
					CrzyLog.d(TAG, "cancelAllNotification " + " onAlarm ");
				}
			});
		}
	}

	@Override
	public void cancelNotification(String id) {
		try {
			// Uses the stored intent for the id when present, otherwise rebuilds one with the same
			// request code and action so AlarmManager treats it as the same alarm.
			alarmManager.cancel(pendingIntents.containsKey(id) ? pendingIntents.get(id) : createPendingIntent(Objects.hashCode(id), null));
		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
