/*
 * Shows the play-video layout and can pass a video path on to VideoPlayerActivity.
 */
package com.landeren.ecl.chatting.randomchatapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Play_video extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
    }
    /**
     * Only the path string crosses over, under the "videoPath" extra, so VideoPlayerActivity must
     * read that same key.
     */
    private void playVideo(String videoPath) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("videoPath", videoPath);
        startActivity(intent);

}
}
