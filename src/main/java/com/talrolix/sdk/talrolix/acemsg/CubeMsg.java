/*
 * Keeps the game messages of the signed-in user: synCubeMsg fetches the channel's list in the
 * user's language and replaces the kept messages with it; getCubeMsg reads one by id.
 */
package com.talrolix.sdk.talrolix.acemsg;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.exception.MyException;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgData;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgResponseData;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CubeMsg {

    private static final String TAG = "CubeMsg";
    /**
     * Error codes of MyException: no signed-in user, and no kept message with the asked id.
     */
    public static final int ERROR_NOT_LOGIN = 1;
    public static final int ERROR_NO_MESSAGE = 2;
    private static CubeMsg instance;
    /**
     * Holds messages by id in list order. Every access locks the map itself. When two list entries
     * share an id, the later message wins but keeps the first entry's position.
     */
    private final Map<String, CubeMsgData> cubeMsgs = new LinkedHashMap<>();

    private CubeMsg() {
    }

    public static synchronized CubeMsg getCubeMsgInstance() {
        if (instance == null) {
            instance = new CubeMsg();
        }
        return instance;
    }

    /**
     * Starts the request and returns; the reply replaces the kept messages when it arrives.
     */
    public void synCubeMsg() throws MyException {
        String accessToken = AccountManager.getInstance().getUser().getAccessToken();
        // A null access token throws ERROR_NOT_LOGIN before any request is made.
        if (accessToken == null) {
            throw new MyException(ERROR_NOT_LOGIN, "synCubeMsg: no signed-in user");
        }
        // The language type from AccountManager picks the message language, and the auth header is
        // built from the token.
        TalroLixApplication.getApplication().getMissionService()
                .gameMessageList(Constant.gameChannelId, AccountManager.getInstance().getLanguageType(),
                        CrzyUtils.createHeader(accessToken, null))
                .enqueue(new Callback<CubeMsgResponseData>() {
                    @Override
                    public void onResponse(Call<CubeMsgResponseData> call, Response<CubeMsgResponseData> response) {
                        CubeMsgResponseData body = response.body();
                        // A status other than 200, a missing body, a body code other than 1, or a
                        // missing list all leave the kept messages unchanged.
                        if (response.code() != 200 || body == null || body.code != 1 || body.result == null
                                || body.result.list == null) {
                            CrzyLog.d(TAG, "gameMessageList code = " + response.code());
                            return;
                        }
                        synchronized (cubeMsgs) {
                            // Clears and refills under one lock, so getCubeMsg sees either the
                            // whole old set or the whole new one, never a mix.
                            cubeMsgs.clear();
                            for (CubeMsgData cubeMsgData : body.result.list) {
                                cubeMsgs.put(cubeMsgData.id, cubeMsgData);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CubeMsgResponseData> call, Throwable t) {
                        // A network failure is only logged; the messages kept before stay
                        // available.
                        CrzyLog.d(TAG, "gameMessageList " + t.getMessage());
                    }
                });
    }

    public CubeMsgData getCubeMsg(String id) throws MyException {
        synchronized (cubeMsgs) {
            CubeMsgData cubeMsgData = cubeMsgs.get(id);
            // An unknown id throws ERROR_NO_MESSAGE, and so does any id asked for before the first
            // reply has arrived.
            if (cubeMsgData == null) {
                throw new MyException(ERROR_NO_MESSAGE, "no game message " + id);
            }
            return cubeMsgData;
        }
    }

    public void destroy() {
        synchronized (cubeMsgs) {
            // Empties the store; a reply still on its way can fill it again afterwards.
            cubeMsgs.clear();
        }
    }
}
