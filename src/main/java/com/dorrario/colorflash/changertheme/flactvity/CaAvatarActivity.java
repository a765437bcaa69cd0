/*
 * Screen that shows a two-column grid of bundled avatar images, each paired with a phone number,
 * and saves the one the user taps. A tap stores the image's resource id and the number under
 * separate keys in the preferences file that PrefsUtils also reads. A banner ad is loaded on
 * create unless the last impression was under five seconds earlier, judged by a timestamp saved
 * when an impression is logged. Analytics are told of each pause and resume.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.adapter.AvatarAdapter;
import com.dorrario.colorflash.changertheme.bean.AvatarItem;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CaAvatarActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    private AvatarAdapter adapter;

    private List<AvatarItem> avatarItems = new ArrayList<>();

    private ImageView finishButton;

    /**
     * Banner view, destroyed in onDestroy so it does not outlive the activity.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_avatar);
        //Banner展示方式
        final SharedPreferences prefs = getSharedPreferences("call_banner", MODE_PRIVATE);
        // Defaults to 0 when no impression has been logged, so the first visit always passes the
        // five-second check.
        Long time = prefs.getLong("im_time", 0);
        Long currentTime = System.currentTimeMillis();
        // Math.abs means a stored time later than now also counts. With a stored 10000, a current
        // time of 17000 gives 7000 and the ad loads, while 12000 gives 2000 and the banner is
        // skipped.
        Long elapsed = Math.abs(currentTime - time);
        if (elapsed >= 5 * 1000) {
            //show fb banner ad
            LinearLayout adContainer = findViewById(R.id.avatar_banner);
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            // Clears the container so this banner is the only view in it.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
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
                    // Stores the impression time. Any onCreate within five seconds of it skips the
                    // banner.
                    prefs.edit().putLong("im_time", System.currentTimeMillis()).commit();
                }
            });
            adView.loadAd();
        }
        // Ten fixed entries. Grid positions map one-to-one onto this list's indexes, and the click
        // handler relies on that.
        avatarItems.add(new AvatarItem(R.drawable.chnagname1,"001-555-555-0101"));
        avatarItems.add(new AvatarItem(R.drawable.chnagname2,"001-555-555-0102"));
        avatarItems.add(new AvatarItem(R.drawable.chnagname3,"001-555-555-0103"));
        avatarItems.add(new AvatarItem(R.drawable.chnagname4,"001-555-555-0104"));
        avatarItems.add(new AvatarItem(R.drawable.chnagname5,"001-555-555-0105"));
        avatarItems.add(new AvatarItem(R.drawable.chnagname6,"02-555-5555"));
        avatarItems.add(new AvatarItem(R.drawable.chnagname7,"09-555-5555"));
        avatarItems.add(new AvatarItem(R.drawable.chnagname8,"001-555-555-0108"));
        avatarItems.add(new AvatarItem(R.drawable.chnagname9,"004-555-555-0109"));
        avatarItems.add(new AvatarItem(R.drawable.chnagname10,"005-555-555-0110"));
        finishButton=findViewById(R.id.avatar_fin);
        recyclerView = findViewById(R.id.avatar_recycle);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this,2);
        recyclerView.setNestedScrollingEnabled(false);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        adapter = new AvatarAdapter(avatarItems, this);
        recyclerView.setAdapter(adapter);
        adapter.onItemClickListener = new AvatarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Uses the same file name as PrefsUtils, so PrefsUtils.getPrefInt with this key
                // returns the chosen resource id. If nothing has been picked, it falls back to the
                // first avatar.
                SharedPreferences.Editor editor = getSharedPreferences("ChangSharedCallUtils", MODE_PRIVATE).edit();
                editor.putInt("changpull_nameurl", avatarItems.get(position).avatarRes);
                editor.commit();
                // The phone number goes into the same file. Both writes use commit, so they finish
                // before the toast appears.
                PrefsUtils.putPrefString(CaAvatarActivity.this, "changpull_phone",avatarItems.get(position).phone);
                Toast.makeText(CaAvatarActivity.this,"success",Toast.LENGTH_SHORT).show();
            }
        };
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Added to each item's left and bottom only. Every cell is shifted right by 20 and rows
         * are 20 apart, with no gap on the right or top.
         */
        private int spacing = 20;//item间距
        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //左边和下边的间隙，单位像素
            outRect.left = spacing;
            outRect.bottom = spacing;
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the banner here releases the ad view when the screen closes.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
