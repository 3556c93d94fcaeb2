/*
 * Builds a full-width share sheet pinned to the bottom of the screen from a Builder's text, title,
 * content type and image, and sends each button down its own share path. The WeChat and Facebook
 * buttons call the SDK proxy directly. The LINE, WhatsApp and system-share buttons build an
 * ACTION_SEND intent and start it from the builder's activity. An image given as an http address
 * is first downloaded on a worker thread into the cache, and the intent is then built on the UI
 * thread. The host passes its onActivityResult calls on so the sheet can close when a started
 * share returns, and calls dispose to stop a pending download.
 */
package com.talrolix.sdk.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talrolix.sdk.R;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.uitl.CrzyLog;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.regex.Matcher;

/**
 * The bottom share sheet. WeChat and Facebook shares report through TalroLixSDKClient's share
 * methods; LINE, WhatsApp and the system share are started for results 100, 101 and 102, and a
 * target that can't be started is reported as the negative of its code.
 */
public class BottomShareDialogView extends Dialog implements View.OnClickListener {
    private static final String TAG = "BottomShareDialogView";
    /**
     * The three codes must stay consecutive: onActivityResult closes the sheet for any code from
     * 100 to 102 inclusive. Failures report the negated code, for example -101 when WhatsApp can't
     * be started.
     */
    static final int REQUEST_SHARE_LINE = 100;
    static final int REQUEST_SHARE_WHATSAPP = 101;
    static final int REQUEST_SHARE_MORE = 102;

    /**
     * All settings stay in the builder and are read only later, by onCreate and the click
     * handlers.
     */
    private final Builder builder;
    private final TalroLixSDKInnerProxy sdk = new TalroLixSDKInnerProxy();
    /**
     * Non-null only after a remote-image download has been started; dispose interrupts it and
     * clears the field.
     */
    private Thread downloadThread;

    private BottomShareDialogView(Builder builder) {
        super(builder.context, R.style.BottomShareDialogStyle);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_share_dialog_view);
        // The back key and an outside touch are controlled separately, by two builder flags that
        // are both false unless set.
        setCancelable(builder.backCancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The WeChat path here shares only text or a web link, so the button is hidden for image
        // content.
        findViewById(R.id.share_wechat).setVisibility(isImage() ? View.GONE : View.VISIBLE);
        int[] ids = {R.id.share_wechat, R.id.share_facebook, R.id.share_line, R.id.share_whatsapp,
                R.id.share_more, R.id.share_cancel};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private boolean isImage() {
        // A null content type counts as not an image. For example, "image/png" is an image and
        // "text/plain" is not.
        return builder.contentType != null && builder.contentType.startsWith("image");
    }

    private String findUrl() {
        if (builder.shareText == null) {
            return null;
        }
        // Only the first web URL found in the text is used; text with no URL gives null.
        Matcher matcher = Patterns.WEB_URL.matcher(builder.shareText);
        return matcher.find() ? matcher.group() : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_cancel) {
            dismiss();
        } else if (id == R.id.share_wechat) {
            String url = findUrl();
            // When a URL is found, it is shared as a web page whose thumbnail is decoded from the
            // image path (no thumbnail when the path is empty). Otherwise the plain text is
            // shared.
            if (url != null) {
                sdk.shareWeb2WXTimeLine(url, builder.title, builder.shareText,
                        TextUtils.isEmpty(builder.image) ? null : BitmapFactory.decodeFile(builder.image));
            } else {
                sdk.shareText2WXTimeLine(builder.shareText);
            }
        } else if (id == R.id.share_facebook) {
            if (isImage()) {
                // Image content posts the one image path. Other content shares the first URL in
                // the text as a link, or the whole text when there is no URL.
                sdk.shareFacebookImg(Collections.singletonList(builder.image));
            } else {
                String url = findUrl();
                sdk.shareFacebookContentLink(url != null ? url : builder.shareText);
            }
        } else if (id == R.id.share_line) {
            startShare("jp.naver.line.android", REQUEST_SHARE_LINE);
        } else if (id == R.id.share_whatsapp) {
            startShare("com.whatsapp", REQUEST_SHARE_WHATSAPP);
        } else if (id == R.id.share_more) {
            startShare(null, REQUEST_SHARE_MORE);
        }
    }

