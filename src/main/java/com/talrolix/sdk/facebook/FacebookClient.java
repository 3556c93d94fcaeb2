/*
 * Wraps the Facebook SDK login and share dialog for a web front end. Login results go to
 * JavaScript through IJsApi, and share results go to a ShareListener. A single instance is built
 * from the Activity passed in, and built anew for another one; its construction creates the
 * CallbackManager, registers the share callback on a ShareDialog and logs out any existing
 * session. A share request records its type and content in fields, then either shows the dialog
 * at once or logs in first, and the login success callback reads those fields to resume the
 * share. The host Activity must forward onActivityResult for any of these callbacks to fire.
 */
package com.talrolix.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IJsApi;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookClient implements IFacebookClient {

    private final String TAG = "FacebookClient";
    private static final String USER_PERMISSION = "user_status";
    private static final String EMAIL_PERMISSION = "email";
    /**
     * Created lazily by getFacebookClient, and made again when a call passes another Activity.
     */
    private static FacebookClient facebookClient;
    /**
     * Taken from the application; loginSuccess and loginFailed post their message codes to it.
     */
    private Handler mHandler;
    private CallbackManager mCallbackManager;
    /**
     * Set by login and by the share entry points, and never cleared. After a successful login,
     * only ACTION_SHARE makes a pending share continue.
     */
    private ActionType actionType = ActionType.NONE;
    /**
     * Chooses what resumes after login: POST_PHOTO posts imgUrls, and any other value shares
     * shareUrl.
     */
    private PendingAction shareContentType = PendingAction.NONE;
    /**
     * postPhoto and shareContentText do nothing while this is null. Each share call replaces it.
     */
    private ShareListener shareListener;
    /**
     * Receives login results as js_call_login_facebook callbacks. It stays null after the
     * one-argument constructor until setiJsApi is called.
     */
    private IJsApi iJsApi;
    private ShareDialog shareDialog;
    private String shareUrl;
    private List<String> imgUrls;
    private Activity activity;
    /**
     * Refreshed on every clickPostPhoto and passed to performPublish to decide whether to post
     * directly.
     */
    private boolean canPresentShareDialogWithPhotos;
    private FacebookCallback<Sharer.Result> shareCallback;

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_TEXT
    }

    private enum ActionType {
        NONE,
        ACTION_LOGIN,
        ACTION_SHARE
    }

    /**
     * getFacebookClient uses this constructor, so the shared instance starts with no IJsApi.
     */
    private FacebookClient(Activity activity) {
        this(activity, null);
        CrzyLog.d("FacebookClient", "FacebookClient 2");
    }

    private FacebookClient(Activity activity, IJsApi iJsApi) {
        CrzyLog.d("FacebookClient", "FacebookClient 1");
        this.activity = activity;
        this.iJsApi = iJsApi;
        mHandler = TalroLixApplication.getApplication().getHandler();
        init();
    }

    private SharePhoto buildSharePhotoWithBitmap(Bitmap bitmap) {
        CrzyLog.d("FacebookClient", "buildSharePhotoWithBitmap");
        // The launcher icon is decoded first and kept whenever the given bitmap is null, so a
        // missing image still produces a photo.
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        if (bitmap != null) {
            image = bitmap;
        }
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        return sharePhoto;
    }

    private void facebookLogin() {
        CrzyLog.d("FacebookClient", "facebookLogin");
        // Any current session is logged out first, so every call goes through a fresh login.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !TextUtils.isEmpty(token.getToken())) {
            LoginManager.getInstance().logOut();
        }

        // Registered on the shared CallbackManager on each call. Results arrive only after
        // onActivityResult is forwarded.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        CrzyLog.d("FacebookClient", "facebook login onSuccess accessToken" + loginResult.getAccessToken());
                        if (!TextUtils.isEmpty(loginResult.getAccessToken().getToken())) {
                            // A non-empty token is sent to JavaScript with status 1; an empty
                            // token sends status 0 with no data.
                            Map<String, Object> map = new HashMap<>();
                            map.put("accessToken", loginResult.getAccessToken().getToken());
                            if (iJsApi != null) {
                                iJsApi.callback("js_call_login_facebook", CrzyUtils.getCallback2H5Data(1, map));
                            }
                        } else {
                            if (iJsApi != null) {
                                iJsApi.callback("js_call_login_facebook", CrzyUtils.getCallback2H5Data(0, null));
                            }
                        }

                        CrzyLog.d("FacebookClient", "actionType = " + actionType.name());
                        // After the login is reported, a share that was waiting on it resumes. For
                        // example, clickPostPhoto without an active token sets ACTION_SHARE and
                        // POST_PHOTO, so this calls postPhoto. A plain login() leaves ACTION_LOGIN
                        // and stops here.
                        if (shareCallback != null) {
                            if (actionType.equals(ActionType.ACTION_SHARE)) {
                                if (shareContentType.equals(PendingAction.POST_PHOTO)) {
                                    postPhoto();
                                } else {
                                    shareContentText(getShareUrl());
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both send status 0 to JavaScript. A pending share is
                        // dropped, and its ShareListener hears shareFail.
                        CrzyLog.d("FacebookClient", "facebook login onCancel");
                        if (iJsApi != null) {
                            iJsApi.callback("js_call_login_facebook", CrzyUtils.getCallback2H5Data(0, null));
                        }
                        if (actionType.equals(ActionType.ACTION_SHARE) && shareListener != null) {
                            shareListener.shareFail();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        CrzyLog.d("FacebookClient", "facebook login onError : " + exception.toString());
                        if (iJsApi != null) {
                            iJsApi.callback("js_call_login_facebook", CrzyUtils.getCallback2H5Data(0, null));
                        }
                        if (actionType.equals(ActionType.ACTION_SHARE) && shareListener != null) {
                            shareListener.shareFail();
                        }
                    }
                });

        // Only the email permission is requested.
        LoginManager.getInstance()
                .logIn(activity, Arrays.asList(EMAIL_PERMISSION));
    }

    public static IFacebookClient getFacebookClient(Activity activity) {
        // Double-checked locking: the first call constructs, and so does a call with another
        // Activity, so login and share run on the Activity that asked for them.
        if (facebookClient == null || facebookClient.activity != activity) {
            synchronized (FacebookClient.class) {
                if (facebookClient == null || facebookClient.activity != activity) {
                    facebookClient = new FacebookClient(activity);
                }
            }
        }
        return facebookClient;
    }

    private void init() {
        CrzyLog.d("FacebookClient", "init");
        // The CallbackManager must exist before initShareDialog registers the share callback on
        // it.
        mCallbackManager = CallbackManager.Factory.create();
        initShareDialog();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !TextUtils.isEmpty(token.getToken())) {
            LoginManager.getInstance().logOut();
        }
    }

    private void initShareDialog() {
        CrzyLog.d("FacebookClient", "initShareDialog");
        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                CrzyLog.d("FacebookClient", "Success!");
                // Success maps to shareSuccess; cancel and error both map to shareFail.
                if (shareListener != null) {
                    shareListener.shareSuccess();
                }
            }

            @Override
            public void onCancel() {
                CrzyLog.d("FacebookClient", "Canceled");
                if (shareListener != null) {
                    shareListener.shareFail();
                }
            }

            @Override
            public void onError(FacebookException e) {
                CrzyLog.d("FacebookClient", String.format("Error: %s", e.toString()));
                if (shareListener != null) {
                    shareListener.shareFail();
                }
            }
        };

        // The dialog is bound to the Activity given at construction.
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, shareCallback);

        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
    }

    private void performPublish(boolean allowNoToken) {
        CrzyLog.d("FacebookClient", "performPublish");
        // Posting directly needs allowNoToken to be true and a current, active token. Otherwise
        // login runs, and because clickPostPhoto set POST_PHOTO, its success callback still ends
        // in postPhoto.
        if (allowNoToken && AccessToken.getCurrentAccessToken() != null && AccessToken.isCurrentAccessTokenActive()) {
            CrzyLog.d("FacebookClient", "token present");
            postPhoto();
        } else {
            CrzyLog.d("FacebookClient", "token = " + null);
            facebookLogin();
        }
    }

    private void postPhoto() {
        CrzyLog.d("FacebookClient", "postPhoto");
        if (shareListener == null) {
            return;
        }

        if (shareDialog == null) {
            return;
        }

        List<SharePhoto> photos = new ArrayList<>();
        List<String> conentUrls = getImgUrls();
        // Each path is loaded from disk, and a null result becomes the launcher icon. For example,
        // three paths with one missing file still post three photos, one of them the icon.
        for (int i = 0; i < conentUrls.size(); i++) {
            Bitmap content = CrzyUtils.getImageFromDisk(conentUrls.get(i));
            SharePhoto sharePhoto = buildSharePhotoWithBitmap(content);
            photos.add(sharePhoto);
        }

        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(photos)
                .build();

        shareDialog.show(content);
    }


    private void shareContentText(String uri) {
        CrzyLog.d("FacebookClient", "shareContentText");
        if (shareListener == null) {
            return;
        }

        if (shareDialog == null) {
            return;
        }

        // The string is parsed as the link URL, and no other content is set.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(uri))
                .build();
        shareDialog.show(content);
    }

    @Override
    public void clickPostPhoto(List<String> conentUrls, IFacebookClient.ShareListener shareListener) {
        CrzyLog.d("FacebookClient", "clickPostPhoto");
        this.shareListener = shareListener;
        shareContentType = PendingAction.POST_PHOTO;
        actionType = ActionType.ACTION_SHARE;
        setImgUrls(conentUrls);
        // Checked again on every call instead of reusing the value from initShareDialog.
        canPresentShareDialogWithPhotos = ShareDialog.canShow(
                SharePhotoContent.class);
        performPublish(canPresentShareDialogWithPhotos);
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public void login() {
        CrzyLog.d("FacebookClient", "login");
        // ACTION_LOGIN keeps the login success callback from resuming an earlier pending share.
        actionType = ActionType.ACTION_LOGIN;
        facebookLogin();
    }

    @Override
    public void loginFailed() {
        CrzyLog.d("FacebookClient", "loginFailed");
        if (mHandler != null) {
            // message code for a failed facebook login
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL);
        }
    }

    @Override
    public void loginSuccess(User user) {
        CrzyLog.d("FacebookClient", "facebook loginSuccess");
        // The user is saved before message 4 is sent.
        AccountManager.getInstance().saveUser(user);

        if (mHandler != null) {
            // message code for a successful facebook login
            mHandler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS);
        }
    }

    @Override
    public void logout() {
        CrzyLog.d("FacebookClient", "logout");
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CrzyLog.d("FacebookClient", "onActivityResult");
        if (mCallbackManager != null) {
            // Without this forwarding, neither the login nor the share callbacks registered on
            // mCallbackManager run.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setImgUrls(List<String> urls) {
        this.imgUrls = urls;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void setiJsApi(IJsApi iJsApi) {
        this.iJsApi = iJsApi;
    }

    @Override
    public void shareLinkContent(String uri, ShareListener shareListener) {
        CrzyLog.d("FacebookClient", "shareLinkContent");
        this.shareListener = shareListener;
        shareContentType = PendingAction.POST_TEXT;
        actionType = ActionType.ACTION_SHARE;



        // Stored so the login success callback can share the same URL if a login is needed first.
        setShareUrl(uri);
        // Only a null token triggers login here. Unlike the photo path, a present but inactive
        // token still goes straight to the dialog.
        if (AccessToken.getCurrentAccessToken() == null) {
            CrzyLog.d("FacebookClient", "token = null 2 facebook login");
            facebookLogin();
        } else {
            CrzyLog.d("FacebookClient", "token present");
            shareContentText(uri);
        }
    }
}
