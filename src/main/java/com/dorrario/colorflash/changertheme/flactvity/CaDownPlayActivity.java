/*
 * Plays one chosen video behind a mock incoming-call screen that shows the stored name image and
 * number, with a swinging answer icon. Two video views share the layout: imageVideo plays a raw
 * resource by int id when "videotype" equals "videotype", and payVideo plays a path string in
 * every other case; the other view is hidden. The banner follows the same 5-second gate on the
 * shared "call_banner" impression time as CaDownActivity. onPause pauses both views and onResume
 * restarts them, and in the path case onResume also rebuilds payVideo's source and listeners.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.chutils.ChangVideoView;
import com.dorrario.colorflash.changertheme.chutils.ColorCircleView;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.umeng.analytics.MobclickAgent;

public class CaDownPlayActivity extends AppCompatActivity {
    /**
     * Plays the String path passed in "downvideourl"; hidden when a raw resource is played.
     */
    private ChangVideoView payVideo;
    private ColorCircleView nameCircle;
    private TextView titleText;
    private AdView bannerAd;
    private ImageView answerIcon;
    private RelativeLayout downloadLayout;
    private String phoneNumber;
    private int nameResId;
    private boolean restartOnResume = false;
    /**
     * Handle to the endless swing on the answer icon, kept so onDestroy can stop it.
     */
    private YoYo.YoYoString swing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_down_play);
        // imageVideo is declared further down as a package-private field so the static listener
        // classes can reach it through the activity.
        imageVideo = findViewById(R.id.downplay_payimg);
        payVideo = findViewById(R.id.downplay_payview);
        nameCircle = findViewById(R.id.downplay_nameview);
        titleText = findViewById(R.id.downplay_textview);
        answerIcon = findViewById(R.id.downplay_jieting);
        downloadLayout = findViewById(R.id.downplay_dowanload_real);
        SharedPreferences prefs = getSharedPreferences("call_banner", Activity.MODE_PRIVATE);
        Long time=prefs.getLong("im_time",0);
        //add banner ad
        if(Math.abs(System.currentTimeMillis()-time)>=5000){
            LinearLayout bannerLayout= findViewById(R.id.downplay_banner);
            if(bannerAd!=null){
                bannerAd.destroy();
                bannerAd=null;
            }
            bannerAd = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            bannerLayout.removeAllViews();
            bannerLayout.addView(bannerAd);
            bannerAd.setAdListener(new PlayBannerImpressionListener(this, prefs));
            bannerAd.loadAd();
        }
        //ad end
        String videoType = this.getIntent().getStringExtra("videotype");
        // Putting the constant first makes a missing extra (null) fall to the path branch instead
        // of throwing.
        if ("videotype".equals(videoType)) {
            payVideo.setVisibility(View.GONE);
            imageVideo.setVisibility(View.VISIBLE);
            // getIntExtra returns the changer3 default when the extra is absent or was stored as a
            // String.
            imageVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + getIntent().getIntExtra("downvideourl",
                    R.raw.changer3)));
            // The named listener classes repeat the anonymous ones in setupVideoPlayback but reach
            // imageVideo through the activity reference.
            imageVideo.setOnPreparedListener(new PlayPreparedListener(this));
            imageVideo.setOnCompletionListener(new PlayCompletionListener(this));
            imageVideo.setOnErrorListener(new PlayErrorListener(this));
        } else {
            payVideo.setVisibility(View.VISIBLE);
            imageVideo.setVisibility(View.GONE);
            // Set only in the path branch, so onResume rebuilds payVideo but only restarts
            // imageVideo. onResume follows onCreate, so the path is set up a second time on first
            // start.
            restartOnResume = true;
            setupVideoPlayback();
        }

        phoneNumber = PrefsUtils.getPrefString(this, "changpull_phone", "001-555-010-0123");
        nameResId = PrefsUtils.getPrefInt(this, "changpull_nameurl");

        // The stored values are read here, after the video is set up.
        nameCircle.setImageResource(nameResId);
        titleText.setText(phoneNumber);
        // Swings endlessly, 1000 ms per cycle, until onDestroy stops it.
        swing = YoYo.with(Techniques.Swing).duration(1000).repeat(YoYo.INFINITE).playOn(answerIcon);
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The download tap only shows a toast.
                Toast.makeText(CaDownPlayActivity.this,"success",Toast.LENGTH_SHORT).show();
            }
        });

    }

    ChangVideoView imageVideo;

    @Override
    public void onDestroy() {
        if(bannerAd!=null){
            bannerAd.destroy();
            bannerAd=null;
        }
        // swing is always assigned in onCreate, so it is non-null here.
        swing.stop();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Each video pauses with the screen; the hidden one has nothing playing.
        if (payVideo.canPause()) {
            payVideo.pause();
        }
        if (imageVideo.canPause()) {
            imageVideo.pause();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // payVideo is resumed and imageVideo started only when not already playing, so a running
        // video is not restarted.
        if (!payVideo.isPlaying()) {
            payVideo.resume();
        }
        if (!imageVideo.isPlaying()) {
            imageVideo.start();
        }
        MobclickAgent.onResume(this);
        // Reapplies the path and listeners on every resume in the path case, re-reading
        // "downvideourl" from the launching intent.
        if (restartOnResume) {
            setupVideoPlayback();
        }
    }

    final static class PlayBannerImpressionListener implements com.facebook.ads.AdListener {
        final CaDownPlayActivity activity;
        final SharedPreferences preferences;

        PlayBannerImpressionListener(CaDownPlayActivity activity, SharedPreferences preferences) {
            this.activity = activity;
            this.preferences = preferences;
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            preferences.edit().putLong("im_time", System.currentTimeMillis()).commit();
        }

        @Override
        public final void onAdLoaded(Ad ad) {
        }

        @Override
        public final void onError(Ad ad, com.facebook.ads.AdError adError) {
        }

        @Override
        public final void onAdClicked(Ad ad) {
        }

    }
    /**
     * Configures payVideo from the String "downvideourl" extra; the null check returns early if
     * the view was never found.
     */
    private void setupVideoPlayback() {
        if (payVideo == null) {
            return;
        }
        String data = this.getIntent().getStringExtra("downvideourl");
        payVideo.setVideoPath(data);
        payVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer player) {
                // Looping on prepare plus the completion restart keep the video repeating.
                player.setLooping(true);
                player.start();
            }
        });
        payVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer player) {
                // Restarts through the view rather than the player, so the view's own playback
                // state is updated.
                payVideo.start();
            }
        });
        payVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(MediaPlayer player, int what, int extra) {
                // Resets the player, stops the view, and returns true so the error counts as
                // handled.
                player.reset();
                try {
                    payVideo.stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Starts the raw-resource video looping as soon as it is prepared.
     */
    final static class PlayPreparedListener implements MediaPlayer.OnPreparedListener {
        final CaDownPlayActivity activity;

        PlayPreparedListener(CaDownPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPrepared(MediaPlayer mediaplayer) {
            mediaplayer.setLooping(true);
            mediaplayer.start();
        }
    }
    final static class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
        final CaDownPlayActivity activity;

        PlayCompletionListener(CaDownPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCompletion(MediaPlayer mediaplayer) {
            // Restarts imageVideo through the activity when completion is reported.
            activity.imageVideo.start();
        }
    }

    final static class PlayErrorListener implements MediaPlayer.OnErrorListener {
        final CaDownPlayActivity activity;

        PlayErrorListener(CaDownPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
            // Same handling as payVideo's error listener, applied to imageVideo.
            mediaplayer.reset();
            try {
                activity.imageVideo.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

}
