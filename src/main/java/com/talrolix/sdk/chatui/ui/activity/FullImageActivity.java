/*
 * Shows a chat image full screen; the image comes as a sticky FullImageInfo on EventBus. A tap
 * closes it.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.enity.FullImageInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Needs a FullImageInfo posted as a sticky event before or while it starts; without one the image
 * view stays empty.
 */
public class FullImageActivity extends AppCompatActivity {
    private ImageView fullImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        fullImage = findViewById(R.id.full_image);
        fullImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0 for both animations makes the close instant, with no exit transition.
                overridePendingTransition(0, 0);
            }
        });
        // Registering delivers any pending sticky FullImageInfo to onEvent, so fullImage must
        // already be assigned at this point.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(FullImageInfo fullImageInfo) {
        // Removing the sticky event keeps a later FullImageActivity from showing the same image
        // again when it registers.
        EventBus.getDefault().removeStickyEvent(fullImageInfo);
        Glide.with(this).load(fullImageInfo.getImageUrl()).into(fullImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from keeping a reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
