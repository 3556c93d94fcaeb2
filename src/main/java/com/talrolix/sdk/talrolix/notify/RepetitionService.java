/*
 * Declares the intent extra keys shared with the alarm code, which puts the notification id and
 * the full message JSON under two of them, inside an IntentService whose handler takes no action
 * on the intents it receives.
 */
package com.talrolix.sdk.talrolix.notify;

import android.app.IntentService;
import android.content.Intent;

public class RepetitionService extends IntentService {
    public static final String TAG="RepetitionService";
    /**
     * NotifyClientBroadcast stores the alarm request code here, the hash of the message id.
     */
    public static final String INTENT_DATA_KEY_ID="notify_id";
    public static final String INTENT_DATA_KEY_LARGEICON="notify_largeIcon";
    public static final String INTENT_DATA_KEY_ICON="notify_small_icon";
    public static final String INTENT_DATA_KEY_TICKER="notify_ticker";
    public static final String INTENT_DATA_KEY_TITLE="notify_title";
    public static final String INTENT_DATA_KEY_CONTENT="notify_content";
    /**
     * Holds the full NotifyMsgData as Gson JSON, so a receiver can rebuild the whole message from
     * this single extra.
     */
    public static final String INTENT_DATA_KEY_CONTENT_ALL="notify_content_all";
    public static final String INTENT_DATA_KEY_FORCESHOW="notify_forceShow";
    public static final String INTENT_DATA_KEY_NOTIFY_ACTION_PACKAGE_NAME="notify_action_packagename";
    public static final String INTENT_DATA_KEY_NOTIFY_CACHE_KEY="notify_cache_key";
    public static final String INTENT_DATA_KEY_NOTIFY_ACTION_REFERRER="notify_action_referrer";
    public static final String INTENT_DATA_KEY_NOTIFY_ACTION_DATA="notify_action_data";
    public static final String INTENT_DATA_KEY_NOTIFY_ACTION_CLASS_NAME="notify_action_classname";
    public static final String INTENT_DATA_KEY_NOTIFY_ACTION_URL="notify_action_url";

    /**
     * IntentService needs a name for its worker thread, passed here.
     */
    public RepetitionService() {
        super("RepetitionService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
