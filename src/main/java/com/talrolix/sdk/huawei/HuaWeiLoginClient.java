/*
 * Handles Huawei ID sign-in for an activity that hosts a web page, and reports the result to that
 * page through an IJsApi bridge. The constructor builds one auth service that asks for an ID token
 * and an access token. signIn and signOut both use that service. signIn starts the system sign-in
 * screen. Its result comes back through onActivityResult, which forwards the ID token, or a
 * failure status, to the page. loginSuccess and loginFailed are a separate route: they store a
 * User and post messages to the application's shared Handler.
 */
package com.talrolix.sdk.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.huawei.account.ICallBack;
import com.talrolix.sdk.huawei.account.IDTokenParser;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IJsApi;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.hms.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class HuaWeiLoginClient implements IHuaWeiLoginClient {

    public static final String TAG = "HuaWeiLoginClient";
    private Activity activity;
    private HuaweiIdAuthService mAuthManager;
    private HuaweiIdAuthParams mAuthParam;
    private IJsApi iJsApi;
    private Handler mHandler;

    /**
     * Fields are set only here. The handler is read once from the application, so if it is null
     * then, loginSuccess and loginFailed post nothing.
     */
    public HuaWeiLoginClient(Activity activity, IJsApi iJsApi) {
        this.activity = activity;
        this.iJsApi=iJsApi;
        mHandler=TalroLixApplication.getApplication().getHandler();
        // The default request is extended with setIdToken so that the sign-in result carries the
        // ID token that is later passed to the page.
        mAuthParam = new HuaweiIdAuthParamsHelper(
                HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().setAccessToken().createParams();
        mAuthParam.getPermissionInfos().get(0).getAppID();
        mAuthManager = HuaweiIdAuthManager.getService(activity, mAuthParam);
        // Writes the app id into a shared static field, so other code reads it only after a client
        // has been constructed.
        Constant.HW_CLIENT_ID= Util.getAppId(activity);
    }

    /**
     * Verification only logs its outcome: success, failure, an empty email or a thrown problem.
     * Nothing is returned and nothing changes state.
     */
    private void validateIdToken(String idToken) {
        if (TextUtils.isEmpty(idToken)) {
            CrzyLog.i(TAG, "ID Token is empty");
            return;
        } 

        IDTokenParser idTokenParser=new IDTokenParser();
        
        try {
            idTokenParser.verify(idToken, new ICallBack() {

                @Override
                public void onFailed() {
                    CrzyLog.i(TAG, "Id token validate failed.");
                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onSuccess(String email) {
                    if (!TextUtils.isEmpty(email)) {
                        CrzyLog.i(TAG,
                                "id Token Validate Success, verify signature: " + email);
                    } else {
                        CrzyLog.i(TAG, "Id token validate failed.");
                    }
                }
            });

        } catch (Exception e) {
            CrzyLog.i(TAG, "id Token validate failed." + e.getClass().getSimpleName());
        } catch (Error e) {
            CrzyLog.i(TAG, "id Token validate failed." + e.getClass().getSimpleName());
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < 23) {
                CrzyLog.i(TAG, "android SDK Version is not support. Current version is: " + sdkVersion);
            }
        }
    }

    @Override
    public void loginFailed() {
        Log.d(TAG,"huawei loginFailed");

            if (mHandler != null) {
                mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL);
            }
    }

    @Override
    public void loginSuccess(User user) {

        Log.d(TAG,"huawei loginSuccess");
        // The user is saved before the success message is sent, so code handling that message can
        // already read the saved account.
        AccountManager.getInstance().saveUser(user);

            if (mHandler != null) {
                mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS);
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so the host can pass all of its
        // activity results here.
        if (requestCode == Constant.REQUEST_SIGN_IN_LOGIN) {
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                CrzyLog.i(TAG, huaweiAccount.getDisplayName() + " signIn success ");
                // Its outcome does not gate what follows: the token below is forwarded whether or
                // not verification succeeded.
                validateIdToken(huaweiAccount.getIdToken());
                if(iJsApi!=null)
                {
                    Map<String,Object> tokenData=new HashMap<>();
                    tokenData.put("tokenId",huaweiAccount.getIdToken());
                    // Status 1 carries a map with the ID token under "tokenId". The failure branch
                    // sends status 0 with null data under the same callback name, so the page
                    // tells the two cases apart by status.
                    iJsApi.callback("js_call_login_huawei", CrzyUtils.getCallback2H5Data(1,tokenData));
                }
            } else {
                // Sign-in failed: log the status code and report the failure to the page.
                CrzyLog.i(TAG, "signIn failed: " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
                if(iJsApi!=null)
                {
                    iJsApi.callback("js_call_login_huawei",CrzyUtils.getCallback2H5Data(0,null));
                }
            }
        }
    }

    @Override
    public void signIn() {
        // The result goes to the host activity, which must hand it to onActivityResult with this
        // same request code for the page to be notified.
        activity.startActivityForResult(mAuthManager.getSignInIntent(), Constant.REQUEST_SIGN_IN_LOGIN);
    }

    @Override
    public void signOut() {
        // The sign-out outcome is only logged. Neither the page nor the handler is told.
        Task<Void> signOutTask = mAuthManager.signOut();
        signOutTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                CrzyLog.i(TAG, "signOut Success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CrzyLog.i(TAG, "signOut fail");
            }
        });
    }

}
