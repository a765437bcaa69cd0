/*
 * Splash screen that loops a bundled welcome video under a translucent status bar, then after 1500
 * ms opens CaMainActivity and finishes itself. The delayed start goes through a field Handler, and
 * onDestroy clears every pending message on it. This means a splash closed before the delay ends
 * does not launch the main screen.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.chutils.ChangVideoView;
import com.umeng.analytics.MobclickAgent;

public class ChanSplahActivity extends AppCompatActivity {
    ChangVideoView videoView;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is applied only on API 19 and above, before the layout is
        // set.
        if(Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_chan_splah);
        videoView = findViewById(R.id.chwel_video);
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.changwelcome));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping makes the clip repeat for as long as the splash stays open.
                mp.setLooping(true);
                mp.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                stopVideo();
                // Returns true so the error counts as handled and the completion listener is not
                // called.
                return true;
            }
        });

        // Runs once after 1.5 s; finish removes the splash from the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ChanSplahActivity.this,CaMainActivity.class));
                finish();
            }
        },1500);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes all callbacks and messages, including the pending launch.
        handler.removeCallbacksAndMessages(null);
        stopVideo();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    /*停止播放*/
    final void stopVideo() {
        try {
            // Exceptions are printed and swallowed so onDestroy and error handling always finish.
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
