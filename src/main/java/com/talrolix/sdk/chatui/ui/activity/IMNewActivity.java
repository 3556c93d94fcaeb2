/*
 * Runs a customer-service chat screen that binds to WebSocketService, receives JSON replies
 * through an IReceiveMessage callback and turns them into MessageInfo rows in a reversed
 * RecyclerView, with the newest row at position 0. Outgoing text, image and video messages reach
 * the MessageEventBus method that takes a MessageInfo; each is inserted as a pending row and later
 * confirmed or timed out through the requestStatus map, keyed by message id. Older history is
 * paged in from the top of the list using startIndex and endIndex, which track the lowest and
 * highest server indexes seen. Startup order matters: onCreate copies the launch extras into
 * Constants before binding, and nothing is sent until the server's login reply sets
 * isAlreadyLogin.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnolia.imagepicker.ImagePicker;
import com.obnolia.imagepicker.model.ImageItem;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.adapter.ChatAdapter;
import com.talrolix.sdk.chatui.adapter.CommonFragmentPagerAdapter;
import com.talrolix.sdk.chatui.enity.FullImageInfo;
import com.talrolix.sdk.chatui.enity.Link;
import com.talrolix.sdk.chatui.enity.MessageEvent;
import com.talrolix.sdk.chatui.enity.MessageInfo;
import com.talrolix.sdk.chatui.storage.SharePreferenceStorage;
import com.talrolix.sdk.chatui.ui.fragment.ChatEmotionFragment;
import com.talrolix.sdk.chatui.ui.fragment.ChatFunctionFragment;
import com.talrolix.sdk.chatui.util.Constants;
import com.talrolix.sdk.chatui.util.GlideLoader;
import com.talrolix.sdk.chatui.util.GlobalOnItemClickManagerUtils;
import com.talrolix.sdk.chatui.util.LanguageType;
import com.talrolix.sdk.chatui.util.MediaManager;
import com.talrolix.sdk.chatui.util.Utils;
import com.talrolix.sdk.chatui.websocket.IConnect;
import com.talrolix.sdk.chatui.websocket.IReceiveMessage;
import com.talrolix.sdk.chatui.websocket.WebSocketService;
import com.talrolix.sdk.chatui.websocket.entity.ChatDataResponse;
import com.talrolix.sdk.chatui.websocket.inf.IUploadFIleCallback;
import com.talrolix.sdk.chatui.widget.ChatContextMenu;
import com.talrolix.sdk.chatui.widget.CustActionBarTitleView;
import com.talrolix.sdk.chatui.widget.EmotionInputDetectorNew;
import com.talrolix.sdk.chatui.widget.NoScrollViewPager;
import com.talrolix.sdk.chatui.widget.StateButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Work is driven by Android lifecycle callbacks, by the two MessageEventBus overloads annotated
 * with ThreadMode.MAIN, and by the service callbacks built in createIconnect and
 * createIReceiveMsg. Those callbacks all read and write the same fields: messageInfos,
 * requestStatus, loading, startIndex and endIndex.
 */
public class IMNewActivity extends AppCompatActivity {
    private static final String TAG = "IMActivity";
    /**
     * Direction codes passed to getChatHistory. Paging from startIndex toward lower indexes always
     * sends 0, and the reload after a reconnect sends 1.
     */
    private static final int DIRECTION_TO_BACKWARD = 0;
    private static final int DIRECTION_TO_FORWARD = 1;
    /**
     * Backing list for the rows. Position 0 is the newest row, and new messages are inserted there
     * before notifyItemInserted(0). The list is assigned in LoadData.
     */
    private List<MessageInfo> messageInfos;
    private ChatAdapter chatAdapter;
    private static long logoutTime;
    private EmotionInputDetectorNew mDetector;
    private ImageView animView;
    /**
     * animationRes is the animated drawable for the voice row being played, and res is the static
     * frame restored when playback ends or another voice row is tapped. Both keep their last
     * values when a row's type is neither 1 nor 2.
     */
    int animationRes = 0;
    int res = 0;
    AnimationDrawable animationDrawable = null;

    private EditText editText;
    private ImageView emotionButton;
    private ImageView emotionAdd;
    private ImageView emotionSendPic;
    private ImageView emotionSendHistory;
    private StateButton emotionSend;
    private ImageView emotionVoice;
    private TextView voiceText;
    private RecyclerView chatList;
    private NoScrollViewPager viewpager;
    private RelativeLayout emotionLayout;

    /**
     * Codes sent as msgType and to sendFile. MessageEventBus adds a pending row only for msgType
     * below 2, so the image and video codes mark the follow-up record message that carries an
     * uploaded file's id.
     */
    public static final int MESSAGE_TYPE_TEXT = 1;
    public static final int MESSAGE_TYPE_IMG = 2;
    public static final int MESSAGE_TYPE_VIDEO = 3;
    /**
     * The outgoing message most recently handed to MessageEventBus. The CONTENT_TYPE_GET_SEND_FILE
     * reply uploads the file of the pending row with the reply's id, and this message's only when
     * no row has that id.
     */
    private MessageInfo messageInfo;
    private CommonFragmentPagerAdapter adapter;
    private ArrayList<Fragment> fragments;
    private ChatEmotionFragment chatEmotionFragment;
    private ChatFunctionFragment chatFunctionFragment;
    /**
     * 从网络获取数据
     */
    private WebSocketService.IConnecter iConnecter;
    /**
     * Non-null while a bind is outstanding. onCreate binds only when it is null, and
     * releaseConnect unbinds and clears it.
     */
    private MyServiceConn mconn;
    private IReceiveMessage iReceiveMessage;
    /**
     * Kept as a field so onScrolled can read the first and last visible positions.
     */
    private LinearLayoutManager layoutManager;
    /**
     * requestStatus maps a message id to whether the server has confirmed it. The value is false
     * when a pending row is created or a history request is sent, and true on confirmation.
     * updateChatMsgUiError reads it to decide which of the user's rows to mark as failed.
     * requestClientIds only collects outgoing ids.
     */
    private List<String> requestClientIds;
    private Map<String, Boolean> requestStatus;
    /**
     * Lowest server index seen in history replies. It starts at Integer.MAX_VALUE so the first
     * reply always lowers it, and it is the start point for paging further back. endIndex is the
     * highest index seen and is where the reload after a reconnect starts.
     */
    private int startIndex = Integer.MAX_VALUE;
    private int endIndex = 0;

    /**
     * 加载中
     */
    private boolean loading = false;

    /**
     * 是否向下滑动
     */
    private boolean isScrollDown = false;

    /**
     * 关闭聊天室
     */
    private boolean isCloseChatRoom;

    /**
     * 是否以进入房间登录成功
     * 登录成功前不发送消息
     */
    private boolean isAlreadyLogin = false;

    /**
     * 是否要重新获取最新聊天数据
     */
    private boolean isReloadLatestHisData = false;

    /**
     * Created at the end of initWidget. handleIncomeAction writes through it, so initWidget must
     * run first. onConfigurationChanged falls back to language 0 while it is still null.
     */
    private SharePreferenceStorage sharePreferenceStorage;

