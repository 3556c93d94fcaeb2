package com.talrolix.sdk.chatui;

import com.talrolix.sdk.chatui.util.LanguageType;
import static com.talrolix.sdk.chatui.ChatTestSupport.app;
import static com.talrolix.sdk.chatui.ChatTestSupport.deepLink;
import static com.talrolix.sdk.chatui.ChatTestSupport.dragDownAtTop;
import static com.talrolix.sdk.chatui.ChatTestSupport.list;
import static com.talrolix.sdk.chatui.ChatTestSupport.nextStarted;
import static com.talrolix.sdk.chatui.ChatTestSupport.openChat;
import static com.talrolix.sdk.chatui.ChatTestSupport.shown;
import static com.talrolix.sdk.chatui.ChatTestSupport.startGame;
import static com.talrolix.sdk.chatui.ChatTestSupport.text;
import static com.talrolix.sdk.chatui.ChatTestSupport.token;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolia.imagepicker.PickerTestSupport;
import com.talrolix.sdk.SdkTestSupport;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.chatui.enity.FullImageInfo;
import com.talrolix.sdk.chatui.ui.activity.ChatHistoryActivity;
import com.talrolix.sdk.chatui.ui.activity.ChatHistorySearchActivity;
import com.talrolix.sdk.chatui.ui.activity.FullImageActivity;
import com.talrolix.sdk.chatui.ui.activity.IMNewActivity;
import com.talrolix.sdk.chatui.widget.CustActionBarTitleView;
import com.talrolix.sdk.chatui.widget.CustSearchView;
import com.talrolix.server.ChatServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceChatTest extends SdkTestSupport {

    @After
    public void tearDown() {
        // Destroys the chat and its service so the next test's openChat builds new ones.
        ChatTestSupport.finish();
    }

    /**
     * Agent messages read "message 1" up to "message count", so the last one sent is the newest.
     */
    private static void seedAgentMessages(int count) {
        for (int i = 1; i <= count; i++) {
            ChatServer.agentSays(token, "message " + i);
        }
    }

    @Test
    public void opensFromSdkLogsInShowsGreetingAndPagesHistory() throws Exception {
        startGame();
        TalroLixSDKClient.getInstance().customService(false);
        assertEquals(IMNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        deepLink(Uri.parse("talrolix://customer.service"));
        // Both the SDK call and the link start the same chat screen.
        assertEquals(IMNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Seeded before the chat opens, these 15 messages arrive as history, not as live pushes.
        seedAgentMessages(15);

        IMNewActivity chat = openChat();
        RecyclerView list = list(chat);
        waitUntil(() -> text(list, 0).equals("您好，請問有什麼可以幫您？"));
        // The newest page: greeting, messages 15 down to 6, the loading row on top.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Rows count upward from the greeting at 0, so row 1 holds the newest seeded message.
        assertEquals("message 15", text(list, 1));
        assertEquals(ChatServer.AGENT_NAME,
                ((CustActionBarTitleView) chat.getSupportActionBar().getCustomView()).getText().toString());

        dragDownAtTop(list);
        // One page of history adds five rows, messages 5 down to 1, giving 17: greeting, 15
        // messages and the loading row. Row k holds message 16 minus k, so row 15 holds message 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 17);
        assertEquals("message 1", text(list, 15));
    }

    @Test
    public void textIsConfirmedAgentPushAppearsAndUnansweredTextFails() throws Exception {
        startGame();
        IMNewActivity chat = openChat();
        RecyclerView list = list(chat);

        ChatServer.agentSays(token, "Anything else?");
        waitUntil(() -> text(list, 0).equals("Anything else?"));

        ((EditText) chat.findViewById(R.id.edit_text)).setText("I lost my coins");
        chat.findViewById(R.id.emotion_send).performClick();
        // The row shows as soon as the player sends, before the server confirms it.
        assertEquals("I lost my coins", text(list, 0));
        // The progress mark clears once the server confirms; the server's last stored message is
        // this text.
        waitUntil(() -> !shown(list, 0, R.id.chat_item_progress));
        assertFalse(shown(list, 0, R.id.chat_item_fail));
        List<ChatServer.Message> stored = ChatServer.messages(token);
        assertEquals("I lost my coins", stored.get(stored.size() - 1).text);

        // With the sockets closed by the server, the reconnect bar appears, and a text sent now is
        // marked failed. The confirmed row before it, now at 1, keeps no failure mark.
        ChatServer.dropSockets(token);
        waitUntil(() -> chat.findViewById(R.id.reconnect_network_bt).getVisibility() == View.VISIBLE);
        ((EditText) chat.findViewById(R.id.edit_text)).setText("Hello?");
        chat.findViewById(R.id.emotion_send).performClick();
        waitUntil(() -> shown(list, 0, R.id.chat_item_fail));
        assertEquals("Hello?", text(list, 0));
        assertFalse(shown(list, 1, R.id.chat_item_fail));
    }

    @Test
    public void sendsPickedImageThroughUploadAndOpensItFullScreen() throws Exception {
        startGame();
        IMNewActivity chat = openChat();
        RecyclerView list = list(chat);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PickerTestSupport.installMediaStore();
        String path = PickerTestSupport.addMedia(chat, new File(chat.getCacheDir(), "DCIM"), "photo.jpg", false);

        // The grid holds this one photo, so position 0 picks it.
        ChatTestSupport.pick(chat, 1, 0);

        waitUntil(() -> !ChatServer.messages(token).isEmpty());
        ChatServer.Message sent = ChatServer.messages(token).get(0);
        assertEquals(2, sent.type);
        List<ChatServer.FileRecord> files = ChatServer.files();
        ChatServer.FileRecord file = files.get(files.size() - 1);
        assertEquals("photo.jpg", file.name);
        assertEquals(8, file.size);
        // The upload is recorded on the server, and the picture message points at that file's URL.
        assertEquals(file.url, sent.fileUrl);
        waitUntil(() -> !shown(list, 0, R.id.chat_item_progress));
        assertFalse(shown(list, 0, R.id.chat_item_fail));

        PickerTestSupport.row(list, 0).findViewById(R.id.chat_item_content_image).performClick();
        assertEquals(FullImageActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Tapping a sent picture passes its local path to the full-screen screen as a sticky
        // event, which that screen removes by the time it is destroyed.
        assertEquals(path, EventBus.getDefault().getStickyEvent(FullImageInfo.class).getImageUrl());
        Robolectric.buildActivity(FullImageActivity.class).setup().pause().stop().destroy();
        assertNull(EventBus.getDefault().getStickyEvent(FullImageInfo.class));

        // Closed and opened again, the chat shows the picture as the server keeps it.
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back key first, then teardown, then a fresh chat whose rows come only from the server.
        ChatTestSupport.finish();
        RecyclerView reopened = list(openChat());
        waitUntil(() -> reopened.getAdapter().getItemCount() == 3);
        // The sticky network broadcast reaches the new service too, so a reconnect may put the row first.
        int row = shown(reopened, 0, R.id.chat_item_content_image) ? 0 : 1;
        PickerTestSupport.row(reopened, row).findViewById(R.id.chat_item_content_image).performClick();
        // Reloaded from the server, the picture points at the server URL, not the local path.
        assertEquals(file.url, EventBus.getDefault().getStickyEvent(FullImageInfo.class).getImageUrl());
        Response served = new OkHttpClient().newCall(new Request.Builder().url(file.url).build()).execute();
        assertEquals("image/jpeg", served.header("Content-Type"));
        // The server returns the file as JPEG, with the same bytes as the local photo.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), served.body().bytes());
    }

    @Test
    public void pickedFileUploadsItselfPastALaterTextAndOtherFilesAreRefused() throws Exception {
        startGame();
        IMNewActivity chat = openChat();
        RecyclerView list = list(chat);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PickerTestSupport.installMediaStore();
        File dir = new File(chat.getCacheDir(), "DCIM");
        PickerTestSupport.addMedia(chat, dir, "scan.bmp", false);
        PickerTestSupport.addMedia(chat, dir, "photo.jpg", false);
        // Taken before picking, so the refused pick can be shown to add no row.
        int rows = list.getAdapter().getItemCount();

        // A file that is neither image nor video by its name gets no row and is not sent.
        ChatTestSupport.pick(chat, 2, 1);
        // Position 1 is the bmp. The toast is the only trace of the refusal, and the row count
        // stays the same.
        assertEquals(app().getString(R.string.sending_fail_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(rows, list.getAdapter().getItemCount());

        // A text sent before the picture's send-file reply leaves the upload to the picture.
        ChatTestSupport.pick(chat, 2, 0);
        ((EditText) chat.findViewById(R.id.edit_text)).setText("Is it clear?");
        chat.findViewById(R.id.emotion_send).performClick();
        waitUntil(() -> ChatServer.messages(token).size() == 2);
        // The picture is stored after the text, as message index 1, so its upload finished even
        // though the text went out first.
        assertEquals(2, ChatServer.messages(token).get(1).type);
        List<ChatServer.FileRecord> files = ChatServer.files();
        assertEquals("photo.jpg", files.get(files.size() - 1).name);
    }

    @Test
    public void reconnectReloadsLatestAndCloseMarksReadAndEnds() throws Exception {
        startGame();
        seedAgentMessages(3);
        IMNewActivity chat = openChat();
        RecyclerView list = list(chat);
        // Five rows: greeting, three seeded messages and the loading row.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // A visit to the search screen leaves the chat's close handling in place.
        shadowOf(chat).clickMenuItem(R.id.action_search);
        Robolectric.buildActivity(ChatHistorySearchActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent)
                .setup().pause().stop().destroy();

        // More than ten live messages before each drop, the player's own and then the agent's: the
        // reload still brings what came while offline.
        for (int i = 1; i <= 11; i++) {
            ((EditText) chat.findViewById(R.id.edit_text)).setText("question " + i);
            chat.findViewById(R.id.emotion_send).performClick();
        }
        // Waits for the last question to be confirmed, so the drop cannot catch it unsent.
        waitUntil(() -> !shown(list, 0, R.id.chat_item_progress));
        ChatServer.dropSockets(token);
        View bar = chat.findViewById(R.id.reconnect_network_bt);
        waitUntil(() -> bar.getVisibility() == View.VISIBLE);
        ChatServer.agentSays(token, "sent while you were away");
        bar.performClick();
        waitUntil(() -> bar.getVisibility() == View.GONE);
        waitUntil(() -> text(list, 0).equals("sent while you were away"));
        // 5 rows, plus 11 questions, plus the message sent while offline, gives 17.
        assertEquals(17, list.getAdapter().getItemCount());
        seedAgentMessages(11);
        waitUntil(() -> text(list, 0).equals("message 11"));
        ChatServer.dropSockets(token);
        waitUntil(() -> bar.getVisibility() == View.VISIBLE);
        ChatServer.agentSays(token, "Second offline note");
        bar.performClick();
        waitUntil(() -> text(list, 0).equals("Second offline note"));
        // Once logged in, the service sends heartbeats; the first is due 20 s after it started.
        for (int i = 0; i < 150 && ChatServer.heartbeats(token) == 0; i++) {
            Thread.sleep(200);
        }
        assertTrue(ChatServer.heartbeats(token) > 0);

        chat.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(chat.isFinishing());
        // Going back finishes the chat, and its sockets close on the server.
        waitUntil(() -> ChatServer.openSockets(token) == 0);
        // The network coming back after the chat let the connection go opens none.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(0, ChatServer.openSockets(token));
        // After closing, every message is marked read, except those with role 2, the role openChat
        // binds the service with.
        for (ChatServer.Message message : ChatServer.messages(token)) {
            assertTrue(message.role == 2 || message.read);
        }
    }

    @Test
    public void searchOpensHistoryAtChosenMessage() throws Exception {
        startGame();
        // Sixty filler messages, with the refund note sent 31st, so the note lies well outside the
        // first page.
        seedAgentMessages(30);
        ChatServer.agentSays(token, "Your refund was approved");
        seedAgentMessages(30);
        IMNewActivity chat = openChat();
        RecyclerView list = list(chat);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        shadowOf(chat).clickMenuItem(R.id.action_search);
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        ChatHistorySearchActivity search = Robolectric.buildActivity(ChatHistorySearchActivity.class, started.intent).setup().get();
        waitUntil(() -> find(search.getWindow().getDecorView(), CustSearchView.class) != null);
        // The query is upper case but matches the lower-case note, so the search ignores case.
        find(search.getWindow().getDecorView(), CustSearchView.class).setQuery("REFUND", true);
        RecyclerView results = search.findViewById(R.id.chat_list);
        waitUntil(() -> results.getAdapter().getItemCount() == 1);
        View row = PickerTestSupport.row(results, 0);
        assertEquals("Your refund was approved", ((TextView) row.findViewById(R.id.chat_history_content)).getText().toString());
        row.performClick();
        assertTrue(search.isFinishing());

        Intent history = nextStarted();
        assertEquals(ChatHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history screen gets the note's place in the conversation: 30 messages before it make
        // it the 31st.
        assertEquals(31, history.getIntExtra("is_from_search_index", 0));
        ActivityController<ChatHistoryActivity> controller = Robolectric.buildActivity(ChatHistoryActivity.class, history).setup();
        RecyclerView rows = controller.get().findViewById(R.id.chat_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        LinearLayoutManager manager = (LinearLayoutManager) rows.getLayoutManager();
        boolean found = false;
        // Only the rows on screen are checked, so the note must be scrolled into view, not just
        // loaded.
        for (int i = manager.findFirstVisibleItemPosition(); i <= manager.findLastVisibleItemPosition(); i++) {
            found |= "Your refund was approved".equals(((TextView) PickerTestSupport.row(rows, i)
                    .findViewById(R.id.chat_history_content)).getText().toString());
        }
        assertTrue(found);

        // The page's history leaves the chat's list as it was; a later push orders the check.
        controller.pause().stop().destroy();
        ChatServer.agentSays(token, "Anything else?");
        waitUntil(() -> text(list, 0).equals("Anything else?"));
        // Twelve rows from before plus the new push make 13; the history screen added nothing to
        // the chat.
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void chatFollowsSdkLanguage() throws Exception {
        startGame();
        // Saved before the chat opens, so the greeting and the send button come out in simplified
        // Chinese.
        AccountManager.getInstance().saveSDKLanguage(LanguageType.CHINESE.getLanguage());
        IMNewActivity chat = openChat();
        RecyclerView list = list(chat);
        waitUntil(() -> text(list, 0).equals("您好，请问有什么可以帮您？"));
        assertEquals("发送", ((TextView) chat.findViewById(R.id.emotion_send)).getText().toString());
    }

    /**
     * Depth-first search from view; returns the first view of the given class, or null if none is
     * in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
