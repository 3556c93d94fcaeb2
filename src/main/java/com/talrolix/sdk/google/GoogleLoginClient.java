/*
 * Runs a plain Google sign-in that asks for an ID token issued for Constant.serverClientId and
 * passes that token to the web layer through IJsApi. The constructor builds the GoogleSignInClient
 * through init, and signIn launches the sign-in screen under RC_SIGN_IN. The hosting Activity must
 * forward its onActivityResult here, so handleSignInResult can report success (status 1 with
 * tokenId) or failure (status 0) on the js_call_login_google callback. loginSuccess and
 * loginFailed are separate entry points that post empty messages 4 and 5 to the application-wide
 * Handler.
 */
package com.talrolix.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IJsApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginClient implements IGoogleSignInClient{
    private String TAG = "GoogleLoginClient";

    /**
     * Request code that tags the sign-in activity, so onActivityResult ignores any result that
     * carries a different code.
     */
    private static final int RC_SIGN_IN = 9001;
    private Activity activity;
    private IJsApi iJsApi;
    private GoogleSignInClient mGoogleSignInClient;
    private Handler mHandler;

    public GoogleLoginClient(Activity activity,IJsApi iJsApi){
        this.activity = activity;
        this.iJsApi = iJsApi;
        // The Handler comes from the application and may be null, so loginSuccess and loginFailed
        // check it before posting.
        mHandler = TalroLixApplication.getApplication().getHandler();
        // init must run here because signIn and signOut dereference mGoogleSignInClient with no
        // null check.
        init();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        //Handle exception
        try {
            // getResult throws ApiException instead of returning when sign-in did not succeed, so
            // cancellations and errors all land in the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // When no IJsApi was supplied, the token is dropped without any report.
            if(iJsApi != null){
                Map<String,Object> data = new HashMap<>();
                data.put("tokenId",account.getIdToken());
                iJsApi.callback("js_call_login_google", CrzyUtils.getCallback2H5Data(1,data));
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            CrzyLog.w(TAG, "signInResult:failed code=" + e.getStatusCode() + " message = " + e.getMessage());
            if (iJsApi != null) {
                // Failure sends status 0 with null data, so the web side receives no status code
                // or message.
                iJsApi.callback("js_call_login_google", CrzyUtils.getCallback2H5Data(0, null));
            }
        }
    }

    @Override
    public void init() {
        // requestIdToken is what makes account.getIdToken() available to handleSignInResult, and
        // requestEmail adds the email scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Constant.serverClientId).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public boolean isSigned() {
        // Checks only the locally cached last account and does not contact the service.
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    @Override
    public void loginFailed() {
        if(mHandler != null) {
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL);
        }
    }

    @Override
    public void loginSuccess(User user) {
        CrzyLog.d(TAG,"google loginSuccess");
        AccountManager.getInstance().saveUser(user);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void signIn() {
        // When an account is already cached, it is signed out first and the picker is shown as
        // well.
        if(isSigned()){
            signOut();
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void signOut() {
        // The completion listener is empty, so sign-out success or failure is not reported
        // anywhere.
        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }


}
