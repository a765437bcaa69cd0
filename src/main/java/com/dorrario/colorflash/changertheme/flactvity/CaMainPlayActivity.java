/*
 * Shows an incoming-call style preview: a looping flash video or a still photo, a stored avatar
 * and phone number, a swinging answer icon and one action button. The video comes from a bundled
 * raw resource when the "videotype" extra equals "videotype". Otherwise it comes from the
 * "videourl" extra, and the text after the URL's last slash names the file and also serves as a
 * preference key marking a finished download. The Download button checks storage permission and
 * calls startDownload, which points the shared DownloadManager listener at this screen; its
 * onFinish calls playVideo. Ads, the avatar screen and analytics hooks sit around this flow.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.chutils.ChangVideoView;
import com.dorrario.colorflash.changertheme.chutils.ColorCircleView;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;
import com.dorrario.colorflash.changertheme.chutils.DownloadManager;
import com.dorrario.colorflash.changertheme.chutils.DownloadCallback;
import com.dorrario.colorflash.changertheme.chutils.VideoDbHelper;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CaMainPlayActivity extends AppCompatActivity {
    private String videoUrl;/*用来接收传入的url*/
    private String fileName;/*视频的名字*/
    /**
     * Read from the boolean preference keyed by fileName; stays false when no URL was passed, so
     * the photo path is taken.
     */
    private boolean fileExists;
    /**
     * Joined to fileName with no separator added, both for playback and for the database row.
     */
    private String flashDirectory;
    /**
     * The only permission checked before a download; it is requested with code 301.
     */
    private static final String[] storagePermissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    Intent avatarIntent;
    private ColorCircleView avatarView;
    private TextView phoneText;
    private String phoneNumber;
    /**
     * A drawable resource id read from preferences and passed straight to setImageResource.
     */
    private int avatarImageRes;
    private ImageView photoView;
    private RelativeLayout downloadButton;
    private ImageView answerIcon;
    /**
     * Kept so onDestroy can stop the animation, which repeats without end.
     */
    private YoYo.YoYoString swing;
    private TextView actionText;/*显示文字*/
    private ProgressBar downloadProgress;
    private RelativeLayout downloadLayout;
    private TextView downloadText;
    ChangVideoView videoView;
    private AdView bannerAd;
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_main_play);
        videoView = findViewById(R.id.mainplay_payview);
        photoView = findViewById(R.id.mainplay_imgview);
        avatarView =findViewById(R.id.mainplay_nameview);
        phoneText = findViewById(R.id.mainplay_textview);
        actionText = findViewById(R.id.mainplay_dowanload_text);
        downloadButton = findViewById(R.id.mainplay_dowanload_real);
        downloadProgress = findViewById(R.id.fldown_dowanload_progress);
        downloadLayout = findViewById(R.id.fldown_dowanload);
        downloadText = findViewById(R.id.fldown_dowanload_text);
        answerIcon = findViewById(R.id.mainplay_jieting);

        // The avatar and number are read here and again in onActivityResult, so edits made on the
        // avatar screen show up on return.
        phoneNumber = PrefsUtils.getPrefString(this, "changpull_phone", "001-555-010-0123");
        avatarImageRes = PrefsUtils.getPrefInt(this, "changpull_nameurl");

        avatarView.setImageResource(avatarImageRes);
        phoneText.setText(phoneNumber);


        Animation scaleAnimation = AnimationUtils.loadAnimation(this ,R.anim.lovescale);
        View scaleAnimationView = findViewById(R.id.video_nameclick);
        scaleAnimationView.setAnimation(scaleAnimation);
        scaleAnimation.start();



        avatarView.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              avatarIntent = new Intent(CaMainPlayActivity.this, CaAvatarActivity.class);
                                              // Request code 3336 is what onActivityResult
                                              // matches. The interstitial is shown only if a load
                                              // has already completed; otherwise the tap just
                                              // opens the avatar screen.
                                              startActivityForResult(avatarIntent,3336);

                                              if (interstitialAd!=null&&interstitialAd.isLoaded()){
                                                  interstitialAd.show();
                                              }

                                          }
                                      });


        //展示广告（横幅）
        final SharedPreferences sharedPreferences = getSharedPreferences("call_banner",MODE_PRIVATE);
        // Limits banner loads by the last recorded impression: an impression at time t followed by
        // a reopen 3000 ms later skips the banner, while 5000 ms or more loads it. Math.abs also
        // lets the load through when the clock has moved back by 5 s or more.
        Long im_time=sharedPreferences.getLong("im_time",0);
        if (Math.abs(System.currentTimeMillis()-im_time)>=5*1000){
            LinearLayout adContainer = findViewById(R.id.mainplay_banner);
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
            bannerAd = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer.removeAllViews();
            adContainer.addView(bannerAd);
            bannerAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }
                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // The timestamp is written only on an impression, so failed or unshown loads
                    // do not delay the next attempt.
                    sharedPreferences.edit().putLong("im_time",System.currentTimeMillis()).commit();
                }
            });
            bannerAd.loadAd();
        }
        //展示插屏广告
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                // Requests a new ad after each close, so a later avatar tap can show one again.
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // First load. Until it finishes, isLoaded is false and the avatar tap shows nothing.
        interstitialAd.loadAd(adRequest);

        // Bundled-video path: the label is set to "Apply it" at once, so the button only toasts
        // and no download or permission check happens.
        if ("videotype".equals(getIntent().getStringExtra("videotype"))){
            actionText.setText("Apply it");
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + getIntent().getIntExtra("videoraw", R.raw.changer1)));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    mp.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarts playback if a completion still arrives, in addition to setLooping
                    // in the prepared callback.
                    videoView.start();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    stopVideo();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
        }else {
            videoUrl = getIntent().getStringExtra("videourl");/*获取传过来的值*/
            if (!TextUtils.isEmpty(videoUrl)) {
                StringBuffer stringBuffer = new StringBuffer(videoUrl);
                // Deletes everything up to and including the last slash: "a/b/clip.mp4" leaves
                // "clip.mp4". With no slash, lastIndexOf gives -1, delete(0, 0) removes nothing,
                // and the whole URL becomes the name.
                stringBuffer.delete(0, stringBuffer.lastIndexOf("/") + 1);
                fileName = stringBuffer.toString();/*取视频的名字*/
                flashDirectory = DownloadManager.getDirectory("fullflash");
                // True only after playVideo has stored it for this name, so a file downloaded
                // under the same name from another URL also counts.
                fileExists = PrefsUtils.getPrefBoolean(CaMainPlayActivity.this, fileName, false);
            }
            if (!TextUtils.isEmpty(videoUrl) && fileExists) {/*文件是否存在*/
                playVideo(flashDirectory, fileName);
            } else {
                actionText.setText("Download");
                videoView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                loadPhoto();
            }
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label text acts as the screen's state: "Apply it" means a video is
                // available, and any other text means it still has to be downloaded.
                if ("Apply it".equals(actionText.getText().toString())) {/*文字为 Apply it 的时候*/
                        Toast.makeText(CaMainPlayActivity.this,"success",Toast.LENGTH_SHORT).show();/*toast 提示信息*/
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {/*手机system 版本是否6.0以上*/
                            if (!hasPermissions(storagePermissions, CaMainPlayActivity.this)) {/*是权限 是否弹出权限申请*/
                                // Returns here; once the user grants access,
                                // onRequestPermissionsResult starts the download.
                                ActivityCompat.requestPermissions(CaMainPlayActivity.this, storagePermissions, 301);
                                return;
                            }
                        }
                        startDownload();/*开始下载*/
                    }
                }
        });

        swing = YoYo.with(Techniques.Swing)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .playOn(answerIcon);
    }
    /*video 播放*/
    private void playVideo(String flashDirectory, String fileName) {/*播放文件 传入路径 和 名字*/
        // Hides the progress layout that startDownload showed and brings the button back with the
        // "Apply it" label.
        downloadLayout.setVisibility(View.GONE);/*布局 gone */
        downloadButton.setVisibility(View.VISIBLE);
        actionText.setText("Apply it");/* Apply it 文字 */
        // Marks the file as present so later opens skip the download. It also writes a database
        // row on every call, including each open of an already downloaded file.
        PrefsUtils.putPrefBoolean(this, fileName, true);/* 存入信息*/
        VideoDbHelper.insertVideo(VideoDbHelper.getDatabase(this, false), fileName, flashDirectory + fileName, getIntent().getStringExtra("photourl"));
        videoView.setVideoPath(flashDirectory + fileName);
        videoView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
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
                return true;
            }
        });
    }
    /**
     * Collects each permission not yet granted and returns true when none remain. Below Android M
     * nothing is checked, so the result is true, and an empty array also gives true.
     */
    public static boolean hasPermissions(String[] permissions, Activity context) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String item : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, item)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(item);
                }
            }
        }
        return permissionsToRequest.size() <= 0;
    }
    private void loadPhoto() {
        // Loads the "photourl" extra into the preview image, cropped to fill it.
        Glide.with(this).load(getIntent().getStringExtra("photourl")).centerCrop().into(photoView);

    }
    /*开始下载*/
    private void startDownload() {
        downloadLayout.setVisibility(View.VISIBLE);/*下载进度条显示 */
        downloadButton.setVisibility(View.GONE);/*下载按钮 消失 */

        // Assigns the listener on the shared DownloadManager instance, replacing whatever listener
        // was there before, so only the most recent screen gets the callbacks.
        DownloadManager.getInstance().listener = new DownloadManager.DownloadListener() {
            @Override
            public void onStart() {
                downloadProgress.setProgress(0);
                downloadText.setText("Loading...0%");
            }


            @Override
            public void onProgress(float progress) {
                // Progress arrives as a fraction: 0.375 becomes bar value 37 and the text
                // "Loading...37%".
                downloadProgress.setProgress((int) (progress * 100));
                downloadText.setText("Loading..." + ((int) (100 * progress)) + "%");
            }

            @Override
            public void onFinish() {
                // Switches to playback of the saved file, which also records it in preferences and
                // the database.
                playVideo(flashDirectory, fileName);
                downloadText.setText("Apply it");
            }
        };

        /*发起下载请求, 以本页面为标记*/
        ((GetRequest) OkGo.get(videoUrl).tag(this)).execute(new DownloadCallback(DownloadManager.getInstance(), flashDirectory, fileName));

    }

    /*停止播放*/
    final void stopVideo() {
        try {
            // Failures are only printed, so teardown and error handling go on even if the video
            // view is in a bad state.
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //头像页面返回回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads from preferences for this request code whatever the resultCode, so cancelling
        // the avatar screen simply shows the unchanged values.
        if (requestCode==3336){
            phoneNumber = PrefsUtils.getPrefString(this, "changpull_phone", "001-555-010-0123");
            avatarImageRes = PrefsUtils.getPrefInt(this, "changpull_nameurl");
            avatarView.setImageResource(avatarImageRes);
            phoneText.setText(phoneNumber);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when the view reports that it can, and onResume resumes it when it is not
        // playing.
        if (videoView.canPause()) {
            videoView.pause();
        }
        MobclickAgent.onPause(this);
    }
    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        super.onDestroy();
        // Stops the infinite swing started in onCreate.
        swing.stop();
        stopVideo();
        /*取消所有排队中和进行中的请求*/
        OkGo client = OkGo.getInstance();
        // Cancels every queued and running call on the shared OkGo client, not only this screen's
        // tagged download, so an unfinished download is dropped when the screen closes.
        for (Call call : client.getOkHttpClient().dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : client.getOkHttpClient().dispatcher().runningCalls()) {
            call.cancel();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when playback is not already running.
        if (!videoView.isPlaying()) {
            videoView.resume();
        }
        MobclickAgent.onResume(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denied permission, or a dismissed dialog with empty results, is enough to skip the
        // download, leaving the button visible for another try.
        if (grantResults.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }

        }
        /*准许直接下载*/
        startDownload();
    }
}
