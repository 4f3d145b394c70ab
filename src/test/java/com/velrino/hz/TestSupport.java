package com.velrino.hz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.utils.AESOperator;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the seeded merchants, waiting for the backend replacement, and screen reading. */
public final class TestSupport {

    public static final String OPEN_PHONE = "13800138000";
    public static final String OPEN_TOKEN = "seed-token-13800138000";
    public static final String REVIEW_TOKEN = "seed-token-13900139000";

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a session as a login does: token, userId and storeStatus. */
    public static void loggedIn(String token, int userId, int storeStatus) {
        SPUtils.put(app(), "token", token);
        SPUtils.put(app(), "userId", userId);
        SPUtils.put(app(), "storeStatus", storeStatus);
    }

    /** Runs the main looper (answers arrive there from OkHttp's threads) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in 15 s");
    }

    /** Lets pending answers and timers run for a while, for checks that something did not happen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another one, and starts that one the way Android would. */
    public static Activity next(final Activity from) {
        Intent started = nextStarted(from);
        try {
            Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return start(cls, started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String nextStartedClass(final Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    /** Waits for the activity to start another one, and hands back its intent. */
    public static Intent nextStarted(final Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Every visible text of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static List<String> log() {
        try {
            return Files.readAllLines(Paths.get("target/server/backend.log"), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last code the SMS gateway stand-in printed for that phone. */
    public static String smsCode(String phone) {
        Pattern pattern = Pattern.compile("\\[sms\\] phone=" + Pattern.quote(phone) + " code=(\\d+)");
        String code = null;
        for (String line : log()) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** How many lines of the backend's console hold the text (each request prints "[req] path code=n msg=..."). */
    public static int logCount(String text) {
        int count = 0;
        for (String line : log()) {
            if (line.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /** Asks the backend replacement directly, as the app does, to read back its state. */
    public static JSONObject call(String path, JSONObject body) {
        try {
            Request request = new Request.Builder().url("https://api.merchant.example" + path)
                    .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"),
                            AESOperator.getInstance().encrypt(body.toJSONString()))).build();
            Response response = new OkHttpClient().newCall(request).execute();
            return JSONObject.parseObject(AESOperator.getInstance().decrypt(response.body().string()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From now on the app's requests to the path fail as on a lost network (json null) or get that answer, encrypted as
     * the backend does; other paths still reach the backend. {@link #backendAgain} ends it.
     */
    public static void answer(final String path, final String json) {
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            if (!chain.request().url().encodedPath().equals(path)) {
                return chain.proceed(chain.request());
            }
            if (json == null) {
                throw new IOException("network lost");
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), AESOperator.getInstance().encrypt(json))).build();
        }).build());
    }

    public static void backendAgain() {
        OkHttpUtils.initClient(new OkHttpClient());
    }

    /** Logs the phone in through the backend (an unknown one registers, store status 0): login data id, token, storeStatus. */
    public static JSONObject session(String phone) {
        JSONObject sms = new JSONObject();
        sms.put("phone", phone);
        call("/common/sendSms", sms);
        JSONObject login = new JSONObject();
        login.put("loginName", phone);
        login.put("code", smsCode(phone));
        return call("/merchant/login", login).getJSONArray("data").getJSONObject(0);
    }
}
