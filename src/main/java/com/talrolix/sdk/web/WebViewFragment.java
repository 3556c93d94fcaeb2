/*
 * Shows SDK web pages in a dialog fragment whose WebView is bridged to native code through a JsApi
 * object that receives this fragment as its IWebViewActivity. The URL path passed to getInstance
 * is appended to the application's current host, and substrings of that path switch between pay
 * mode (bottom sheet with side margins) and login mode (hidden, untouchable window). Page
 * callbacks inject SDK marker variables, track a denied social-login return to drive the back
 * button and cookie sync, and close the dialog on network errors in airplane mode. Sign-in and
 * billing clients are built lazily, receive every activity result, and are released in onDestroy,
 * while the page's file inputs are answered through an image chooser.
 */
package com.talrolix.sdk.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.event.EventConstant;
import com.talrolix.sdk.talrolix.TalroLixLoginClient;
import com.talrolix.sdk.talrolix.ITalroLixLoginClient;
import com.talrolix.sdk.talrolix.acemsg.CubeMsg;
import com.talrolix.sdk.talrolix.mission.ICubeFragment;
import com.talrolix.sdk.talrolix.mission.base.BaseDialogFragment;
import com.talrolix.sdk.exception.MyException;
import com.talrolix.sdk.facebook.FacebookClient;
import com.talrolix.sdk.facebook.IFacebookClient;
import com.talrolix.sdk.google.GoogleLoginClient;
import com.talrolix.sdk.google.GooglePlayGameClient;
import com.talrolix.sdk.google.IGooglePlayGameClient;
import com.talrolix.sdk.google.IGoogleSignInClient;
import com.talrolix.sdk.google.billing.GooglePlayBillingClient;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.huawei.HuaWeiIAPClient;
import com.talrolix.sdk.huawei.HuaWeiLoginClient;
import com.talrolix.sdk.huawei.IHuaWeiIAPClient;
import com.talrolix.sdk.huawei.IHuaWeiLoginClient;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import wendu.dsbridge.DWebView;

/**
 * Both the page bridge and the native sign-in and billing clients reach the host activity and UI
 * through this fragment, so its view fields must exist before any bridge call arrives.
 */
public class WebViewFragment extends BaseDialogFragment implements IWebViewActivity {
    private static String TAG = "WebViewActivity";
    /**
     * Only a fallback, because init overwrites it with the argument path; later substring checks
     * (progress on page start, task-center reload) read this field and not the URL of the page
     * being loaded.
     */
    private String url = "file:///android_asset/javascript.html";
    /**
     * Holds the last intercepted request that carried the denied social-login return path;
     * onPageFinished and the back key compare against it, and nothing ever resets it.
     */
    private String urlTemp = "";
    /**
     * Scratch pixel value for showLogMsg's auto-scroll; nothing else reads it.
     */
    private int offset = 0;
    private DWebView webView;
    private RelativeLayout webViewContainer;
    private ProgressBar progress;
    private TextView logMsgTextView;
    private CheckBox checkBox;
    /**
     * Read only in onPageFinished, so a toggle from the page takes effect when the next page
     * finishes loading.
     */
    private boolean showActionBarClose;
    private TextView actionBarClose;

    // 业务代理类
    private JsApi jsApi;
    private ITalroLixLoginClient iTalroLixLoginClient;
    private IFacebookClient iFacebookClient;
    private IGoogleSignInClient iGoogleSignInClient;
    private IGooglePlayGameClient iGooglePlayGameSignInClient;
    private IGooglePlayBillingClient iGooglePlayBillingClient;
    private IHuaWeiLoginClient iHuaWeiLoginClient;
    private IHuaWeiIAPClient iHuaWeiIAPClient;

    //付款设置为true
    private boolean isPay;
    //登录注册
    private boolean isLogin;
    /**
     * Called from onDismiss, so the owner hears of every dismissal, whether it came through
     * close(), the timeout or the dialog itself.
     */
    private WebFragmentCloseListener webFragmentCloseListener;

    public interface WebFragmentCloseListener{
        void onWebFragmentClose();
    }

