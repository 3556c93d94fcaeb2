package com.talrolix.sdk.chatui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.obnolia.imagepicker.PickerTestSupport;
import com.obnolia.imagepicker.activity.ImagePickerActivity;
import com.talrolix.sdk.SdkTestSupport;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.chatui.ui.activity.IMNewActivity;
import com.talrolix.sdk.chatui.websocket.WebSocketService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** The SDK's chat launch and the chat service of the chat tests, against the GameServer stand-in. */
final class ChatTestSupport {
    /** The signed-in player's access token, new for each test, as the server keeps its state. */
    static String token;

    private static ServiceController<WebSocketService> service;
    private static ActivityController<IMNewActivity> chat;

    private ChatTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new player signed in and the game's activity running with the SDK. */
    static void startGame() {
        token = "chat-" + System.nanoTime();
        if (EventBus.getDefault().isRegistered(TalroLixSDKClient.getInstance())) {
            EventBus.getDefault().unregister(TalroLixSDKClient.getInstance());
        }
        AccountManager.getInstance().saveUser(new User("tester", 7L, token, "refresh"));
        SdkTestSupport.launchGame();
    }

    /** The game's activity gets a link, as when the player taps one. */
    static void deepLink(Uri uri) {
        SdkTestSupport.game().newIntent(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** The activity started last. */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Opens the chat from the SDK and runs the service it binds, as Android would: created and
     * bound with the chat's extras; then the network is reported up. Waits for the greeting.
     */
    static IMNewActivity openChat() {
        TalroLixSDKClient.getInstance().customService(true);
        Intent intent = nextStarted();
        assertEquals(IMNewActivity.class.getName(), intent.getComponent().getClassName());
        Intent bind = new Intent(app(), WebSocketService.class)
                .putExtra("language_type", intent.getIntExtra("language_type", 0))
                .putExtra("access_token", intent.getStringExtra("access_token"))
                .putExtra("role", 2);
        service = Robolectric.buildService(WebSocketService.class, bind).create();
        IBinder binder = service.get().onBind(bind);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), WebSocketService.class), binder);
        chat = Robolectric.buildActivity(IMNewActivity.class, intent).setup();
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecyclerView list = list(chat.get());
        SdkTestSupport.waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        return chat.get();
    }

    /** Ends the chat and its service; the game ends after each test as SdkTestSupport ends it. */
    static void finish() {
        if (chat != null && !chat.get().isDestroyed()) {
            chat.pause().stop().destroy();
        }
        chat = null;
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** Sends from the chat's album the item at this grid position, once the grid shows all media. */
    static void pick(IMNewActivity chat, int media, int position) {
        View photo = chat.findViewById(R.id.chat_function_photo);
        if (photo == null || !photo.isShown()) {
            chat.findViewById(R.id.emotion_send_pic).performClick();
        }
        SdkTestSupport.waitUntil(() -> chat.findViewById(R.id.chat_function_photo).isShown());
        chat.findViewById(R.id.chat_function_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(163, pick.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_images);
        SdkTestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == media);
        PickerTestSupport.row(grid, position).findViewById(R.id.iv_item_check).performClick();
        picker.findViewById(R.id.tv_commit).performClick();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    static RecyclerView list(IMNewActivity activity) {
        return activity.findViewById(R.id.chat_list);
    }

    /** Text shown in the chat row at this position (0 is the newest, at the bottom). */
    static String text(RecyclerView list, int position) {
        return ((TextView) PickerTestSupport.row(list, position).findViewById(R.id.chat_item_content_text)).getText().toString();
    }

    static boolean shown(RecyclerView list, int position, int viewId) {
        return PickerTestSupport.row(list, position).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /** Shows the top of the list and drags a finger down on it, the gesture that pages history. */
    static void dragDownAtTop(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SdkTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 160, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 100, 220, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_UP, 100, 220, 0));
    }
}
