/*
 * Shows a home screen of call-theme videos: a header with two looping bundled videos, a grid of
 * items parsed from a downloaded JSON list, a Facebook banner and an AdMob interstitial. onCreate
 * reads the saved phone number and avatar, builds the header cards, then either replays the cached
 * JSON through the handler or fetches it on a background thread that posts the result to the same
 * handler. The handler fills the shared items list and refreshes the adapter. Every tap starts
 * another activity for a result and shows the interstitial if one is loaded; onActivityResult uses
 * request code 3336 to refresh the avatar and number, and 3337 to possibly reload the banner.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.adapter.VideoAdapter;
import com.dorrario.colorflash.changertheme.chutils.ChangGrideView;
import com.dorrario.colorflash.changertheme.chutils.ChangVideoView;
import com.dorrario.colorflash.changertheme.chutils.ColorCircleView;
import com.dorrario.colorflash.changertheme.chutils.HttpDesUtils;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;
import com.dorrario.colorflash.changertheme.model.VideoItem;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaMainActivity extends AppCompatActivity {
    private LinearLayout homeLayout;
    private LinearLayout downLayout;
    private LinearLayout avatarLayout;
    private Intent launchIntent;
    private ChangGrideView gridView;
    private VideoAdapter adapter;
    private AdView adView;
    /**
     * Shared between the handler, which appends parsed entries, and the adapter, which displays
     * them; nothing in this class ever clears it.
     */
    List<VideoItem> items = new ArrayList<>();
    private RelativeLayout videoLayout1, videoLayout2;
    private ChangVideoView videoView1, videoView2;
    private ColorCircleView circleView1, circleView2;
    private TextView title1, title2;
    private String phoneNumber;
    private int avatarRes;
    /**
     * Set true by the banner's impression callback and reset on each new load; it gates the banner
     * reload in onActivityResult.
     */
    private boolean impressionLogged = false;
    public InterstitialAd interstitialAd;
    /**
     * Static, so it outlives a recreated activity within the same process and caps the
     * result-triggered banner reload at one per process.
     */
    static int adShowCount = 0;
    /**
     * Kept so onDestroy can stop the endlessly repeating animation.
     */
    private YoYo.YoYoString bounce;

    /**
     * Throttles reloads through "im_time" in the "call_banner" prefs, which is written at each
     * logged impression. Example: impression at t=10,000 ms and a call at t=14,000 gives absTime
     * 4,000 < 6,000, so the current banner stays. With no stored time, imTime is 0, the difference
     * is the whole epoch time, and the load goes ahead.
     */
    private void loadBanner() {
        final SharedPreferences banner = getSharedPreferences("call_banner", MODE_PRIVATE);
        Long imTime = banner.getLong("im_time", 0);
        long absTime = Math.abs(System.currentTimeMillis() - imTime);
        // Skip reloading while the last impression is less than 6 seconds old
        if (absTime < 6000) {
            return;
        }
        LinearLayout bannerLayout = findViewById(R.id.main_banner);
        // The previous AdView is destroyed before its replacement is made, so only one banner
        // stays live.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Clears the container so it holds only the new banner.
        bannerLayout.removeAllViews();
        bannerLayout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                impressionLogged = false;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                impressionLogged = true;
                // commit writes synchronously, so the next loadBanner call sees the new time.
                banner.edit().putLong("im_time", System.currentTimeMillis()).commit();
            }
        });
        adView.loadAd();
    }

    /**
     * Wires one header card: avatar image, title text, a looping raw video, and a click that opens
     * CaMainPlayActivity in raw-video mode. videoRawId serves both as the resource URI and as the
     * "videoraw" extra.
     */
    private void setupVideoCard(final ChangVideoView videoView, RelativeLayout videoLayout, final int videoRawId,
                                int circleRes, final String titleText, ColorCircleView circleView, TextView titleView) {
        circleView.setImageResource(circleRes);
        titleView.setText(titleText);
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoRawId));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the player repeating; the completion listener below restarts
                // playback as a second path.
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
                // Returning true marks the error as handled, so VideoView neither shows its error
                // dialog nor calls the completion listener, which would restart the broken video.
                mp.reset();
                stopVideo(videoView);
                return true;
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaMainActivity.this, CaMainPlayActivity.class);
                intent.putExtra("phototext", titleText);
                intent.putExtra("videoraw", videoRawId);
                intent.putExtra("videotype", "videotype");
                // Request code 3337 routes the return to the banner check in onActivityResult.
                startActivityForResult(intent, 3337);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Catches any exception from stopPlayback so onDestroy and the error listener can carry on
     * after a failure.
     */
    private static void stopVideo(ChangVideoView videoView) {
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3336) {
            // Uses the same default number as onCreate, so the title is unchanged if nothing was
            // saved.
            phoneNumber = PrefsUtils.getPrefString(this, "changpull_phone", "001-555-010-0199");
            avatarRes = PrefsUtils.getPrefInt(this, "changpull_nameurl");
            // Both header cards always show the same avatar and number.
            circleView1.setImageResource(avatarRes);
            circleView2.setImageResource(avatarRes);
            title1.setText(phoneNumber);
            title2.setText(phoneNumber);
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 3337) {
            // Reloads only if the banner logged an impression since its last load, and only on the
            // first such return in the process; loadBanner may still skip within its 6-second
            // window.
            if (impressionLogged) {
                if (adShowCount == 0) {
                    loadBanner();
                    adShowCount++;
                }
            }
        }
    }

    /**
     * Built with the Callback constructor and no Looper, so it binds to the thread that constructs
     * the activity, the main thread; messages from the fetch thread are therefore handled where
     * the adapter may be touched.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3333:
                    // A null or empty string, as from a failed fetch, skips both parsing and the
                    // adapter refresh.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            JSONArray dataJson = jsonObject.getJSONArray("data");
                            // The expected shape is {"data":[{"conf":[{"material":{...}}]}]}. Each
                            // material gives one VideoItem, and optString gives "" for a missing
                            // URL. A missing data, conf or material entry throws JSONException.
                            // Items added before a JSONException stay in the list.
                            for (int i = 0; i < dataJson.length(); i++) {
                                JSONObject dataEntry = dataJson.getJSONObject(i);
                                JSONArray confJson = dataEntry.getJSONArray("conf");
                                for (int j = 0; j < confJson.length(); j++) {
                                    JSONObject confEntry = confJson.getJSONObject(j);
                                    JSONObject materialJson = confEntry.getJSONObject("material");
                                    String small_image_url = materialJson.optString("small_image_url");
                                    String big_image_url = materialJson.optString("big_image_url");
                                    String video_url = materialJson.optString("video_url");
                                    items.add(new VideoItem(small_image_url, big_image_url, video_url));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Dropping the cached copy makes the next launch fetch it again.
                            PrefsUtils.putPrefString(CaMainActivity.this, "changpull_Jsondata", "");
                        }
                        // Refreshes even after a partial parse, so items added before a
                        // JSONException are shown.
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            // Returning false also passes the message to Handler.handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The number and avatar are read before setupVideoCard, which needs them for the header
        // titles and images.
        phoneNumber = PrefsUtils.getPrefString(this, "changpull_phone", "001-555-010-0199");
        avatarRes = PrefsUtils.getPrefInt(this, "changpull_nameurl");
        gridView = findViewById(R.id.camain_grid);
        homeLayout = findViewById(R.id.main_home_lin);
        downLayout = findViewById(R.id.main_down_lin);
        avatarLayout = findViewById(R.id.main_vatar_lin);

        loadBanner();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loads a new ad after each close, because a shown interstitial cannot be shown
                // again; until it loads, isLoaded is false and taps show nothing.
                interstitialAd.loadAd(new AdRequest.Builder().build());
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
        // First load; taps made before it finishes open their screen with no interstitial.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The header is inflated with no parent and added to the grid as a header view.
        View headView = LayoutInflater.from(this).inflate(R.layout.changhead_layout, null);
        videoLayout1 = headView.findViewById(R.id.changhand_callvideoreal1);
        videoLayout2 = headView.findViewById(R.id.changhand_callvideoreal2);
        videoView1 = headView.findViewById(R.id.changhand_callvideo1);
        videoView2 = headView.findViewById(R.id.changhand_callvideo2);
        circleView1 = headView.findViewById(R.id.changhand_callcir1);
        circleView2 = headView.findViewById(R.id.changhand_callcir2);
        title1 = headView.findViewById(R.id.changhand_calltext1);
        title2 = headView.findViewById(R.id.changhand_calltext2);
        setupVideoCard(videoView1, videoLayout1, R.raw.changer1, avatarRes, phoneNumber, circleView1, title1);
        setupVideoCard(videoView2, videoLayout2, R.raw.changer2, avatarRes, phoneNumber, circleView2, title2);
        gridView.addHeaderView(headView);

        // Fetch the video list on first launch when online, or whenever no cached copy exists
        boolean requestJson = false;
        // The first-launch flag is cleared before the network check. Example: offline on first
        // launch gives requestJson false; on the next launch the cache is empty, so requestJson
        // becomes true and the fetch happens then.
        if (PrefsUtils.getPrefBoolean(this, "changpull_isFirst", true)) {
            PrefsUtils.putPrefBoolean(this, "changpull_isFirst", false);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            requestJson = networkInfo != null && networkInfo.isConnected();
        } else {
            String jsondata = PrefsUtils.getPrefString(this, "changpull_Jsondata", "");
            if (!TextUtils.isEmpty(jsondata)) {
                // The cached string takes the same handler path as a fresh download. sendMessage
                // only queues it, so it runs after onCreate returns, when the adapter has been
                // assigned.
                Message message = new Message();
                message.what = 3333;
                message.obj = jsondata;
                handler.sendMessage(message);
            } else {
                requestJson = true;
            }
        }
        if (requestJson) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The request URL is stored encrypted and decrypted with HttpDesUtils using
                    // the given key and IV before the GET.
                    byte[] decryptBytes = HttpDesUtils.decrypt(("zKwWFHLGIwmRc2nV5Vv2EN0SoMSNhLhcTgm7q1RZLXbzQFQiL2tiJzELa3A6kz4L" +
                            "01ftNjklT2C2vysRxdMOCtgr4VYbmVeZIJ0ScbZ/luLQgiozYX9bZzTt3MxSqFEwec4b+aCxRbrcIZRdTASZwf==").getBytes(), "YOUR_DES_KEY", "YOUR_DES_IV");
                    String jsonString = HttpDesUtils.httpGet(new String(decryptBytes));
                    // An empty response is not cached, so the next launch still finds no cached
                    // copy and fetches again.
                    if (!TextUtils.isEmpty(jsonString)) {
                        PrefsUtils.putPrefString(CaMainActivity.this, "changpull_Jsondata", jsonString);
                    }
                    // The message is sent even for an empty result; the handler ignores it then.
                    Message message = new Message();
                    message.what = 3333;
                    message.obj = jsonString;
                    handler.sendMessage(message);
                }
            }.start();
        }
        // Although the thread is already running, its message is handled on the main looper, which
        // stays busy until onCreate returns, so adapter is set before notifyDataSetChanged is
        // called.
        adapter = new VideoAdapter(this, items);
        gridView.setAdapter(adapter);
        adapter.onItemClickListener = new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                Intent intent = new Intent(CaMainActivity.this, CaMainPlayActivity.class);
                // itemPosition is used directly as an index into items.
                intent.putExtra("videourl", items.get(itemPosition).videoUrl);
                intent.putExtra("photourl", items.get(itemPosition).smallImageUrl);
                // "videourl" mode passes network URLs, where header cards pass a raw resource id
                // in "videotype" mode.
                intent.putExtra("videotype", "videourl");
                startActivityForResult(intent, 3337);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        };
        // Bounces the view without end, 1000 ms per cycle.
        bounce = YoYo.with(Techniques.Bounce).duration(1000).repeat(YoYo.INFINITE).playOn(findViewById(R.id.main_down_view));
        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launchIntent is a shared field overwritten by each of the three navigation
                // clicks.
                launchIntent = new Intent(CaMainActivity.this, CaDownActivity.class);
                startActivityForResult(launchIntent, 3337);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(CaMainActivity.this, CaAvatarActivity.class);
                // Request code 3336 makes the return refresh the avatar and number on both header
                // cards.
                startActivityForResult(launchIntent, 3336);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        findViewById(R.id.main_select_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same CaDownActivity with the same request code as downLayout.
                launchIntent = new Intent(CaMainActivity.this, CaDownActivity.class);
                startActivityForResult(launchIntent, 3337);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity goes away.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
        // The infinite bounce and both header videos are stopped so they do not keep running for a
        // destroyed activity.
        bounce.stop();
        stopVideo(videoView1);
        stopVideo(videoView2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking needs onPause and onResume called as a pair.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