    private void startShare(final String packageName, final int requestCode) {
        // Only image strings that start with "http" are downloaded; this also matches "https". Any
        // other string is treated as a local file path.
        if (isImage() && builder.image != null && builder.image.startsWith("http")) {
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File file = ShareUtil.downloadImage(getContext(), builder.image);
                        // The intent has to be started on the UI thread, so the downloaded file is
                        // handed back by posting to the dialog's decor view.
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                startShare(packageName, requestCode, file);
                            }
                        });
                    } catch (IOException e) {
                        CrzyLog.d(TAG, "download failed " + e.getMessage());
                        // A failed download is reported the same way as a missing target: the
                        // negated request code with RESULT_CANCELED.
                        sdk.onActivityResult2ShareDialog(-requestCode, Activity.RESULT_CANCELED, null);
                    }
                }
            });
            downloadThread.start();
        } else {
            // Non-image content sends no stream at all.
            startShare(packageName, requestCode, isImage() ? new File(builder.image) : null);
        }
    }

    private void startShare(String packageName, int requestCode, File image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type comes straight from the builder. The subject and text extras are added
        // only when they are non-empty.
        intent.setType(builder.contentType);
        if (!TextUtils.isEmpty(builder.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, builder.title);
        }
        if (!TextUtils.isEmpty(builder.shareText)) {
            intent.putExtra(Intent.EXTRA_TEXT, builder.shareText);
        }
        if (image != null) {
            // The file is exposed through its FileProvider URI, and the receiving app is granted
            // read access to it.
            intent.putExtra(Intent.EXTRA_STREAM, ShareUtil.getShareUri(getContext(), image));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // A named package sends the intent straight to that app. Null wraps it in the system
        // chooser, which has no title.
        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        try {
            // Started from the builder's activity, so that activity receives the result and must
            // pass it on to onActivityResult.
            builder.activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CrzyLog.d(TAG, "no share target " + packageName);
            sdk.onActivityResult2ShareDialog(-requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * A share started from the sheet has come back: the sheet closes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes outside 100 to 102 belong to other callers and leave the sheet open.
        if (requestCode >= REQUEST_SHARE_LINE && requestCode <= REQUEST_SHARE_MORE) {
            dismiss();
        }
    }

    /**
     * The sheet asks for no permission itself, so there is nothing to resume here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Call before dropping the sheet: it interrupts a pending download thread and removes any
     * dismiss listener.
     */
    public void dispose() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        setOnDismissListener(null);
    }

    public static class Builder {
        private final Context context;
        private final Activity activity;
        private boolean backCancelable;
        private boolean cancelable;
        private String contentType;
        private String shareText;
        private String image;
        private String title;

        public Builder(Context context) {
            this.context = context;
            // A context that isn't an Activity falls back to the proxy's current activity, because
            // startActivityForResult needs an Activity.
            this.activity = context instanceof Activity ? (Activity) context : new TalroLixSDKInnerProxy().getActivity();
        }

        public Builder setBackCancelable(boolean backCancelable) {
            this.backCancelable = backCancelable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The callers pass false; the sheet offers the same targets, the system share among them,
         * either way.
         */
        public Builder setExtra(boolean extra) {
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareText(String shareText) {
            this.shareText = shareText;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The sheet keeps a reference to this builder, so setter calls made after build still take
         * effect if they happen before onCreate or a click reads the value.
         */
        public BottomShareDialogView build() {
            return new BottomShareDialogView(this);
        }
    }
}
