/*
 * Keeps notification messages as strings in SharePreferenceNotifyStorage under their cache keys,
 * committing right after each add or remove. getKey builds a key from the MD5 of the given key
 * followed by the current time in milliseconds, so a null key becomes the text null plus the time.
 */
package com.talrolix.sdk.talrolix.notify;

import com.talrolix.sdk.storage.SharePreferenceNotifyStorage;
import com.talrolix.sdk.uitl.MD5Util;

import java.util.Map;

/**
 * managementMessage cache, add/delete/query ...
 */
public class NotifyManagement implements INotifyManagement {

	/**
	 * For example key abc at time 1000 hashes the string abc1000.
	 */
	public static String getKey(String key) {
		return MD5Util.MD5Encode(key + System.currentTimeMillis());
	}

	@Override
	public void addMessage(String key, String message) {
		SharePreferenceNotifyStorage.getSpStorage().saveString(key, message);
		SharePreferenceNotifyStorage.getSpStorage().commit();
	}

	@Override
	public void remove(String key) {
		SharePreferenceNotifyStorage.getSpStorage().remove(key);
		SharePreferenceNotifyStorage.getSpStorage().commit();
	}

	@Override
	public void clear() {
		SharePreferenceNotifyStorage.getSpStorage().clear();
	}

	@Override
	public Map<String, ?> getAll() {
		return SharePreferenceNotifyStorage.getSpStorage().getAll();
	}

	@Override
	public String getMessage(String key) {
		return SharePreferenceNotifyStorage.getSpStorage().getString(key);
	}
}