    /**
     * Fallback for the camera branch of onActivityResult when the result intent carries no data
     * URI.
     */
    private String cameraFielPath;
    private Uri originalUri;
    /**
     * Legacy openFileChooser hooks fill this single-Uri callback, while onShowFileChooser fills
     * the array one below; each is set to null once it has been answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request codes 0 and 1 are also handed to every sign-in and billing client in
     * onActivityResult, and the upload logic only acts when one of the callbacks is pending.
     */
    private int FILE_CAMERA_RESULT_CODE = 0;
    private int FILE_CHOOSER_RESULT_CODE = 1;

    /**
     * The path stored under this key is the only input init reads; a fragment created without
     * arguments makes init return before any view is wired.
     */
    public static WebViewFragment getInstance(String url){
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url_extra_key", url);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    /**
     * Sets immersive full-screen system UI flags on the dialog window, then adjusts dim, touch and
     * display-cutout attributes according to the mode.
     */
    private void fullScreen(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Login pages run with their root view GONE, so the window also drops its dim and stops
        // taking touches, and touches fall through to the windows beneath it.
        if (isLogin){
            layoutParams.dimAmount = 0.0f;
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        // Cutout handling only applies when the SDK configuration constant selects it; a
        // transparent status bar needs API 21, and short-edge cutout mode needs API 28.
        if (Constant.IS_SHORT_CUT_EDGE == Constant.SHORT_CUT_EDGE) {
            // 安卓5.0以上 刘海屏适配
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                //安卓9.0以上刘海屏适配
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }

            }
        }
        // The attributes are written back once at the end so that the dim and cutout changes take
        // effect together.
        window.setAttributes(layoutParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CrzyLog.d(TAG, "onCreateView");
        // A login page stays GONE for the dialog's whole life, so its work happens through the
        // bridge with nothing drawn.
        View rootView = inflater.inflate(R.layout.web_view_activity, container, false);
        init(rootView);
        if (isLogin){
            rootView.setVisibility(View.GONE);
            rootView.clearFocus();
        }
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(View view) {
        CrzyLog.d(TAG, "webview start time = " + CrzyUtils.getCurrentTime());

        // Without arguments every view field stays null and no page is loaded.
        if (getArguments() == null){
            return;
        }
        // For example, a path containing pay_wv selects pay mode, and any other path turns it off.
        url = getArguments().getString("url_extra_key");
        if (url.contains("pay_wv")){
            isPay = true;
        }else{
            isPay = false;
        }
        // Any path containing login, including login_wv, counts as a login page, and so does
        // userinfoinspect.
        if (url.contains("login") || url.contains("userinfoinspect")){
            isLogin = true;
        }else{
            isLogin = false;
        }
        webViewContainer = view.findViewById(R.id.web_view_container);
        webView = view.findViewById(R.id.web_view);
        // The page stays invisible until showWebView runs, which keeps half-rendered content from
        // showing under the progress bar.
        webView.setVisibility(View.INVISIBLE);
        // This must come after isPay is computed because it picks the margins and background from
        // that flag.
        setWebViewContainer();

        progress = view.findViewById(R.id.progress);

        actionBarClose = view.findViewById(R.id.action_bar_close);
        actionBarClose.setVisibility(View.GONE);
        // Despite its name, the button steps back through history and does nothing on the first
        // page.
        actionBarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        // The bridge object and WebViewClient are installed before the first load so the first
        // page's onPageStarted injection and JS calls are handled.
        webviewConfig(webView);

        webViewLoad();

        webView.setWebChromeClient(new MyWebChromeClient());

        // Login pages are hidden, so only other pages show the spinner, and that also decides
        // below whether the timeout is armed.
        if (!isLogin){
            progress.setVisibility(View.VISIBLE);
        }

        // load the content(url) in webview
        webViewLoadContent(url);

        // The keyboard starts hidden, and the activity window resizes when it opens so page inputs
        // stay visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // This re-applies the saved language through changeLanguage, which saves it again and
        // refreshes the menu button.
        changeLanguage(AccountManager.getInstance().getSDKLanguage());

        switchServerHost(view);

        // 请求超时提示
        if (progress != null) {
            // The timeout is only armed when the spinner is visible, that is, for non-login pages;
            // hideLoading disarms it by setting GONE, and onStop and onDestroy cancel the pending
            // post.
            if (progress.getVisibility() == View.VISIBLE) {
                progress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progress == null) {
                            return;
                        }
                        // Only GONE counts as loaded; after 30,000 ms (30 s) any other state shows
                        // the timeout toast and dismisses the dialog.
                        if (progress.getVisibility() == View.GONE) {
                            return;
                        }
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                        }
                        dismiss();
                    }
                }, 30000);
            }
        }
    }

    // 切换host
    private void switchServerHost(View view) {
        // Wires the debug-only server label and the log checkbox: the label opens the host
        // switcher, and the checkbox shows or hides the on-screen log panel.
        CrzyLog.d(TAG, "switchServerHost = " + CrzyUtils.getCurrentTime());
        logMsgTextView = view.findViewById(R.id.show_log_text_view);
        logMsgTextView.setVisibility(View.GONE);
        logMsgTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        checkBox = view.findViewById(R.id.checkbox);
        checkBox.setVisibility(View.GONE);
        checkBox.setChecked(false);

        // The label names the server that is currently selected, using the static ENV_TYPE.
        if (Constant.ENV_TYPE == Constant.RELEASE_ENV) {
            ((TextView) view.findViewById(R.id.textView13)).setText("服务器切换：正式服");
        }else if (Constant.ENV_TYPE == Constant.DEVELOP_ENV){
            ((TextView) view.findViewById(R.id.textView13)).setText("服务器切换：开发服");
        }else if (Constant.ENV_TYPE == Constant.DEBUG_ENV){
            ((TextView) view.findViewById(R.id.textView13)).setText("服务器切换：测试服");
        }
        // In debug builds the label shows and the checkbox starts checked, so showLogMsg output is
        // visible from the first page; release builds hide both.
        if (CrzyUtils.isDebug()) {
            view.findViewById(R.id.textView13).setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.textView13).setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }
        // The listener is always attached, but it can only be reached when the label is visible,
        // which means in debug builds.
        view.findViewById(R.id.textView13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiBtnDialog();
            }
        });
        if (checkBox.isChecked()) {
            logMsgTextView.setVisibility(View.VISIBLE);
        } else {
            logMsgTextView.setVisibility(View.GONE);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (logMsgTextView == null) {
                    return;
                }
                if (isChecked) {
                    logMsgTextView.setVisibility(View.VISIBLE);
                } else {
                    logMsgTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each button rewrites the static ENV_TYPE and the application host, then dismisses; the new
     * host only applies to later loads, because webViewLoadContent reads the host on each call.
     */
    private void showMultiBtnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("切换服务");

        builder.setPositiveButton("开发", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Constant.ENV_TYPE = Constant.DEVELOP_ENV;
                TalroLixApplication.getApplication().setHost(Constant.ENV_TYPE);
                dismiss();
            }
        });
        builder.setNeutralButton("测试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Constant.ENV_TYPE = Constant.DEBUG_ENV;
                TalroLixApplication.getApplication().setHost(Constant.ENV_TYPE);
                dismiss();
            }
        });
        builder.setNegativeButton("生产", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Constant.ENV_TYPE = Constant.RELEASE_ENV;
                TalroLixApplication.getApplication().setHost(Constant.ENV_TYPE);
                dismiss();
            }
        });
        builder.show();
    }

    /**
     * The cast assumes the WebView sits in a RelativeLayout in web_view_activity; params are
     * created only when the view has none yet.
     */
    private void setWebViewContainer() {
        CrzyLog.d(TAG, "setWebViewContainer = " + CrzyUtils.getCurrentTime());
        if (isPay){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            // Pay pages get 20 dp side margins, converted to pixels, inside a container with a
            // rounded top, to match the bottom-sheet window set later.
            params.setMargins(CrzyUtils.dip2px(getContextx(), 20), 0, CrzyUtils.dip2px(getContextx(), 20), 0);
            webView.setLayoutParams(params);
            webViewContainer.setBackgroundResource(R.drawable.shape_round_rectangle_solid_top);
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            params.setMargins(0, 0, 0, 0);
            webView.setLayoutParams(params);
        }
    }

    /**
     * Relative paths are joined straight onto the host string, so the argument must be written as
     * a continuation of it; with no activity the call returns without loading.
     */
    private void webViewLoadContent(String url) {
        CrzyLog.d(TAG, "webViewLoadContent = " + CrzyUtils.getCurrentTime());
        if (getContextx() == null) {
            return;
        }
        String host =  ((TalroLixApplication) getContextx().getApplication()).getHost();
        webView.loadUrl(host + url);
    }

    /**
     * Installs the WebViewClient that injects SDK variables, drives the spinner and close button,
     * and handles the denied social-login return, then adds the back-key handler.
     */
    private void webViewLoad() {
        CrzyLog.d(TAG, "webViewLoad = " + CrzyUtils.getCurrentTime());
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLogMsg("onPageStarted url = " + url);
                // The marker variables are injected again on every page start and intercepted
                // request, so pages after a redirect also see _ccIsSdk and _ccVersion.
                view.loadUrl("javascript:var _ccIsSdk = 1;");
                view.loadUrl("javascript:var _ccVersion = " + Constant.VERSION_CODE + ";");
                // This checks the fragment's own path, not the starting page, so on a login_wv
                // fragment the spinner comes back for every page load.
                if (WebViewFragment.this.url.contains("login_wv")) {
                    if (progress.getVisibility() == View.GONE) {
                        progress.setVisibility(View.VISIBLE);
                    }
                }
                // Portal pages never show the back button.
                if (url.contains(".sdkportal.example")) {
                    actionBarClose.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                showLogMsg("onPageFinished url = " + url);
                // The spinner is cleared when a page whose URL contains either provider name
                // finishes, which covers the external login pages.
                if (url.contains("facebook") || url.contains("google")) {
                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                }

                // The button appears only when the page enabled it and it is hidden now, and never
                // on the portal login page. If urlTemp records a denied return from the async
                // login endpoint, only the provider's login.php entry page shows it; otherwise it
                // shows. Below API 21 it always shows.
                if (showActionBarClose && actionBarClose.getVisibility() == View.GONE) {
                    if (url.contains("sdkportal.example/login_wv")) {
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                if (URLDecoder.decode(urlTemp, "UTF-8").startsWith("https://m.facebook.com/login/device-based/login/async/") &&
                                        URLDecoder.decode(urlTemp, "UTF-8").contains("sdkportal.example/en/login_wv?facebookLoginSuccess=1&error=access_denied")) {
                                    if (url.startsWith("https://m.facebook.com/login.php?skip_api_login=1")){
                                        actionBarClose.setVisibility(View.VISIBLE);
                                    }else{
                                        actionBarClose.setVisibility(View.GONE);
                                    }
                                } else {
                                    actionBarClose.setVisibility(View.VISIBLE);
                                }
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                // URLDecoder throws IllegalArgumentException on malformed percent
                                // escapes; in that case the button keeps its current state.
                                e.printStackTrace();
                            }
                        } else {
                            actionBarClose.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (!showActionBarClose) {
                    // When the page has disabled the button, any visible button is hidden again on
                    // the next finished load.
                    if (actionBarClose.getVisibility() == View.VISIBLE) {
                        actionBarClose.setVisibility(View.GONE);
                    }
                }

            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load errors only close the dialog when airplane mode is on; other failures leave
                // the page as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getContext() != null && CrzyUtils.IsAirModeOn(getContext())) {
                        close();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (getContext() != null && CrzyUtils.IsAirModeOn(getContext())) {
                    close();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
                if (getActivity() == null) {
                    return null;
                }
                view.loadUrl("javascript:var _ccIsSdk = 1;");
                view.loadUrl("javascript:var _ccVersion = "+ Constant.VERSION_CODE +";");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // The decoded form is compared so that an encoded redirect inside the
                        // async login request still matches.
                        if (URLDecoder.decode(request, "UTF-8").startsWith("https://m.facebook.com/login/device-based/login/async/") &&
                                URLDecoder.decode(request, "UTF-8").contains("sdkportal.example/en/login_wv?facebookLoginSuccess=1&error=access_denied")) {
                            urlTemp = request;
                        }
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // When the denied return URL itself arrives, it is recorded, the WebView steps
                // back off it, and the URL is passed to syncCookie.
                if (request.contains("sdkportal.example/en/login_wv?facebookLoginSuccess=1&error=access_denied")) {
                    urlTemp = request;
                    // goBack is posted to the UI thread because this callback does not run on it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.goBack();
                        }
                    });
                    CrzyUtils.syncCookie(getContext(), request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (getActivity() == null) {
                    return null;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl("javascript:var _ccIsSdk = 1;");
                    view.loadUrl("javascript:var _ccVersion = "+ Constant.VERSION_CODE +";");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    try {
                        if (URLDecoder.decode(request.getUrl().toString(), "UTF-8").startsWith("https://m.facebook.com/login/device-based/login/async/") &&
                                URLDecoder.decode(request.getUrl().toString(), "UTF-8").contains("sdkportal.example/en/login_wv?facebookLoginSuccess=1&error=access_denied")) {
                            // Posting to the UI thread is needed because view changes are not
                            // allowed from the interception thread.
                            getContextx().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actionBarClose.setVisibility(View.GONE);
                                }
                            });
                            urlTemp = request.getUrl().toString();
                        }
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.getUrl().toString().contains("sdkportal.example/en/login_wv?facebookLoginSuccess=1&error=access_denied")) {
                        urlTemp = request.getUrl().toString();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.goBack();
                            }
                        });
                        CrzyUtils.syncCookie(getContext(), request.getUrl().toString());
                    }
                }
                // Not super: its default runs the String overload, repeating all of the above.
                return null;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only logs the navigation; the default return lets the WebView load it in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showLogMsg("shouldOverrideUrlLoading url = " + request.getUrl());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
        webView.setWebViewClient(webViewClient);

        // Back goes through WebView history before the dialog gets it; a denied social-login flow
        // also re-syncs its cookie on each back step.
        webView.setOnKeyListener(new View.OnKeyListener() {


            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // The key is consumed only on ACTION_DOWN while history exists, so the
                    // matching ACTION_UP and the back press on the first page reach the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                        try {
                            // The emptiness check comes first, so before any denied flow there is
                            // no decoding and no cookie sync.
                            if (!TextUtils.isEmpty(urlTemp) && URLDecoder.decode(urlTemp, "UTF-8").startsWith("https://m.facebook.com/login/device-based/login/async/") &&
                                    URLDecoder.decode(urlTemp, "UTF-8").contains("sdkportal.example/en/login_wv?facebookLoginSuccess=1&error=access_denied")) {
                                CrzyUtils.syncCookie(getContext(), urlTemp);
                            }
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                // Returning false lets the dialog's own back handling run, which can cancel it.
                return false;
            }
        });

    }

    @Override
    public void dismissDialog(){
        // Through close(), so a pay page that its store client closes tells the game payFail.
        close();
    }

    @Override
    public void hideActionBarClose(){
        showActionBarClose = false;
    }
    @Override
    public void showActionBarClose(){
        showActionBarClose = true;
    }

    //设置webviewArg
    @SuppressLint("JavascriptInterface")
    private void webviewConfig(DWebView webview) {
        // Configures the WebView settings the bridge pages depend on and registers the JsApi
        // bridge object.
        CrzyLog.d(TAG, "webviewConfig = " + CrzyUtils.getCurrentTime());
        WebSettings webSetting = webview.getSettings();
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // JavaScript must be on for the bridge and for the injected javascript: URLs.
        webSetting.setJavaScriptEnabled(true);
        // fixed user-agent for the webview
        webSetting.setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Mobile Safari/537.36");

        //缩放
        webSetting.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSetting.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSetting.setBuiltInZoomControls(true); //设置内置的缩放控件。
        webSetting.setDisplayZoomControls(false); //隐藏原生的缩放控件

        // Set cache mode
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // DOM storage and the database API let pages keep state across loads inside this WebView.
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        //图片加载
        webSetting.setLoadsImagesAutomatically(true);
        // 设置编码格式
        webSetting.setDefaultTextEncodingName("utf-8");

        // 开启webview调试
        DWebView.setWebContentsDebuggingEnabled(CrzyUtils.isDebug());
        // The sign-in and billing client getters hand out this jsApi, so a client built before
        // init runs would get null.
        jsApi = new JsApi(this);
        webview.addJavascriptObject(jsApi, null);
        // The same fixed user-agent string is reported to analytics so that events match what the
        // server sees from this WebView.
        CrzyCubeAnalyticsProxy.getInstance(getContextx()).setProperties(EventConstant.KEY_USER_AGENT,
                "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Mobile Safari/537.36");
    }

    @Override
    public void changeLanguage(String lang){
        CrzyLog.d(TAG, "changeLanguage");
        if (getContextx() == null){
            return;
        }
        new TalroLixSDKInnerProxy().setLanguage(lang);
        AccountManager.getInstance().saveSDKLanguage(lang);
        new TalroLixSDKInnerProxy().refreshMenuButton();
    }

    @Override
    public void showWebView(){
        CrzyLog.d(TAG, "showWebView");
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                webView.setVisibility(View.VISIBLE);
                CrzyLog.d(TAG, "webview end time = " + CrzyUtils.getCurrentTime());
                // Unchecking fires the checkbox listener, which hides the debug log panel once the
                // page is shown.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                }
            }
        });
    }

    @Override
    public Activity getContextx() {
        return getActivity();
    }

    @Override
    public void hideLoading() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (progress == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads another path on the current host inside the same dialog.
     */
    public void login(String url){
        webViewLoadContent(url);
    }

    @Override
    public void close(){
        CrzyLog.d(TAG, "close hideInput dismissAllowingStateLoss");
        hideInput();
        this.dismissAllowingStateLoss();
        if (isPay){
            Message message = new Message();
            message.what = 9;
            TalroLixApplication.getApplication().getHandler().sendMessage(message);
        }
    }

    @Override
    public void showLogMsg(final String msg) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (checkBox == null) {
                    return;
                }
                if (!checkBox.isChecked()) {
                    return;
                }
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                if (logMsgTextView == null) {
                    return;
                }
                try {
                    logMsgTextView.append(msg + "\n");
                }catch (Exception e){
                    logMsgTextView.append("\n");
                    e.printStackTrace();
                }
                // For example, 50 lines of 30 px give 1500 px, so a 600 px view scrolls to y =
                // 900, with the last line at its bottom edge.
                offset = logMsgTextView.getLineCount() * logMsgTextView.getLineHeight();
                if (offset > logMsgTextView.getHeight()) {
                    logMsgTextView.scrollTo(0, offset - logMsgTextView.getHeight());
                }
            }
        });
    }

    @Override
    public IGoogleSignInClient getGoogleSignInClient() {
        if (iGoogleSignInClient == null){
            iGoogleSignInClient = new GoogleLoginClient(getActivity(), jsApi);
        }
        return iGoogleSignInClient;
    }

    @Override
    public IHuaWeiLoginClient getHuaweiSignInClient() {
        if (iHuaWeiLoginClient == null){
            iHuaWeiLoginClient = new HuaWeiLoginClient(getActivity(), jsApi);
        }
        return iHuaWeiLoginClient;
    }

    @Override
    public IHuaWeiIAPClient getHuaWeiIapClient() {
        // Without jsApi this returns null unless a client was already built.
        if (jsApi != null) {
            if (iHuaWeiIAPClient == null) {
                iHuaWeiIAPClient = new HuaWeiIAPClient(getActivity(), jsApi.getIGoogleBillingJsApi(), this);
            }
        }
        return iHuaWeiIAPClient;
    }

    @Override
    public IGooglePlayGameClient getGooglePlayGameSignInClient() {
        if (iGooglePlayGameSignInClient == null){
            iGooglePlayGameSignInClient = new GooglePlayGameClient(getActivity(), jsApi);
        }
        return iGooglePlayGameSignInClient;
    }

    @Override
    public IFacebookClient getFacebookClient() {
        // The bridge is attached once, at creation; onDestroy detaches it before dropping the
        // reference.
        if (iFacebookClient == null) {
            iFacebookClient = FacebookClient.getFacebookClient(getActivity());
            iFacebookClient.setiJsApi(jsApi);
        }
        return iFacebookClient;
    }

    @Override
    public ITalroLixLoginClient getTalroLixLoginClient() {
        // Lazily built with a null argument and cached for the fragment's life.
        if (iTalroLixLoginClient == null){
            iTalroLixLoginClient = new TalroLixLoginClient(null);
        }
        return iTalroLixLoginClient;
    }

    /**
     * peekDecorView returns null before a decor view exists, and in that case there is no window
     * token to hide the keyboard from.
     */
    protected void hideInput() {
        if (getContextx() == null){
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getContextx().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getContextx().getWindow().peekDecorView();
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CrzyLog.d(TAG, "onActivityCreated");
        setWindowProperty();
    }

    /**
     * Landscape pay pages use a 408 dp wide bottom sheet at 90% of screen height; other pages fill
     * the window in full-screen mode.
     */
    private void setUpWindowPropertyLandscape() {
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        if (isPay){
            params.width = CrzyUtils.dip2px(getContext(), 408);
            // Multiplying first keeps precision in integer math: a 1080 px screen height gives 90
            // * 1080 / 100 = 972 px.
            params.height = 90 * CrzyUtils.getScreenHeight(getContext()) / 100;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            window.setWindowAnimations(R.style.MyDialogAnim);

        }else {
            fullScreen(window);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Portrait pay pages use a full-width, 360 dp tall bottom sheet with the dialog animation;
     * other pages fill the window in full-screen mode.
     */
    private void setUpWindowProperty() {
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        if (isPay){
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = CrzyUtils.dip2px(getContext(), 360);
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            window.setWindowAnimations(R.style.MyDialogAnim);

        }else {
            fullScreen(window);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    private void setWindowProperty() {
        CrzyLog.d(TAG, "setWindowProperty");
        // Any orientation other than landscape or portrait leaves the window attributes untouched.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏时dialog的宽高
            setUpWindowPropertyLandscape();

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏时dialog的宽高
            setUpWindowProperty();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iFacebookClient != null) {
            iFacebookClient.onActivityResult(requestCode, resultCode, data);
        }
        if (iGoogleSignInClient != null) {
            iGoogleSignInClient.onActivityResult(requestCode, resultCode, data);
        }
        if (iGooglePlayGameSignInClient != null) {
            iGooglePlayGameSignInClient.onActivityResult(requestCode, resultCode, data);
        }
        if (iHuaWeiIAPClient != null) {
            iHuaWeiIAPClient.onActivityResult(requestCode, resultCode, data);
        }
        if (iHuaWeiLoginClient != null) {
            iHuaWeiLoginClient.onActivityResult(requestCode, resultCode, data);
        }

        // No pending file callback means the result belonged to a client.
        if (mUploadMessage == null && mUploadCallbackAboveL == null) {
            return;
        }
        // A cancelled or failed pick still answers the pending callback with null, because the
        // WebView does not start another chooser until the previous one is answered.
        if (resultCode != Activity.RESULT_OK) {
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            return;
        }
        // Camera branch: the intent's data URI is preferred, then the saved photo path if that
        // file exists, otherwise null is delivered.
        if (requestCode == FILE_CAMERA_RESULT_CODE) {
            Uri results = null;
            if (data != null && data.getData() != null) {
                results = data.getData();
            }
            if (results == null && hasFile(cameraFielPath)) {
                results = Uri.fromFile(new File(cameraFielPath));
            }

            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{results});
                mUploadCallbackAboveL = null;
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(results);
                mUploadMessage = null;
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Chooser branch: the array callback goes to onActivityResultAboveL, which can return
            // several URIs; the legacy callback gets the single data URI.
            Uri result = data == null ? null : data.getData();

            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

    }

    @Override
    public void onDestroy() {
        CrzyLog.d(TAG, "onDestroy");
        if (iGooglePlayBillingClient != null){
            iGooglePlayBillingClient.onDestroy();
            iGooglePlayBillingClient = null;
        }
        iGoogleSignInClient = null;
        // The WebView is removed from its parent before destroy() so that it is detached from the
        // view tree when destroyed.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        if (iFacebookClient != null) {
            iFacebookClient.setiJsApi(null);
        }
        iFacebookClient = null;
        // View.getHandler() is null once the view is detached, so the check avoids a crash after
        // detachment.
        if (progress != null) {
            if (progress.getHandler() != null) {
                progress.getHandler().removeCallbacksAndMessages(null);
            }
        }
        // onDismiss makes the same sync call, so both can run for one dialog.
        try {
            CubeMsg.getCubeMsgInstance().synCubeMsg();
        } catch (MyException e) {
            CrzyLog.d(TAG, e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void setGooglePlayBillingClient(IGooglePlayBillingClient client){
        this.iGooglePlayBillingClient = client;
    }

    @Override
    public IGooglePlayBillingClient getGooglePlayBillingClient(IWebViewActivity.IGoolgePlayBillingInitListener listener) {
        iGooglePlayBillingClient = null;
        if (jsApi != null) {
            iGooglePlayBillingClient = new GooglePlayBillingClient(jsApi.getIGoogleBillingJsApi(), listener);
        }
        return iGooglePlayBillingClient;
    }

    @Override
    public IGooglePlayBillingClient getGooglePlayBillingClient() {
        return iGooglePlayBillingClient;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        CrzyLog.d(TAG, "onDismiss");
        try {
            CubeMsg.getCubeMsgInstance().synCubeMsg();
        } catch (MyException e) {
            CrzyLog.d(TAG, e.getMessage());
        }
        if (webFragmentCloseListener != null){
            webFragmentCloseListener.onWebFragmentClose();
        }
    }

    public void setWebFragmentCloseListener(WebFragmentCloseListener webFragmentCloseListener) {
        this.webFragmentCloseListener = webFragmentCloseListener;
    }

    @Override
    public FragmentManager getChildWebFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progress != null) {
            if (progress.getHandler() != null) {
                progress.getHandler().removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        fullScreen(getDialog().getWindow());
    }

    @Override
    public ICubeFragment getICubeFragment() {
        return new ICubeFragment() {
            @Override
            public void dismissDiaglog() {
                // 恢复全屏
                fullScreen(getDialog().getWindow());
                if (url.contains("taskcenter_wv")){
                    webView.reload();
                }
            }
        };
    }

    /**
     * Routes page file inputs to the image chooser, storing each callback where onActivityResult
     * will answer it.
     */
    private class MyWebChromeClient extends WebChromeClient{
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            mUploadMessage = uploadFile;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }
    }

    /**
     * Offers one item, which opens the system image picker, and a button that cancels.
     */
    public void openImageChooserActivity() {
        // 以下是图片来源的选择条
        final String[] items = {getContextx().getResources().getString(R.string.sdk_photo)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                takePhoto();
            }
        });
        builder.setPositiveButton(getContextx().getResources().getString(R.string.negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消选择，回传空结果
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                dialog.dismiss();
            }
        });
        // Not cancelable, so the user must choose one of the two and the pending callback is
        // always answered.
        builder.setCancelable(false);
        builder.create().show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(Intent intent) {
        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }

        }
        // A null intent delivers null, which the page treats like a cancelled pick.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    // 判断文件是否存在
    public static boolean hasFile(String filepath) {
        // A null path makes the File constructor throw, which is caught and reported as false.
        try {
            File file = new File(filepath);
            return file.exists();
        } catch(Exception e) {
            CrzyLog.i("error","" + e.toString());
            return false;
        }
    }

    /**
     * 点击拍照
     */
    private void takeCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        cameraFielPath = Environment.getExternalStorageDirectory() + "//" + System.currentTimeMillis() + ".jpg";
        File file = new File(cameraFielPath);
        if (Build.VERSION.SDK_INT <= 23) {
            originalUri = Uri.fromFile(file);
        } else {
            // 高版本使用 FileProvider
            originalUri = FileProvider.getUriForFile(getContext(),
                    getContext().getPackageName() + ".fileprovider", file);
        }
        // Write file path to intent
        intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
        // Start up the camera
        startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
    }

    /**
     * Opens the system chooser for any openable image, answered in onActivityResult under request
     * code 1.
     */
    private void takePhoto(){

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }
}