    /**
     * 重新连接网络
     */
    private LinearLayout reconnectNetworkBt;
    /**
     * Text and icon inside reconnectNetworkBt. onClose switches them to the not-connected state,
     * and the bar's click handler switches them to the connecting state.
     */
    private TextView reconnectNetwork;
    private ImageView reconnectNetworkIcon;
    /**
     * Runs before onCreate, so the language comes from the app_sdk_language preference in
     * crazy_cube_data, not from Constants. A missing key gives ch_traditional. Only on Android N
     * and later is a new configuration context built; older versions depend on setLanguage.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        //根据语言选择界面类型进行设置
        String languageType = getLanguageType(newBase);
        Log.i(TAG, "languageType " + languageType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration config = newBase.getResources().getConfiguration();
            Locale locale = Locale.TRADITIONAL_CHINESE;
            // Any value matching no LanguageType falls through to Locale.TRADITIONAL_CHINESE, the
            // same as the explicit traditional case.
            if (languageType.equals(LanguageType.CHINESE_TRADITIONAL.getLanguage())) {//繁体中文
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (languageType.equals(LanguageType.ENGLISH.getLanguage())) {//英文
                locale = Locale.ENGLISH;
            } else if (languageType.equals(LanguageType.CHINESE.getLanguage())) {//简体中文
                locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                //默认繁体中文
                locale = Locale.TRADITIONAL_CHINESE;
            }
            config.setLocale(locale);
            config.setLocales(new LocaleList(locale));
            // The wrapped context replaces newBase, so the resources this activity resolves use
            // the chosen locale.
            newBase = newBase.createConfigurationContext(config);
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(newBase);
        }
        Log.d(TAG, "attachBaseContext");
    }

    /**
     * Closes the chat from the action bar home button. It hides the keyboard if the input method
     * is active, sets isCloseChatRoom, releases the service and finishes. The flag must be set
     * before releaseConnect, which does nothing while it is false.
     */
    public void disposeImservice() {
        InputMethodManager inputMethodManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        /**
         * 关闭房间
         */
        isCloseChatRoom = true;
        releaseConnect();
        finish();
    }

