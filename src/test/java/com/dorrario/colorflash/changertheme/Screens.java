package com.dorrario.colorflash.changertheme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;
import com.dorrario.colorflash.changertheme.chutils.VideoDbHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the app the way Android would: the launcher's intent, then each intent a screen starts. */
public final class Screens {

    private Screens() {
    }

    /** The app keeps its database helper in a static; each test gets the database of its own app. */
    public static void reset() throws Exception {
        Field instance = VideoDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static ActivityController<? extends Activity> splash() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return controller(main);
    }

    /** Starts the launcher activity, lets the splash's 1.5 s pass and opens the screen it starts. */
    public static Activity launch() throws Exception {
        Activity splash = splash().get();
        idle(1500);
        return next(splash);
    }

    /** Opens the screen named by the intent, as the system does: created, started, resumed, shown. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(0);
        return controller;
    }

    /** Opens the screen that the given one started last, or null when it started none. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : controller(intent).get();
    }

    public static Activity tap(Activity from, View view) throws Exception {
        view.performClick();
        return next(from);
    }

    /** Taps the view that opens the picker, picks the picture at the position and comes back. */
    public static void pick(Activity from, View view, int position) throws Exception {
        view.performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity picker = controller(started.intent).get();
        ((RecyclerView) picker.findViewById(R.id.avatar_recycle)).findViewHolderForAdapterPosition(position).itemView.performClick();
        picker.finish();
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs main-thread work until the condition holds, for work that other threads post. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A catalogue as the server sends it: one material per video URL, spread over two entries. */
    public static String catalogue(String... videoUrls) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < videoUrls.length; i++) {
            if (i < 2) {
                data.put(new JSONObject().put("conf", new JSONArray()));
            }
            JSONObject material = new JSONObject().put("small_image_url", videoUrls[i] + ".s.png")
                    .put("big_image_url", videoUrls[i] + ".b.png").put("video_url", videoUrls[i]);
            data.getJSONObject(data.length() - 1).getJSONArray("conf").put(new JSONObject().put("material", material));
        }
        return new JSONObject().put("data", data).toString();
    }

    /** Caches a catalogue as an earlier launch would have. */
    public static void cacheCatalogue(String... videoUrls) throws Exception {
        PrefsUtils.putPrefBoolean(RuntimeEnvironment.getApplication(), "changpull_isFirst", false);
        PrefsUtils.putPrefString(RuntimeEnvironment.getApplication(), "changpull_Jsondata", catalogue(videoUrls));
    }

    /** A player with a known clip loaded, as a VideoView hands it to its prepared listener. */
    public static MediaPlayer preparedPlayer() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip");
        player.prepare();
        return player;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static int picture(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static int picture(Activity screen, int id) {
        return picture(screen.getWindow().getDecorView(), id);
    }

    /** What Glide was asked to load into the view. */
    public static Object glideModel(View view) throws Exception {
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** A server on 127.0.0.1 that answers every path with the body; a gate holds back .mp4 answers. */
    public static HttpServer serve(byte[] body, List<String> hits, CountDownLatch gate) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            try {
                gate.await(hits.get(hits.size() - 1).endsWith(".mp4") ? 5 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
