/*
 * Handles Google Play Games sign-in together with achievements and leaderboards for one Activity.
 * init builds a GoogleSignInClient with games options that request both an ID token and a server
 * auth code. signIn launches the picker, and the host must forward onActivityResult.
 * handleSignInResult then either caches the account, builds the Achievements and Leaderboards
 * clients and sends tokenId and authCode to the web layer, or clears the clients and reports
 * status 0. The game methods rebuild a missing client from the last signed-in account and do
 * nothing when no account is cached. Errors become text shown in a dialog only when
 * Constant.SDK_MODE is 2.
 */
package com.talrolix.sdk.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IJsApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayGameClient implements IGooglePlayGameClient {
    private static String TAG = "GooglePlayGameClient";

    /**
     * RC_SIGN_IN tags the sign-in result that onActivityResult handles (apart from GoogleLoginClient's
     * 9001, as one page forwards results to both), while RC_UNUSED tags the
     * achievements and leaderboards screens, whose results onActivityResult ignores.
     */
    private static final int RC_SIGN_IN = 9002;
    private static final int RC_UNUSED = 5001;

    private Activity activity;
    private IJsApi iJsApi;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Holds the account last passed to onConnected, which compares against it by reference to
     * decide whether to rebuild the game clients.
     */
    GoogleSignInAccount mSignedInAccount = null;
    private Handler mHandler;

    // Clients used to interact with the Achievements and Leaderboards APIs.
    private AchievementsClient mAchievementsClient;
    /**
     * Both clients are nulled by onDisconnected, and each game method recreates the one it needs
     * from the last signed-in account.
     */
    private LeaderboardsClient mLeaderboardsClient;

    /**
     * Without an IJsApi, sign-in results reach no web callback and only log lines or dialogs are
     * produced.
     */
    public GooglePlayGameClient(Activity activity) {
        this(activity, null);
    }

    public GooglePlayGameClient(Activity activity, IJsApi iJsApi) {
        this.activity = activity;
        this.iJsApi = iJsApi;
        mHandler = TalroLixApplication.getApplication().getHandler();
        // Calling init here means mGoogleSignInClient is set before signIn or signOut can use it.
        init();
    }

    @Override
    public void init() {
        CrzyLog.d(TAG,"init serverClientId = " +Constant.serverClientId);
        // Requests both an ID token and a server auth code for the same client id, and
        // loginSuccessCallback forwards both values.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(Constant.serverClientId).requestServerAuthCode(Constant.serverClientId)
                .requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public boolean isSigned() {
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
        if(mHandler != null) {
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS);
        }
    }



    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        //Handle exception
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Logs only whether each credential arrived, never the credential itself.
            CrzyLog.w(TAG, "account id token received=" + (account.getIdToken() != null));
            CrzyLog.w(TAG, "account auth code received=" + (account.getServerAuthCode() != null));

            //update state
            onConnected(account);
            loginSuccessCallback(account.getIdToken(),account.getServerAuthCode());

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            String codex = handleExceptionCodex(e.getStatusCode());
            String message = codex == null ? null : e.getMessage()+ codex;
            // The dialog text is the exception message followed by the local description of the
            // status code from handleExceptionCodex; an unlisted code has none.
            if (message == null || message.isEmpty()) {
                // Falls back to the generic signin_other_error resource when no text was built.
                message = activity.getResources().getString(R.string.signin_other_error);
            }
            // Clearing the clients here forces later game calls to rebuild them from whatever
            // account is then cached.
            onDisconnected();
            if(iJsApi != null) {
                iJsApi.callback("js_call_login_google", CrzyUtils.getCallback2H5Data(0,null));
            }

            // The dialog is shown only in SDK_MODE 2; in other modes the user sees nothing and
            // only the status 0 callback is sent.
            if (Constant.SDK_MODE == Constant.SDK_MODE_DEBUG) {
                new AlertDialog.Builder(activity).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    /**
     * Sends status 1 with both values under fixed keys, and either value may be null when that
     * credential was not returned.
     */
    private void loginSuccessCallback(String tokenId,String authCode){
        if(iJsApi != null){
            Map<String,Object> data = new HashMap<>();
            data.put("tokenId",tokenId);
            data.put("authCode", authCode);
            iJsApi.callback("js_call_login_google", CrzyUtils.getCallback2H5Data(1,data));
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        // The same account object keeps the existing clients, while a different object replaces
        // both of them.
        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount;

            // update the clients
            mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void signIn() {
        if(isSigned()){
            // signOut runs asynchronously, and the picker below is launched at once without
            // waiting for sign-out to complete.
            signOut();
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void signOut() {
        CrzyLog.d(TAG, "signOut()");

        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        if (successful) {
                            CrzyLog.d(TAG, "signOut(): success");
                        } else {
                            handleException(task.getException(), "signOut() failed!");
                        }

                        // Runs whether or not sign-out succeeded, so the clients are always
                        // cleared.
                        onDisconnected();
                    }
                });
    }

    /**
     * mSignedInAccount is left set, so a later onConnected with the same account object skips the
     * rebuild, and the lazy creation in the game methods covers that case.
     */
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected()");

        mAchievementsClient = null;
        mLeaderboardsClient = null;

    }

    @Override
    public void onShowAchievementsRequested() {
        // Without a cached account the request is ignored and the caller gets no feedback.
        if (!isSigned()) {
            return;
        }

        // Rebuilds the client if onDisconnected cleared it or onConnected never ran in this
        // instance.
        if(mAchievementsClient == null){
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            mAchievementsClient = Games.getAchievementsClient(activity,account);
        }
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The screen is launched under RC_UNUSED, so its result is ignored by
                        // onActivityResult.
                        activity.startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Errors are routed through handleException, which can show a dialog in
                        // SDK_MODE 2.
                        handleException(e, "AchievementsClient request exception");
                    }
                });
    }

    @Override
    public void onShowLeaderboardsRequested() {
        if (!isSigned()) {
            return;
        }

        // Same lazy rebuild as for achievements, using the last cached account.
        if(mLeaderboardsClient == null){
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity,account);
        }

        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, "LeaderboardsClient request exception");
                    }
                });
    }

    @Override
    public void unlockAchievement(String achievementId) {
        if (!isSigned()) {
            return;
        }
        if(mAchievementsClient == null){
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            mAchievementsClient = Games.getAchievementsClient(activity,account);
        }
        // The unlock is fire-and-forget, and no outcome is observed here.
        mAchievementsClient.unlock(achievementId);
    }

    @Override
    public void incrementAchievement(String achievementId, int numSteps){
        if (!isSigned()) {
            return;
        }
        if(mAchievementsClient == null){
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            mAchievementsClient = Games.getAchievementsClient(activity,account);
        }
        // Increment the achievement.
        mAchievementsClient.increment(achievementId, numSteps);
    }

    @Override
    public void submitScoreLeaderboard(String id, int score) {
        if (!isSigned()) {
            return;
        }
        if(mLeaderboardsClient == null){
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity,account);
        }
        // Submit the score to the leaderboard.
        mLeaderboardsClient.submitScore(id, score);
    }

    /**
     * Handles a None Connectivity or Configuration Issue from an Exception from a Task.
     * @param exception The Exception.
     * @param details The Details to print if an Exception occurs.
     */
    private void handleException(Exception exception, String details) {
        // Stays 0 when the exception is not an ApiException, including null, and that leaves
        // errorString null so the method returns without showing anything.
        int status = 0;

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            status = apiException.getStatusCode();
        }

        String errorString = null;
        switch (status) {
            case 0:
                break;
            // Two codes map to dedicated string resources; any other nonzero code falls into
            // default.
            case 26506:
                errorString = activity.getResources().getString(R.string.network_error_operation_failed);
                break;
            case 8:
                errorString = activity.getResources().getString(R.string.internal_error);
                break;
            default:
                // Default prefers the local text from handleExceptionCodex and otherwise uses
                // GamesClientStatusCodes.getStatusCodeString, so status 12501 shows its local text
                // while an unlisted code shows the library name.
                errorString = activity.getResources().getString(R.string.unexpected_status,
                        handleExceptionCodex(status) == null ? GamesClientStatusCodes.getStatusCodeString(
                                status):handleExceptionCodex(status));
        }
        if(errorString == null){
            return;
        }
        // The status_exception_error resource is formatted with details, the numeric status and
        // the exception, and errorString is appended below it.
        String message = activity.getResources().getString(R.string.status_exception_error,
                details, status, exception);
        if(Constant.SDK_MODE == Constant.SDK_MODE_DEBUG) {
            new AlertDialog.Builder(activity).setTitle("Error").setMessage(message + "\n" + errorString)
                    .setNeutralButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Maps a fixed set of status codes to local text and returns null for any other code, which
     * callers must handle.
     */
    private String handleExceptionCodex(int status){
        String message = null;

        switch (status){
            case 4:
                message = "登錄Google Play Game";
                break;
            case 5:
                message = "無效賬號";
                break;
            case 7:
                message = "網絡錯誤";
                break;
            case 8:
                message = "Google Play Game内部錯誤";
                break;
            case 16:
                message = "客戶端与服務鏈接斷開";
                break;
            case 17:
                message = "API還沒鏈接上服務";
                break;
            case 12500:
                message = "google play game 登錄失敗";
                break;
            case 12501:
                message = "google play game 登錄取消";
                break;
            case 12502:
                message = "google play game 登錄正在進行";
                break;
        }

        return message;
    }


    private boolean isGoogleAccountAvailable(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        return isSigned() && !account.isExpired();
    }

}
