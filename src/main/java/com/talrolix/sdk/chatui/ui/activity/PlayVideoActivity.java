/*
 * Plays the video of a chat row, given as the video_file_path extra.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrolix.sdk.chatui.R;

public class PlayVideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // The layout must contain a VideoView with id video_view.
        VideoView videoView = findViewById(R.id.video_view);
        // The MediaController gives the user play, pause and seek controls over the video.
        videoView.setMediaController(new MediaController(this));
        // If the extra is missing, the path is null and nothing plays.
        videoView.setVideoPath(getIntent().getStringExtra("video_file_path"));
        // Calling start before the video is prepared is fine, because VideoView begins playback
        // once it is ready.
        videoView.start();
    }
}
