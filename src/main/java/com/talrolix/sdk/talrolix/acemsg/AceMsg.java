/*
 * Polls the server's event messages of the game channel once a minute while a user is signed in
 * and hands each message it has not shown yet to the SDK's tips (showNormalMessage, which queues
 * it on the TipsViewMsgDispatcher).
 */
package com.talrolix.sdk.talrolix.acemsg;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.talrolix.acemsg.data.AceMsgData;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class AceMsg {

    private static final String TAG = "AceMsg";
    private static final long LOOP_PERIOD_SECONDS = 60;
    private static AceMsg instance;
    private Disposable loop;
    private final Set<String> shownIds = Collections.synchronizedSet(new HashSet<String>());

    private AceMsg() {
    }

    public static synchronized AceMsg getInstance() {
        if (instance == null) {
            instance = new AceMsg();
        }
        return instance;
    }

    /**
     * Polls at once and then every minute; a loop already running is kept.
     */
    public synchronized void startMessageLoop() {
        if (loop != null && !loop.isDisposed()) {
            return;
        }
        loop = Observable.interval(0, LOOP_PERIOD_SECONDS, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map(new Function<Long, List<String>>() {
                    @Override
                    public List<String> apply(Long tick) throws Exception {
                        return fetchNewMessages();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> messages) throws Exception {
                        for (String message : messages) {
                            new TalroLixSDKInnerProxy().showNormalMessage(message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CrzyLog.e(TAG, "message loop stopped", throwable);
                    }
                });
    }

    /**
     * The contents of the event messages not shown before; a failed request gives none.
     */
    private List<String> fetchNewMessages() {
        List<String> messages = new ArrayList<>();
        String accessToken = AccountManager.getInstance().getUser().getAccessToken();
        if (accessToken == null) {
            return messages;
        }
        try {
            Response<AceMsgData> response = TalroLixApplication.getApplication().getMissionService()
                    .listEventMessage(Constant.gameChannelId, CrzyUtils.createHeader(accessToken, null))
                    .execute();
            AceMsgData body = response.body();
            if (response.code() != 200 || body == null || body.code != 1 || body.result == null
                    || body.result.list == null) {
                CrzyLog.d(TAG, "listEventMessage code = " + response.code());
                return messages;
            }
            for (AceMsgData.EventMessage eventMessage : body.result.list) {
                if (eventMessage.content != null && shownIds.add(eventMessage.id)) {
                    messages.add(eventMessage.content);
                }
            }
        } catch (Exception e) {
            CrzyLog.d(TAG, "listEventMessage " + e.getMessage());
        }
        return messages;
    }

    /**
     * Stops the loop and forgets the shown messages, so a new session shows them again.
     */
    public synchronized void destroy() {
        if (loop != null && !loop.isDisposed()) {
            loop.dispose();
        }
        loop = null;
        shownIds.clear();
    }
}
