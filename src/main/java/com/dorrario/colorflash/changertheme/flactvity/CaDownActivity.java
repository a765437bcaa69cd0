/*
 * Lists call-screen videos to pick from: a header with two looping bundled videos sits above a
 * grid of videos read from the database. Tapping any of them opens CaDownPlayActivity with a
 * "downvideourl" extra and a "videotype" marker. The marker tells the player whether the extra is
 * a raw resource id (int) or a path (String). A banner is added only if at least 5 seconds have
 * passed since the last banner impression time stored in the "call_banner" preferences, which both
 * activities share. An interstitial is loaded at creation, shown after a player launch when ready,
 * and reloaded once closed.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.adapter.VideoListAdapter;
import com.dorrario.colorflash.changertheme.bean.VideoItem;
import com.dorrario.colorflash.changertheme.chutils.ChangGrideView;
import com.dorrario.colorflash.changertheme.chutils.ChangVideoView;
import com.dorrario.colorflash.changertheme.chutils.ColorCircleView;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;
import com.dorrario.colorflash.changertheme.chutils.VideoDbHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CaDownActivity extends AppCompatActivity {
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private ChangVideoView firstVideo;
    private ChangVideoView secondVideo;
    private ColorCircleView firstCircle;
    private ColorCircleView secondCircle;
    private TextView firstText;
    private AdView bannerAd;
    private TextView secondText;
    private String phoneNumber;
    private int nameResId;
    private ImageView finishButton;
    private ImageView privacyButton;
    /**
     * Public so InterstitialListener can reload it after each close; both click handlers read it.
     */
    public InterstitialAd interstitialAd;

    /**
     * Sets up one header tile: circle image and number text, a looping raw video, and a click that
     * opens the player with the raw id as an int extra.
     */
    private void setupVideoItem(final ChangVideoView video, RelativeLayout layout, final int videoResId, final int circleResId, String phoneNumberText, ColorCircleView circle, TextView textView) {
        circle.setImageResource(circleResId);
        textView.setText(phoneNumberText);
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoResId));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer player) {
                // Looping restarts the media in place; the completion listener below also restarts
                // the view if completion is still reported.
                player.setLooping(true);
                player.start();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer player) {
                video.start();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(MediaPlayer player, int what, int extra) {
                // Returning true marks the error as handled, so the video view takes no further
                // default action; the tile stops playing and stays clickable.
                player.reset();
                stopVideo(video);
                return true;
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent downIntent = new Intent(CaDownActivity.this, CaDownPlayActivity.class);
                downIntent.putExtra("downvideourl", videoResId);
                // The literal "videotype" makes the player take its raw-resource branch and read
                // "downvideourl" with getIntExtra.
                downIntent.putExtra("videotype", "videotype");
                startActivity(downIntent);
                // The player is started first and the ad is shown on top only when already loaded;
                // otherwise the tap just opens the player.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Wraps stopPlayback so a failure while stopping is printed and ignored rather than thrown
     * from a listener or onDestroy.
     */
    private static void stopVideo(ChangVideoView video) {
        try {
            video.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ChangGrideView gridView;

    private VideoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_down);
        gridView = findViewById(R.id.cadown_grid);
        finishButton = findViewById(R.id.cadown_fin);
        privacyButton = findViewById(R.id.cadown_privy);

        // The fallback number is used until a number has been stored under "changpull_phone"; the
        // same keys are read by CaDownPlayActivity.
        phoneNumber = PrefsUtils.getPrefString(this, "changpull_phone", "001-555-010-0123");
        nameResId = PrefsUtils.getPrefInt(this, "changpull_nameurl");



        // "im_time" is written by DownBannerImpressionListener and PlayBannerImpressionListener
        // each time a banner logs an impression; 0 means none yet, so the first launch always
        // shows one.
        SharedPreferences prefs = getSharedPreferences("call_banner", Activity.MODE_PRIVATE);
        Long time=prefs.getLong("im_time",0);
        //add banner ad
        if(Math.abs(System.currentTimeMillis()-time)>=5000){

            LinearLayout bannerLayout= findViewById(R.id.cadown_banner);
            if(bannerAd!=null){
                bannerAd.destroy();
                bannerAd=null;
            }
            bannerAd = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            // Clears the container so it holds just this banner.
            bannerLayout.removeAllViews();
            bannerLayout.addView(bannerAd);
            bannerAd.setAdListener(new CaDownActivity.DownBannerImpressionListener(this, prefs));
            bannerAd.loadAd();
        }
        //ad end
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        interstitialAd.setAdListener(new CaDownActivity.InterstitialListener(this));
        AdRequest adRequest =new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);


        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent; the tile views are looked up and bound here, before the
        // header goes into the grid.
        View headerView = layoutInflater.inflate(R.layout.changdownhead_layout, null);
        firstLayout = headerView.findViewById(R.id.down_callvideoreal1);
        secondLayout = headerView.findViewById(R.id.down_callvideoreal2);
        firstVideo = headerView.findViewById(R.id.down_callvideo1);
        secondVideo = headerView.findViewById(R.id.down_callvideo2);
        firstCircle = headerView.findViewById(R.id.down_callcir1);
        secondCircle = headerView.findViewById(R.id.down_callcir2);
        firstText = headerView.findViewById(R.id.down_calltext1);
        secondText = headerView.findViewById(R.id.down_calltext2);

        // Both tiles share the same name image and number and differ only in their raw video.
        setupVideoItem(firstVideo, firstLayout, R.raw.changer3, nameResId, phoneNumber, firstCircle, firstText);
        setupVideoItem(secondVideo, secondLayout, R.raw.changer4, nameResId, phoneNumber, secondCircle, secondText);

        gridView.addHeaderView(headerView);
        // The list is final so the click handler indexes exactly the list the adapter was built
        // from.
        final List<VideoItem> videos = VideoDbHelper.queryVideos(VideoDbHelper.getDatabase(this, true));
        adapter = new VideoListAdapter(this, videos);
        gridView.setAdapter(adapter);
        adapter.onItemClickListener = new VideoListAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                Intent intent=new Intent(CaDownActivity.this, CaDownPlayActivity.class);
                // A String path with type "video" sends the player down its path branch, which
                // reads the extra with getStringExtra.
                intent.putExtra("downvideourl", videos.get(position).videoUrl);
                intent.putExtra("videotype", "video");
                startActivity(intent);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        };


        finishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/edit?usp=sharing";
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    // Opens the document in whichever app handles ACTION_VIEW for the link.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // The banner is destroyed and cleared before super.onDestroy; both header videos are
        // stopped after it.
        if(bannerAd!=null){
            bannerAd.destroy();
            bannerAd=null;
        }
        super.onDestroy();
        stopVideo(firstVideo);
        stopVideo(secondVideo);
    }


    /**
     * Reloads the interstitial each time it is closed, so a later tap can show a fresh one; the
     * other callbacks only pass through to the base class.
     */
    static final class InterstitialListener extends AdListener {
        final CaDownActivity activity;

        InterstitialListener(CaDownActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onAdClosed() {
            super.onAdClosed();
            activity.interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

        }

        @Override
        public final void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public final void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public final void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    /**
     * Its only work is recording the impression time that gates the banner; commit writes it at
     * once, so the next screen opened already sees it.
     */
    final static class DownBannerImpressionListener implements com.facebook.ads.AdListener {
        final CaDownActivity activity;
        final SharedPreferences preferences;

        DownBannerImpressionListener(CaDownActivity activity, SharedPreferences preferences) {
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

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume calls are paired so MobclickAgent can track the time this screen is in
        // the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