    /**
     * Only request code 163, the picker launched in initPicker, is handled. The result of
     * ChatHistorySearchActivity, started with request code 1, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 163) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The picker returns a serializable list. The path of each item is
                    // appended with no separator, and the joined string goes to postImageEvent. A
                    // missing extra or a null data intent throws inside the try, and the exception
                    // is caught and logged.
                    List<ImageItem> selectItems = (List<ImageItem>) data.getSerializableExtra("selectItems");
                    StringBuffer imgPaths = new StringBuffer();
                    for (int i = 0; i < selectItems.size(); i++) {
                        String imgPath = selectItems.get(i).getPath();
                        imgPaths.append(imgPath);
                    }
                    postImageEvent(imgPaths.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("rance", e.getMessage());
                }
            } else {
                Log.d(TAG, "失败");
            }
        }
    }

    /**
     * The input detector gets the back press first. The default back handling runs only when
     * interceptBackPress returns false.
     */
    @Override
    public void onBackPressed() {//点击返回
        if (!mDetector.interceptBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * APP配置发生改变时更新语言
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reapplies the stored language_type saved by handleIncomeAction after any configuration
        // change. 0 maps to traditional Chinese, 1 to simplified and 2 to English; any other value
        // leaves the resources as they are.
        super.onConfigurationChanged(newConfig);


        //更新语言
        Constants.languageType = sharePreferenceStorage == null ? 0 : sharePreferenceStorage.getInt("language_type");
        Log.w(TAG, "onConfigurationChanged languageType = " + Constants.languageType);
        if (Constants.languageType == 0) {
            //繁体中文
            setLanguage(LanguageType.CHINESE_TRADITIONAL.getLanguage());
        } else if (Constants.languageType == 1) {
            //简体中文
            setLanguage(LanguageType.CHINESE.getLanguage());
        } else if (Constants.languageType == 2) {
            //英文
            setLanguage(LanguageType.ENGLISH.getLanguage());
        }

    }

    /**
     * The order here is required. Views are looked up before initWidget wires them, initWidget
     * creates sharePreferenceStorage before handleIncomeAction writes to it, and
     * handleIncomeAction fills Constants.accessToke before the bind check reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_main_new);
        findViewByIds();
        // Paired with the removeStickyEvent and unregister calls made with this activity in
        // onDestroy.
        EventBus.getDefault().register(this);
        initWidget();
        handleIncomeAction();
        // Binding happens at most once per activity: only with a non-empty token and no existing
        // connection. The service gets the language, token and role 2 as extras. iConnecter
        // arrives later in MyServiceConn.onServiceConnected, so no code may assume it is set right
        // after this call.
        if (!TextUtils.isEmpty(Constants.accessToke) && mconn == null) {
            Log.i(TAG, "bindService");
            isCloseChatRoom = false;
            Intent intent = new Intent(this, WebSocketService.class);
            intent.putExtra("language_type", Constants.languageType);
            intent.putExtra("access_token", Constants.accessToke);
            intent.putExtra("role", ChatRequestClient.ROLE_USER);
            mconn = new MyServiceConn();
            bindService(intent, mconn, BIND_AUTO_CREATE);
        }
        Log.w(TAG, "languageType = " + Constants.languageType);
        // Same mapping as onConfigurationChanged, but it uses the value just copied from the
        // launch extras.
        if (Constants.languageType == 0) {
            //繁体中文
            setLanguage(LanguageType.CHINESE_TRADITIONAL.getLanguage());
        } else if (Constants.languageType == 1) {
            //简体中文
            setLanguage(LanguageType.CHINESE.getLanguage());
        } else if (Constants.languageType == 2) {
            //英文
            setLanguage(LanguageType.ENGLISH.getLanguage());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Resets the shared Constants fields so a later instance starts without the previous token,
     * user id or language. Back or home release the service link earlier, through releaseConnect;
     * a chat destroyed otherwise (by the system, or to be recreated) unregisters and unbinds here.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (iConnecter != null) {
            iConnecter.unRegister(TAG);
        }
        if (mconn != null) {
            unbindService(mconn);
        }
        EventBus.getDefault().removeStickyEvent(this);
        EventBus.getDefault().unregister(this);
        isAlreadyLogin = false;
        Constants.languageType = 0;
        Constants.accessToke = null;
        Constants.userId = 0;
    }

    /**
     * The back key is consumed here. It stamps logoutTime, closes the room, releases the service
     * and finishes with result code 2. Any other key clears isCloseChatRoom and falls through to
     * the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键
            Log.d(TAG, "KEYCODE_BACK");
            logoutTime = System.currentTimeMillis();
            /**
             * 关闭房间
             */
            isCloseChatRoom = true;
            releaseConnect();
            setResult(2);// 按返回键的时候返回码为2
            finish();// 销毁该Activity
            return true;
        } else {
            isCloseChatRoom = false;
            return super.onKeyDown(keyCode, event);// 这句不能少，否则其他键的功能就都没有了
        }
    }

    /**
     * The search item opens ChatHistorySearchActivity with request code 1. The home item runs the
     * same teardown as disposeImservice.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent();
            intent.setClass(IMNewActivity.this,
                    ChatHistorySearchActivity.class);
            startActivityForResult(intent, 1);
            return true;
        }else if (item.getItemId() == android.R.id.home){
            disposeImservice();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * 获取权限
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 169 opens the picker if the first result is granted, and otherwise shows
        // the permission tip; other codes do nothing here. MessageEvent type 3 is posted after
        // every permission result, whatever the code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 169:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPicker();
                } else {
                    toastShow(getResources().getString(R.string.permission_get_fail_tips));
                }
                break;
            default:
                break;
        }
        EventBus.getDefault().post(new MessageEvent(3, this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }


    /**
     * 打开相册获取相片并设置
     */
    public void openAlbumChoosePhoto() {
        // Without read-storage permission, a MessageEvent of type 2 carrying this activity is
        // posted instead of opening the picker. When the permission is already held, the picker
        // opens at once; otherwise onRequestPermissionsResult opens it for request code 169.
        if ((androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
            //请求授权
            EventBus.getDefault().post(new MessageEvent(2, this));
        } else {
            initPicker();
        }
    }

    /**
     * 设置语言
     */
    public void setLanguage(String language) {
        // Only below Android N is the configuration's locale changed: API 17 to 23 use setLocale,
        // and older versions assign the locale field directly. On N and later the current
        // configuration is written back unchanged, because attachBaseContext already applied the
        // locale there. In both branches, unrecognised language strings become traditional
        // Chinese.
        Log.w(TAG, "setLanguage language = " + language);
        //获取resources
        Resources resources = getResources();
        //获取相应的DisplayMetrics
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        //获取相应的Configuration
        Configuration configuration = resources.getConfiguration();
        //修改Configuration里面的Locale属性
        //适配N以下版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                if (language.equals(LanguageType.CHINESE_TRADITIONAL.getLanguage())) {//繁体中文
                    configuration.setLocale(Locale.TRADITIONAL_CHINESE);
                    Log.w(TAG, "language = 繁体中文");
                } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {//英文
                    configuration.setLocale(Locale.ENGLISH);
                    Log.w(TAG, "language = 英文");
                } else if (language.equals(LanguageType.CHINESE.getLanguage())) {//简体中文
                    configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
                    Log.w(TAG, "language = 简体中文");
                } else {
                    configuration.setLocale(Locale.TRADITIONAL_CHINESE);
                    Log.w(TAG, "language = 繁体中文");
                }

            } else {//4.2以下
                if (language.equals(LanguageType.CHINESE_TRADITIONAL.getLanguage())) {
                    configuration.locale = Locale.TRADITIONAL_CHINESE;
                    Log.w(TAG, "language = 繁体中文");
                } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {
                    configuration.locale = Locale.ENGLISH;
                    Log.w(TAG, "language = 英文");
                } else if (language.equals(LanguageType.CHINESE.getLanguage())) {//简体中文
                    configuration.locale = Locale.SIMPLIFIED_CHINESE;
                    Log.w(TAG, "language = 简体中文");
                } else {
                    configuration.locale = Locale.TRADITIONAL_CHINESE;
                    Log.w(TAG, "language = 繁体中文");
                }
            }
        }

        //更新配置
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * 获取语言
     */
    private String getLanguageType(Context context) {
        // Reads through the context passed to attachBaseContext, because the activity's own base
        // context is not attached yet at that point.
        SharedPreferences data = context.getSharedPreferences("crazy_cube_data", MODE_PRIVATE);
        String languageType = data.getString("app_sdk_language", "ch_traditional");
        return languageType;
    }

    /**
     * Receives the binder from WebSocketService. The cast requires the service to return a
     * WebSocketService.IConnecter. Registration uses TAG as the client key, the same key later
     * passed to every iConnecter call and to unRegister.
     */
    private class MyServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iConnecter = (WebSocketService.IConnecter) service;
            Log.d("WebSocketService", "onServiceConnected iConnecter = " + iConnecter.toString());
            // createIReceiveMsg returns its cached receiver, so a rebind reuses the same callback
            // object. createIconnect builds a new one each time.
            iConnecter.register(TAG, createIconnect(), createIReceiveMsg());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("WebSocketService", "onServiceDisconnected");
            // Every use of iConnecter in this class checks for null, so after a disconnect all
            // requests are skipped until onServiceConnected sets it again.
            iConnecter = null;
        }
    }

    /**
     * Row callbacks from ChatAdapter. Each position is used directly as an index into
     * messageInfos.
     */
    private ChatAdapter.onItemClickListener itemClickListener = new ChatAdapter.onItemClickListener() {
        @Override
        public void onImageClick(View view, int position) {
            MessageInfo msg = messageInfos.get(position);
            if (msg == null) return;
            // Image rows open FullImageActivity. The row's on-screen position and size travel in a
            // FullImageInfo handed to postSticky, not in the intent, and
            // overridePendingTransition(0, 0) removes the transition. Video rows pass the file
            // path as the video_file_path extra.
            if ((msg.getFileType().equals("image"))) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                FullImageInfo fullImageInfo = new FullImageInfo();
                fullImageInfo.setLocationX(location[0]);
                fullImageInfo.setLocationY(location[1]);
                fullImageInfo.setWidth(view.getWidth());
                fullImageInfo.setHeight(view.getHeight());
                fullImageInfo.setImageUrl(messageInfos.get(position).getFilepath());
                fullImageInfo.setFrom("IMNewActivity");
                EventBus.getDefault().postSticky(fullImageInfo);
                Intent intent = new Intent(IMNewActivity.this, FullImageActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } else if (msg.getFileType().equals("video")) {
                String videoFilePath = msg.getFilepath();
                Intent intent = new Intent(IMNewActivity.this, PlayVideoActivity.class);
                intent.putExtra("video_file_path", videoFilePath);
                startActivity(intent);
            }
        }

        @Override
        public void onLinkClick(View view, int position) {
            // The row's object must be a Link. Its URL is opened with ACTION_VIEW by whichever app
            // handles it.
            Link link = (Link) messageInfos.get(position).getObject();
            Uri uri = Uri.parse(link.getUrl());
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(webIntent);
        }

        @Override
        public void onVoiceClick(ImageView imageView, int position) {
            //如果点击其他项播放了，停止点击项播放语音帧动画
            if (animView != null) {
                animView.setImageResource(res);
                animView = null;
            }

            int messageType = messageInfos.get(position).getType();
            switch (messageType) {
                case 1:
                    //播放语音条目的语音帧
                    animationRes = R.drawable.voice_left;
                    res = R.mipmap.icon_voice_left3;
                    break;
                case 2:
                    animationRes = R.drawable.voice_right;
                    res = R.mipmap.icon_voice_right3;
                    break;
            }

            //播放要播放的语音，并且对该对象的ImageView控件设置播放帧动画
            animView = imageView;
            animView.setImageResource(animationRes);
            // The drawable set from animationRes must be an AnimationDrawable for this cast to
            // succeed.
            animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();

            //播放录音
            MediaManager.playSound(messageInfos.get(position).getFilepath(), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //设置播放图片为静态
                    animView.setImageResource(res);
                }
            });
        }

        @Override
        public void onFileClick(View view, int position) {
            MessageInfo msg = messageInfos.get(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(msg.getFilepath());
            // The file is shared through FileProvider with authority com.chatui.fileprovider. On
            // API 24 and above the receiving app is granted read permission on the URI, and the
            // MIME type comes from the message.
            Uri uri = FileProvider.getUriForFile(IMNewActivity.this, "com.chatui.fileprovider", file);
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, msg.getMimeType());
            startActivity(intent);
        }

        @Override
        public void onHeaderClick(int position) {

        }

        @Override
        public void onLongClickLink(View view, int position) {
            // All long-press variants show the same ChatContextMenu for the row, anchored to the
            // pressed view with the arguments 1 and 0.
            ChatContextMenu chatContextMenu = new ChatContextMenu(view.getContext(), messageInfos.get(position));
            chatContextMenu.showOnAnchor(view, 1, 0);
        }

        @Override
        public void onLongClickItem(View view, int position) {
            ChatContextMenu chatContextMenu = new ChatContextMenu(view.getContext(), messageInfos.get(position));
            chatContextMenu.showOnAnchor(view, 1, 0);
        }

        @Override
        public void onLongClickImage(View view, int position) {
            ChatContextMenu chatContextMenu = new ChatContextMenu(view.getContext(), messageInfos.get(position));
            chatContextMenu.showOnAnchor(view, 1, 0);
        }

        @Override
        public void onLongClickText(View view, int position) {
            ChatContextMenu chatContextMenu = new ChatContextMenu(view.getContext(), messageInfos.get(position));
            chatContextMenu.showOnAnchor(view, 1, 0);
        }

        @Override
        public void onLongClickFile(View view, int position) {
            ChatContextMenu chatContextMenu = new ChatContextMenu(view.getContext(), messageInfos.get(position));
            chatContextMenu.showOnAnchor(view, 1, 0);
        }
    };

    /**
     * Must run before initWidget, which uses every view found here.
     */
    private void findViewByIds() {
        chatList = findViewById(R.id.chat_list);
        emotionVoice = findViewById(R.id.emotion_voice);
        editText = findViewById(R.id.edit_text);
        voiceText = findViewById(R.id.voice_text);
        emotionButton = findViewById(R.id.emotion_button);
        emotionAdd = findViewById(R.id.emotion_add);
        emotionSendPic = findViewById(R.id.emotion_send_pic);
        emotionSendHistory = findViewById(R.id.emotion_send_history);
        emotionSend = findViewById(R.id.emotion_send);
        emotionLayout = findViewById(R.id.emotion_layout);
        viewpager = findViewById(R.id.viewpager);

        //重新连接网络
        reconnectNetworkBt = findViewById(R.id.reconnect_network_bt);
        reconnectNetwork = findViewById(R.id.reconnect_network);
        reconnectNetworkIcon = findViewById(R.id.reconnect_network_icon);
    }

    /**
     * Builds the UI in dependency order: the action bar title view, the request tracking
     * collections, the two-page panel, the input detector that binds every input control, and then
     * the list and its listeners. LoadData comes after requestStatus and chatAdapter are created,
     * because it uses both.
     */
    private void initWidget() {
        //创建actionbar自定义title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            // The title view set here is fetched back later through
            // getSupportActionBar().getCustomView() and
            // cast to CustActionBarTitleView to show the service name.
            getSupportActionBar().setCustomView(new CustActionBarTitleView(this), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        requestClientIds = new ArrayList<>();
        requestStatus = new HashMap<>();
        fragments = new ArrayList<>();
        chatEmotionFragment = new ChatEmotionFragment();
        fragments.add(chatEmotionFragment);
        chatFunctionFragment = new ChatFunctionFragment();
        fragments.add(chatFunctionFragment);
        // Page 0 is the emotion fragment and page 1 the function fragment.
        adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        mDetector = EmotionInputDetectorNew.with(this)
                .setEmotionView(emotionLayout)
                .setViewPager(viewpager)
                .bindToContent(chatList)
                .bindToEditText(editText)
                .bindToEmotionButton(emotionButton)
                .bindToSendButtonPic(emotionSendPic)
                .bindToSendButtonHistory(emotionSendHistory)
                .bindToSendButton(emotionSend)
                .bindToVoiceButton(emotionVoice)
                .bindToVoiceText(voiceText)
                .build();

        GlobalOnItemClickManagerUtils.getInstance(IMNewActivity.this).attachToEditText(editText);
        chatAdapter = new ChatAdapter(messageInfos);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // With stackFromEnd and reverseLayout together, position 0 is drawn at the bottom. The
        // newest row therefore sits at index 0, and the highest position is the top of the screen,
        // where older history is loaded.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(chatAdapter);
        chatList.setItemViewCacheSize(100);//设置RecyclerView的缓存View的个数，预加载。

        chatList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            float x1;
            float x2;
            float y1;
            float y2;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The y values at finger down and finger up decide isScrollDown for
                // scrollLoadData. A finger moving down the screen, for example from y1 = 300 to y2
                // = 500, gives -200 and sets it true. Any other movement, including none, sets it
                // false.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i(TAG, "onInterceptTouchEvent down");
                    //当手指按下的时候
                    x1 = e.getX();
                    y1 = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    Log.i(TAG, "onInterceptTouchEvent up");
                    //当手指离开的时候
                    x2 = e.getX();
                    y2 = e.getY();
                    //根据坐标，手动判断上下滑动
                    if (y1 - y2 < 0) {
                        Log.i(TAG, "向下划");
                        isScrollDown = true;
                    } else {
                        Log.i(TAG, "向上划");
                        isScrollDown = false;
                    }
                }
                // Returning false never takes the gesture from the list, so scrolling and item
                // clicks still work.
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                Log.i(TAG, "onRequestDisallowInterceptTouchEvent ");
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                Log.i(TAG, "onTouchEvent " + e.getY());
            }
        });
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVitemPos = 0;
            int firstVitemPos = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Log.i(TAG, "chatList onScrollStateChanged");
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //屏幕停止滚动
                        Log.i(TAG, "SCROLL_STATE_IDLE");
                        chatAdapter.handler.removeCallbacksAndMessages(null);
                        scrollLoadData(lastVitemPos, firstVitemPos, recyclerView.getAdapter().getItemCount(), isScrollDown);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //屏幕正在滚动
                        Log.i(TAG, "SCROLL_STATE_DRAGGING");
                        chatAdapter.handler.removeCallbacksAndMessages(null);
                        mDetector.hideSoftInput();
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Keeps the visible positions current, so the idle-state check uses the positions
                // at the moment scrolling stops.
                super.onScrolled(recyclerView, dx, dy);
                Log.i(TAG, "chatList onScrolled");
                /**
                 * 被显示项的最后一个条目
                 */
                lastVitemPos = layoutManager.findLastVisibleItemPosition();

                /**
                 * 被显示项的第一个条目
                 */
                firstVitemPos = layoutManager.findFirstVisibleItemPosition();
            }
        });
        chatAdapter.addItemClickListener(itemClickListener);
        LoadData();

        reconnectNetworkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reconnectNetwork.setText(R.string.net_work_connect);
                reconnectNetworkIcon.setImageResource(R.mipmap.refresh);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (iConnecter != null) {
                            iConnecter.reconnect();
                        }
                    }
                }).start();
                reconnectNetworkBt.setClickable(false);
            }
        });
        sharePreferenceStorage = new SharePreferenceStorage(this);
    }

    /**
     * 配置并打开图片选择器，结果在onActivityResult中以请求码163返回
     */
    private void initPicker() {
        ImagePicker.getInstance().setTitle(getResources().getString(R.string.all_media))
                .showCamera(true)
                .showGif(true)
                .setMaxCount(1)
                .setImageLoader(new GlideLoader()) //设置图片加载引擎
                .start(this, 163);
    }

    /**
     * 加载历史数据
     *
     * @param startIndex 开始索引
     * @param count      拉取数量
     * @param direction  拉取方向
     * @param scrollDown 是否发起请求
     */
    private void loadHistoryChatData(int startIndex, int count, int direction, boolean scrollDown) {
        // Only one paging request runs at a time. loading is set here and cleared when the
        // CONTENT_TYPE_GET_HIS_MSG_LIST reply arrives, so calls made in between are dropped, not
        // queued.
        Log.i(TAG, "loadHistoryChatData startIndex = " + startIndex + " count = " + count);
        if (loading) {
            Log.i(TAG, "loadMoreHistoryChatData is loading");
            return;
        }
        loading = true;
        // Every caller in this class passes true. The footer shows at once, and scrollToPosition
        // is called with
        // the last position after 500 ms. After 1000 ms the request is sent with a fresh UUID as
        // clientRequestId, recorded as unconfirmed. If iConnecter is null at that moment, nothing
        // is sent and the footer and loading are cleared, so a later scroll can ask again.
        if (scrollDown) {
            chatAdapter.showFooter();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }, 500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (iConnecter != null) {
                        String clientRequestId = UUID.randomUUID().toString();
                        requestStatus.put(clientRequestId, false);
                        iConnecter.getChatHistory(TAG, Constants.userId, startIndex, count, direction, clientRequestId);
                    } else {
                        loading = false;
                        chatAdapter.hideFooter();
                    }
                }
            }, 1000);
        }
    }

    /**
     * 初始化最新数据
     */
    private void LoadData() {
        // Starts a fresh messageInfos with one type 8 row. Its random id is stored as true in
        // requestStatus, so every row id has an entry when updateChatMsgUiError looks ids up.
        messageInfos = new ArrayList<>();
        MessageInfo sendTimeMessageInfo = new MessageInfo(8);
        String sendTimeClientRequestId = UUID.randomUUID().toString();
        sendTimeMessageInfo.setMsgId(sendTimeClientRequestId);
        requestStatus.put(sendTimeClientRequestId, true);
        messageInfos.add(sendTimeMessageInfo);
        chatAdapter.addAll(messageInfos);
    }

    /**
     * 滚动加载更多数据
     *
     * @param lastVisiblePos  最后一个可见条目位置
     * @param firstVisiblePos 第一个可见条目位置
     * @param itemCount       条目总数
     * @param scrollDown      是否向下滑动
     */
    private void scrollLoadData(int lastVisiblePos, int firstVisiblePos, int itemCount, boolean scrollDown) {
        Log.i(TAG, "scrollLoadData itemCount = " + itemCount);
        // Loads older history only when the top row, position itemCount - 1 in the reversed list,
        // is the last visible one and the last gesture moved downward. With only the type 8 row
        // (itemCount 1), paging starts from index 0. Otherwise it continues from startIndex; for
        // example, after rows for indexes 101 to 120, it asks from 101.
        if (lastVisiblePos == itemCount - 1 && scrollDown) {
            int startIndexTemp = itemCount == 1 ? 0 : startIndex;
            loadMoreHistoryChatData(startIndexTemp, -1, true);
        }
    }

    /**
     * 加载更多数据
     *
     * @param startIndex 开始索引
     * @param count      拉取数量
     */
    private void loadMoreHistoryChatData(int startIndex, int count, boolean update) {
        Log.i(TAG, "loadMoreHistoryChatData startIndex = " + startIndex + " count = " + count);
        // Paging always uses direction 0. Both callers pass count -1 and update true.
        loadHistoryChatData(startIndex, count, DIRECTION_TO_BACKWARD, update);
    }

    /**
     * 重新加载最新数据
     *
     * @param startIndex 开始索引
     * @param count      拉取数量
     */
    private void reloadLatestHistoryChatData(int startIndex, int count) {
        Log.i(TAG, "reloadLatestHistoryChatData startIndex = " + startIndex + " count = " + count);
        // Used after a reconnect to fetch forward from endIndex. Setting isReloadLatestHisData
        // makes the next history reply insert its rows at position 0, the newest end, instead of
        // at the top. This path does not check or set loading.
        if (iConnecter != null) {
            isReloadLatestHisData = true;
            String clientRequestId = UUID.randomUUID().toString();
            requestStatus.put(clientRequestId, false);
            iConnecter.getChatHistory(TAG, Constants.userId, startIndex, count, DIRECTION_TO_FORWARD, clientRequestId);
        }
    }

    /**
     * 释放资源
     */
    private void releaseConnect() {
        // Does nothing unless isCloseChatRoom is true. The status update, unRegister under TAG and
        // disposal all run before the connecter reference is cleared and the service is unbound.
        if (isCloseChatRoom) {
            if (iConnecter != null) {
                iConnecter.updateMessageStatus(TAG, Constants.userId);
                iConnecter.unRegister(TAG);
                iConnecter.disposal();
                iConnecter = null;
            }

            if (mconn != null) {
                unbindService(mconn);
                mconn = null;
            }
        }
    }

    /**
     * 使用eventbus处理接收消息
     *
     * @param messageInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(MessageInfo messageInfo) {
        // Every outgoing message is dropped until the login reply sets isAlreadyLogin. The message
        // is kept in the messageInfo field. Image and video messages get a pending row and a
        // sendFile request keyed by their msgId. The file itself is uploaded only when the
        // CONTENT_TYPE_GET_SEND_FILE reply arrives.
        if (messageInfo == null) return;
        if (!isAlreadyLogin) return;
        this.messageInfo = messageInfo;
        String fileType = messageInfo.getFileType();
        if (fileType == "image") {
            updateChatMsgUi(messageInfo);
            if (iConnecter != null) {
                iConnecter.sendFile(TAG, MESSAGE_TYPE_IMG, messageInfo.getMsgId());
            }
        } else if (fileType == "video") {
            updateChatMsgUi(messageInfo);
            if (iConnecter != null) {
                iConnecter.sendFile(TAG, MESSAGE_TYPE_VIDEO, messageInfo.getMsgId());
            }
        } else {
            //文件传送不刷新UI
            if (messageInfo.getMsgType() < 2) {
                updateChatMsgUi(messageInfo);
            }
            if (iConnecter != null) {
                iConnecter.sendMessage(TAG, messageInfo.getContent(), messageInfo.getMsgType(), 0, messageInfo.getMsgId(), messageInfo.getFileRecordId(), messageInfo.getFilepath());
            }
        }
    }

    /**
     * Builds an outgoing file message from a local path. The name is the text after the last '/',
     * so /sdcard/DCIM/a.jpg gives a.jpg. The type is image if the path contains jpg, png, jpeg or
     * gif anywhere, otherwise video if it contains mp4; any other file shows the failure tip and,
     * like an empty path, sends nothing.
     */
    private void postImageEvent(String imgSrc) {
        Log.d("rance", "file path = " + imgSrc);
        if (TextUtils.isEmpty(imgSrc)) {
            return;
        }
        String[] fileNames = imgSrc.split("\\/");
        String fileName = fileNames[fileNames.length - 1];
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setFilepath(imgSrc);
        messageInfo.setFileName(fileName);
        messageInfo.setMsgId(UUID.randomUUID().toString());
        if (imgSrc.contains("jpg") || imgSrc.contains("png") || imgSrc.contains("jpeg") || imgSrc.contains("gif")) {
            messageInfo.setFileType("image");
        } else if (imgSrc.contains("mp4")) {
            messageInfo.setFileType("video");
        } else {
            Utils.showShort(this, getResources().getString(R.string.sending_fail_tips));
            return;
        }
        EventBus.getDefault().post(messageInfo);
    }

    /**
     * Copies the launch extras into the static Constants fields and saves language_type. Missing
     * extras give 0 for numbers and null for strings. With no extras at all nothing changes, so
     * any Constants values already set are kept.
     */
    private void handleIncomeAction() {
        Log.d(TAG, "attachBaseContext");
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        long userId = extras.getLong("user_id");
        int languageType = extras.getInt("language_type");
        String accessToken = extras.getString("access_token");
        String webSocketUrl = extras.getString("web_socket_url");
        String imagePath = extras.getString("image_file_path");
        String appDeviceId = extras.getString("sdk_client_uuid");
        //保存语言
        sharePreferenceStorage.saveInt("language_type", languageType);
        sharePreferenceStorage.commit();
        Constants.languageType = languageType;
        Constants.accessToke = accessToken;
        Constants.userId = userId;
        Constants.URL = webSocketUrl;
        Constants.IMAGE_PATH = imagePath;
        Constants.APP_DEVICE_ID = appDeviceId;
    }


    /**
     * 接收数据
     *
     * @return
     */
    private IReceiveMessage createIReceiveMsg() {
        // Returns one cached receiver per activity. Each reply is parsed into a ChatDataResponse
        // through a GsonBuilder configured with UPPER_CAMEL_CASE, then dispatched on commandType. UI
        // changes are wrapped in runOnUiThread, while loading, startIndex, isAlreadyLogin and a
        // history reply's endIndex are updated directly in the callback.
        if (iReceiveMessage != null) return iReceiveMessage;
        return iReceiveMessage = new IReceiveMessage() {
            @Override
            public void onMessage(String json) {
                GsonBuilder gson = new GsonBuilder();
                gson.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
                final ChatDataResponse chatDataResponse = gson.create().fromJson(json, ChatDataResponse.class);
                if (chatDataResponse == null) return;
                if (chatDataResponse.commandType == ChatDataResponse.CONTENT_TYPE_LOGIN) {//登陆
                    Log.d(TAG, "login success");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every login reply, including one after a reconnect, hides the
                            // reconnect bar and refreshes the title. The rest runs only on this
                            // activity's first login.
                            if (reconnectNetworkBt.getVisibility() == View.VISIBLE) {
                                reconnectNetworkBt.setVisibility(View.GONE);
                            }
                            CustActionBarTitleView bar = (CustActionBarTitleView) getSupportActionBar().getCustomView();
                            bar.updateActionBarTitle(Constants.CUSTOM_SERVICE_NAME);
                        }
                    });
                    if (isAlreadyLogin) return;
                    isAlreadyLogin = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first login adds the server's HelloMessage as a type 6 row at
                            // position 0, stamped with the local time and marked confirmed. It
                            // also stores the user's avatar URL, which later rows use as their
                            // header, and reports the message status.
                            if (chatDataResponse.result == null) return;
                            MessageInfo messageInfo = new MessageInfo();
                            messageInfo.setContent(chatDataResponse.result.HelloMessage);
                            messageInfo.setFileType("text");
                            messageInfo.setType(6);
                            messageInfo.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                            String clientRequestId = chatDataResponse.clientRequestId;
                            messageInfo.setMsgId(clientRequestId);
                            chatAdapter.add(0, messageInfo);
                            requestStatus.put(messageInfo.getMsgId(), true);
                            Log.d(TAG, "USER_AVATAR_URL = " + chatDataResponse.result.AvatarUrl);
                            Constants.USER_AVATAR_URL = chatDataResponse.result.AvatarUrl;

                            //更新未读消息
                            if (iConnecter != null) {
                                iConnecter.updateMessageStatus(TAG, Constants.userId);
                            }


                            // History paging starts 500 ms later from index 0. After 2000 ms the
                            // image path passed at launch goes through postImageEvent, which sends
                            // nothing when that path is empty.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreHistoryChatData(0, -1, true);
                                }
                            }, 500);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    postImageEvent(Constants.IMAGE_PATH);
                                }
                            }, 2000);
                        }
                    });
                } else if (chatDataResponse.commandType == ChatDataResponse.CONTENT_TYPE_GET_SEND_MSG) {//发送消息
                    Log.d(TAG, "send message success");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //服务器没有返回消息
                            if (chatDataResponse.result == null) return;
                            endIndex = endIndex < chatDataResponse.result.index ? chatDataResponse.result.index : endIndex;
                            // Only acknowledgements with messageType 1 or less update rows here;
                            // file messages are confirmed through the upload callback. The pending
                            // row is found by matching clientRequestId to its msgId, given the
                            // server index, and marked confirmed.
                            if (chatDataResponse.messageType > MESSAGE_TYPE_TEXT)
                                return;//不刷新文件上传状态
                            String msgId = chatDataResponse.clientRequestId;
                            for (int i = 0; i < messageInfos.size(); i++) {
                                MessageInfo messageInfo = messageInfos.get(i);
                                if (msgId.equals(messageInfo.getMsgId())) {
                                    messageInfo.setIndex(chatDataResponse.result.index);
                                    updateChatMsgUiSuccess(messageInfo, i);
                                    break;
                                }
                            }
                        }
                    });
                } else if (chatDataResponse.commandType == ChatDataResponse.CONTENT_TYPE_GET_HIS_MSG_LIST) {//按条件获取历史消息列表
                    Log.d(TAG, "get chat history success");
                    // Only replies to this screen's own requests count; other screens ask through
                    // the same service. loading is cleared on every such reply, even an empty one,
                    // so the next scroll to the top can request again.
                    if (!requestStatus.containsKey(chatDataResponse.clientRequestId)) return;
                    loading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * 隐藏刷新
                             */
                            chatAdapter.hideFooter();
                        }
                    });

                    if (chatDataResponse.result == null || chatDataResponse.result.list.size() == 0) {
                        Log.d(TAG, "onMessage chatDataResponse.result = null || chatDataResponse.result.list.size() = 0");
                        return;
                    }
                    Log.d(TAG, "onMessage hatDataResponse.result.list.size() = " + chatDataResponse.result.list.size());
                    List<ChatDataResponse.ResultHisItemData> list = chatDataResponse.result.list;
                    // startIndex keeps the minimum and endIndex the maximum, taking the last list
                    // item as the low end and the first as the high end. For example, a reply
                    // listing 120 down to 101, with startIndex 150 and endIndex 160, leaves 101
                    // and 160.
                    startIndex = startIndex > list.get(list.size() - 1).index ? list.get(list.size() - 1).index : startIndex;
                    endIndex = endIndex < list.get(0).index ? list.get(0).index : endIndex;
                    Log.d(TAG, "startIndex = " + startIndex + " " + "endIndex = " + endIndex);
                    final List<MessageInfo> finalmessageInfosTemp = new ArrayList<>();
                    // Rows normally go in at itemCount - 1, just before the last row in adapter
                    // order, which is the top row on screen. After a reconnect reload they go in
                    // at 0 instead.
                    int index = chatAdapter.getItemCount() - 1;

                    //重新获取最新历史数据
                    if (isReloadLatestHisData) {
                        isReloadLatestHisData = false;
                        index = 0;
                    }
                    final int finalIndex = index;
                    for (ChatDataResponse.ResultHisItemData itemData : list) {
                        MessageInfo messageInfo = new MessageInfo();
                        messageInfo.setContent(itemData.messageText);
                        int type = itemData.type;
                        // Item types 1, 2 and 3 map to text, image and video. Role 1 items become
                        // type 1 rows with the service avatar, and role 2 items become type 2 rows
                        // with the user's avatar.
                        if (type == MESSAGE_TYPE_TEXT) {
                            messageInfo.setFileType("text");
                        } else if (type == MESSAGE_TYPE_IMG) {
                            messageInfo.setFileType("image");
                        } else if (type == MESSAGE_TYPE_VIDEO) {
                            messageInfo.setFileType("video");
                        }

                        int role = itemData.role;
                        if (role == ChatRequestClient.ROLE_EMPLOYEE) {
                            messageInfo.setType(1);
                            messageInfo.setHeader(Constants.CS_AVATAR_URL);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The service name is taken from a role 1 item only while the
                                    // name is empty or the text null, so the first such item to
                                    // run sets it.
                                    if (TextUtils.isEmpty(Constants.CUSTOM_SERVICE_NAME) || Constants.CUSTOM_SERVICE_NAME.equals("null")) {
                                        Constants.CUSTOM_SERVICE_NAME = itemData.senderUserName;
                                        CustActionBarTitleView bar = (CustActionBarTitleView) getSupportActionBar().getCustomView();
                                        bar.updateActionBarTitle(Constants.CUSTOM_SERVICE_NAME);
                                    }
                                }
                            });
                        } else if (role == ChatRequestClient.ROLE_USER) {
                            messageInfo.setType(2);
                            messageInfo.setHeader(Constants.USER_AVATAR_URL);
                        }
                        messageInfo.setFilepath(itemData.messageFileUrlAlias);
                        /**
                         * 时间-Start
                         */
                        String dateTime = itemData.dateTime;
                        messageInfo.setTime(dateTime);
                        /**
                         * 时间-End
                         */

                        /**
                         * 消息扩展信息
                         */
                        messageInfo.setExtraInfo(itemData.extraInfo);
                        // Every history row gets the reply's clientRequestId as msgId and send
                        // state 5. That id is marked confirmed, so updateChatMsgUiError finds a
                        // true entry for these rows.
                        String clientRequestId = chatDataResponse.clientRequestId;
                        messageInfo.setMsgId(clientRequestId);
                        messageInfo.setIndex(itemData.index);
                        messageInfo.setSendState(5);
                        //判断消息索引是否已存在，避免重复添加
                        boolean isExist = false;
                        for (MessageInfo parentItemData : messageInfos) {
                            if (parentItemData.getIndex() == messageInfo.getIndex()) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            finalmessageInfosTemp.add(messageInfo);
                            requestStatus.put(chatDataResponse.clientRequestId, true);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // All new rows are inserted in one addAll, at the index chosen above.
                            chatAdapter.addAll(finalIndex, finalmessageInfosTemp);
                        }
                    });
                } else if (chatDataResponse.commandType == ChatDataResponse.CONTENT_TYPE_GET_NEW_MSG) {//获取新的消息
                    Log.d(TAG, "get new message success");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new message whose index is already listed is dropped. Otherwise
                            // the row is built like a history row but with a fresh UUID. It is
                            // inserted at 0 after 400 ms, with that id marked confirmed, and the
                            // first five positions are refreshed. The sender's name always
                            // replaces the title here, unlike history, which only fills an empty
                            // name.
                            if (chatDataResponse.result == null) return;
                            endIndex = endIndex < chatDataResponse.result.index ? chatDataResponse.result.index : endIndex;
                            /**
                             * 判断最近消息是否已经存在
                             */
                            for (int i = 0; i < messageInfos.size(); i++) {
                                MessageInfo messageInfo = messageInfos.get(i);
                                if (messageInfo.getIndex() == chatDataResponse.result.index) {
                                    return;
                                }
                            }

                            final MessageInfo messageInfo = new MessageInfo();
                            messageInfo.setMsgId(UUID.randomUUID().toString());
                            messageInfo.setContent(chatDataResponse.result.messageText);
                            int type = chatDataResponse.result.type;
                            if (type == MESSAGE_TYPE_TEXT) {
                                messageInfo.setFileType("text");
                            } else if (type == MESSAGE_TYPE_IMG) {
                                messageInfo.setFileType("image");
                            } else if (type == MESSAGE_TYPE_VIDEO) {
                                messageInfo.setFileType("video");
                            }
                            int role = chatDataResponse.result.role;
                            if (role == ChatRequestClient.ROLE_EMPLOYEE) {
                                messageInfo.setType(1);
                                messageInfo.setHeader(Constants.CS_AVATAR_URL);
                            } else if (role == ChatRequestClient.ROLE_USER) {
                                messageInfo.setType(2);
                                messageInfo.setHeader(Constants.USER_AVATAR_URL);
                            }

                            messageInfo.setExtraInfo(chatDataResponse.result.extraInfo);
                            messageInfo.setFilepath(chatDataResponse.result.messageFileUrlAlias);
                            /**
                             * 时间-Start
                             */
                            String dateTime = chatDataResponse.result.dateTime;
                            messageInfo.setTime(dateTime);
                            /**
                             * 时间-End
                             */
                            messageInfo.setIndex(chatDataResponse.result.index);
                            messageInfo.setSendState(5);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    messageInfos.add(0, messageInfo);
                                    requestStatus.put(messageInfo.getMsgId(), true);
                                    chatAdapter.notifyItemInserted(0);
                                    chatList.scrollToPosition(0);
                                    chatAdapter.notifyItemRangeChanged(0, 5);

                                }
                            }, 400);

                            /**
                             * 更新客服名称
                             */
                            Constants.CUSTOM_SERVICE_NAME = chatDataResponse.result.senderUserName;
                            CustActionBarTitleView bar = (CustActionBarTitleView) getSupportActionBar().getCustomView();
                            bar.updateActionBarTitle(Constants.CUSTOM_SERVICE_NAME);
                        }
                    });
                } else if (chatDataResponse.commandType == ChatDataResponse.CONTENT_TYPE_GET_SEND_FILE) {//发送文件
                    Log.d(TAG, "send file success");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This is the second step of sending a file. The reply carries an
                            // upload URL, and the clientRequestId is appended as a query
                            // parameter, so uploadUrl ending in ?x=1 becomes
                            // ?x=1&clientRequestId=<id>. The path and name come from the
                            // pending row whose msgId the reply's clientRequestId carries, so a
                            // message sent meanwhile does not take the file's place.
                            if (chatDataResponse.result == null) return;
                            String fileSecurityCode = chatDataResponse.result.token;
                            String clientRequestId = chatDataResponse.clientRequestId;
                            String uploadUrl = chatDataResponse.result.uploadUrl + "&clientRequestId=" + clientRequestId;
                            MessageInfo fileInfo = messageInfo;
                            for (int i = 0; i < messageInfos.size(); i++) {
                                if (TextUtils.equals(clientRequestId, messageInfos.get(i).getMsgId())) {
                                    fileInfo = messageInfos.get(i);
                                    break;
                                }
                            }
                            String filePath = fileInfo.getFilepath();
                            String fileName = fileInfo.getFileName();
                            if (iConnecter != null) {
                                iConnecter.uploadFile(fileName, filePath, uploadUrl, new IUploadFIleCallback() {
                                    @Override
                                    public void onFail() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A failed upload runs the failure sweep at once.
                                                // updateChatMsgUiError(0) marks every own row still
                                                // unconfirmed, not only this file.
                                                updateChatMsgUiError(0);
                                                Utils.showShort(IMNewActivity.this, getResources().getString(R.string.sending_fail_tips));
                                            }
                                        });

                                    }

                                    @Override
                                    public void onSuccess(String text) {
                                        Log.d(TAG, "onSuccess text = " + text);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The upload response is parsed with Gson and must
                                                // have code 1; otherwise the same immediate sweep
                                                // runs. On success, the row with the matching msgId
                                                // is confirmed. A follow-up with fileType text, the
                                                // server's fileRecordId and msgType 2 or 3 is handed
                                                // to EventBus post. MessageEventBus adds no row for such
                                                // a message, because its msgType is 2 or more.
                                                ChatDataResponse chatDataResponse = new Gson().fromJson(text, ChatDataResponse.class);
                                                if (chatDataResponse.code != 1) {
                                                    updateChatMsgUiError(0);
                                                    Utils.showShort(IMNewActivity.this, getResources().getString(R.string.sending_fail_tips));
                                                } else {
                                                    String msgId = chatDataResponse.clientRequestId;
                                                    Log.d(TAG, "msgId = " + msgId);
                                                    for (int i = 0; i < messageInfos.size(); i++) {
                                                        MessageInfo messageInfo = messageInfos.get(i);
                                                        if (msgId.equals(messageInfo.getMsgId())) {
                                                            updateChatMsgUiSuccess(messageInfo, i);
                                                            MessageInfo fileRecordMessage = new MessageInfo();
                                                            fileRecordMessage.setFileType("text");
                                                            fileRecordMessage.setMsgId(chatDataResponse.clientRequestId);
                                                            fileRecordMessage.setFileRecordId(chatDataResponse.result.fileRecordId);
                                                            fileRecordMessage.setFilepath(messageInfo.getFilepath());
                                                            if (messageInfo.getFileType() == "image") {
                                                                fileRecordMessage.setMsgType(MESSAGE_TYPE_IMG);
                                                            } else if (messageInfo.getFileType() == "video") {
                                                                fileRecordMessage.setMsgType(MESSAGE_TYPE_VIDEO);
                                                            }
                                                            EventBus.getDefault().post(fileRecordMessage);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                } else if (chatDataResponse.commandType == ChatDataResponse.CONTENT_TYPE_UPDATE_MSG_STATUS) {//更新消息状态，不做处理
                } else if (chatDataResponse.commandType == ChatDataResponse.CONTENT_TYPE_RECONNECT_SUCCESS_STATUS) {//获取重连成功状态和重连获取接口
                    // After a reconnect, history is reloaded forward from endIndex, the highest
                    // index already received, and those rows are inserted at the newest end.
                    Log.d(TAG, "reconnect success get history data endIndex = " + endIndex);
                    //重新加载最新历史数据
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadLatestHistoryChatData(endIndex, -1);
                        }
                    });
                }
            }
        };
    }

    /**
     * 更新聊天信息
     *
     * @param messageInfo
     */
    private void updateChatMsgUi(final MessageInfo messageInfo) {
        // Adds an outgoing row at position 0 as the user's own (type 2) in send state 3, marks its
        // id unconfirmed and refreshes the first five positions. It then schedules a failure
        // sweep: 20 000 ms for text, 180 000 ms (3 × 60 × 1000) for image or video, and 0 for any
        // other fileType.
        Log.d(TAG, "updateChatMsgUi");
        requestClientIds.add(messageInfo.getMsgId());
        requestStatus.put(messageInfo.getMsgId(), false);
        messageInfo.setHeader(Constants.USER_AVATAR_URL);
        messageInfo.setType(2);
        messageInfo.setSendState(3);
        // The time is stored as epoch milliseconds in text form, while history rows carry the
        // server's dateTime string.
        messageInfo.setTime(String.valueOf(System.currentTimeMillis()));
        messageInfos.add(0, messageInfo);
        chatAdapter.notifyItemInserted(0);
        chatList.scrollToPosition(0);
        chatAdapter.notifyItemRangeChanged(0, 5);
        long delayTime = 0;
        if (messageInfo.getFileType().equals("text")) {
            delayTime = 20 * 1000;
        } else if (messageInfo.getFileType().equals("video") || messageInfo.getFileType().equals("image")) {
            delayTime = 3 * 60 * 1000;
        }
        updateChatMsgUiError(delayTime);
    }

    /**
     * 延时更新ui为发送失败
     *
     * @param executeTime
     */
    private void updateChatMsgUiError(long executeTime) {
        // Sweeps the whole list after the delay, not one message. Every type 2 row whose id is not
        // marked true moves to state 4, which this method's comment calls failed. A row with an
        // empty id counts as unconfirmed. Every path in this class that creates a row also adds
        // its id to requestStatus.
        Log.d(TAG, "updateChatMsgUiError");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < messageInfos.size(); i++) {
                    MessageInfo messageInfo = messageInfos.get(i);
                    boolean status = false;
                    if (!TextUtils.isEmpty(messageInfo.getMsgId())) {
                        status = requestStatus.get(messageInfo.getMsgId());
                    }
                    if (messageInfo.getType() == 2 && !status) {
                        messageInfo.setSendState(4);
                        chatAdapter.notifyItemChanged(i);
                    }
                }
            }
        }, executeTime);
    }

    /**
     * 更新聊天信息
     *
     * @param messageInfo
     */
    private void updateChatMsgUiSuccess(final MessageInfo messageInfo, final int index) {
        // Marks the id confirmed immediately, so any pending sweep skips this row. The row
        // switches to state 5 half a second later, at the position captured when the method was
        // called.
        Log.d(TAG, "updateChatMsgUiSuccess messageInfo.getMsgId = " + messageInfo.getMsgId());
        requestStatus.put(messageInfo.getMsgId(), true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messageInfo.setSendState(5);
                chatAdapter.notifyItemChanged(index);
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(MessageEvent messageEvent) {
        // Type 0 starts the album flow through openAlbumChoosePhoto.
        if (messageEvent.type == 0) {
            openAlbumChoosePhoto();
        } else if (messageEvent.type == 1) {
            if (!TextUtils.isEmpty(Constants.accessToke)) {
                long userId = Constants.userId;
            }
        }
    }

    /**
     * A new IConnect is made for every service connection. onClose shows the reconnect bar in its
     * disconnected state and makes it clickable again. onConnectSuccess does nothing; only the
     * login reply hides the bar.
     */
    private IConnect createIconnect() {
        return new IConnect() {
            @Override
            public void onConnectSuccess() {

            }

            @Override
            public void onClose() {
                reconnectNetworkBt.setVisibility(View.VISIBLE);
                reconnectNetworkBt.setClickable(true);
                reconnectNetwork.setText(R.string.net_work_not_connect);
                reconnectNetworkIcon.setImageResource(R.mipmap.no_connect);
            }
        };
    }

    /**
     * Short toast, used for the permission-denied tip.
     */
    public void toastShow(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
