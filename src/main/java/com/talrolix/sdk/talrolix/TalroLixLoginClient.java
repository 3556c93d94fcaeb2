/*
 * Passes account events from the SDK's web pages to the application's shared Handler, each as a
 * Constant what-code. A login saves the user in AccountManager before sending its message. The
 * guest-logout choice travels in arg1. Each send is skipped when the application had no handler
 * when this client was built.
 */
package com.talrolix.sdk.talrolix;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.uitl.CrzyLog;

public class TalroLixLoginClient implements ITalroLixLoginClient {
    private static final String TAG = "TalroLixLoginClient";
    /**
     * Read once in the constructor; a handler set on the application later is not seen here.
     */
    private Handler mHandler;

    /**
     * The activity is not needed for the SDK's own account (WebViewFragment passes null).
     */
    public TalroLixLoginClient(Activity activity) {
        mHandler = TalroLixApplication.getApplication().getHandler();
    }

    @Override
    public void loginSuccess(User user) {
        CrzyLog.d(TAG, "loginSuccess");
        // Saved first, so the user is already stored by the time the login message is handled.
        AccountManager.getInstance().saveUser(user);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS);
        }
    }

    @Override
    public void logout() {
        CrzyLog.d(TAG, "logout");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGOUT);
        }
    }

    @Override
    public void inspectAccountSuccess() {
        CrzyLog.d(TAG, "inspectAccountSuccess");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_INSPECT_ACCOUNT_SUCCESSED);
        }
    }

    @Override
    public void inspectAccountFailed() {
        CrzyLog.d(TAG, "inspectAccountFailed");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_INSPECT_ACCOUNT_FAILED);
        }
    }

    @Override
    public void guestLogoutComfirm(int what) {
        CrzyLog.d(TAG, "guestLogoutComfirm " + what);
        if (mHandler != null) {
            // Message.obtain takes a message from the shared pool; arg1 carries the caller's value
            // unchanged.
            Message message = Message.obtain();
            message.what = Constant.HANDLER_MSG_WHAT_CHECK_GUEST;
            message.arg1 = what;
            mHandler.sendMessage(message);
        }
    }
}
