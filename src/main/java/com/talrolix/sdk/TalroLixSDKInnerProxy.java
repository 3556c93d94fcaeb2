/*
 * The public face of the package-private ITalroLixSDKInner, for SDK code outside this package;
 * each call goes to TalroLixSDKClient.getInstanceInternal().
 */
package com.talrolix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.talrolix.sdk.web.WebViewFragment;

import java.util.List;

/**
 * The inner instance is fetched once, when the proxy is built, and kept. Every method forwards its
 * arguments unchanged and returns the inner result as is. A null inner makes the first call throw
 * NullPointerException.
 */
public class TalroLixSDKInnerProxy {
    /**
     * Resolved at construction, not per call, so a proxy built before the client set up its
     * instance keeps what was returned then.
     */
    private final ITalroLixSDKInner inner = TalroLixSDKClient.getInstanceInternal();

    public Activity getActivity() {
        return inner.getActivity();
    }

    public boolean customService(boolean isUsingIM) {
        return inner.customService(isUsingIM);
    }

    public void setLanguage(String language) {
        inner.setLanguage(language);
    }

    public void showNormalMessage(String message) {
        inner.showNormalMessage(message);
    }

    public void refreshMenuButton() {
        inner.refreshMenuButton();
    }

    public WebViewFragment referralPage() {
        return inner.referralPage();
    }

    public void shareFacebookImg(List<String> imageUrls) {
        inner.shareFacebookImg(imageUrls);
    }

    public void shareFacebookContentLink(String contentUrl) {
        inner.shareFacebookContentLink(contentUrl);
    }

    public void shareWeb2WXTimeLine(String url, String title, String desc, Bitmap thumb) {
        inner.shareWeb2WXTimeLine(url, title, desc, thumb);
    }

    public void shareText2WXTimeLine(String text) {
        inner.shareText2WXTimeLine(text);
    }

    /**
     * Activity results for the SDK's share dialog come in through here and go on to the inner
     * client unchanged.
     */
    public void onActivityResult2ShareDialog(int requestCode, int resultCode, Intent data) {
        inner.onActivityResult2ShareDialog(requestCode, resultCode, data);
    }
}
