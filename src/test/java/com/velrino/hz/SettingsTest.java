/*
 * Exercises SettingActivity: the shop header it fills from the store detail, its list rows, the
 * about page, the shop row's routing by store status, the feedback form and logout. openSettings
 * logs in and waits until the shop name leaves its placeholder, so every later assertion sees the
 * applied store detail. det calls /api/store/det directly with a token, either to compare the
 * screen with the store record or to see whether the backend still accepts that token. The @After
 * method calls backendAgain once each test ends.
 */
package com.velrino.hz;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.base.AliCloudPushApplication;
import com.hz.pickerPhoto.FeedbackActivity;
import com.hz.velrino.PayMethodActivity;
import com.hz.velrino.ShopSetActivity;
import com.hz.velrino.VerificationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (SettingActivity) and its feedback form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void reachTheBackend() {
        backendAgain();
    }

    /**
     * Posts only the token, and returns the whole reply so callers can read either its code or its
     * data array.
     */
    private static JSONObject det(String token) {
        JSONObject body = new JSONObject();
        body.put("token", token);
        return call("/api/store/det", body);
    }

    private static SettingActivity openSettings(String token, int id, int status) {
        loggedIn(token, id, status);
        final SettingActivity setting = start(SettingActivity.class);
        // The placeholder stays until the detail reply is applied, so a changed shop name marks
        // the screen as loaded.
        waitUntil(() -> !"店铺信息".equals(((TextView) setting.findViewById(R.id.tv_shopName)).getText().toString()));
        return setting;
    }

    @Test
    public void theHeaderTheVersionRowAboutAndTheShopRow() {
        SettingActivity setting = openSettings(OPEN_TOKEN, 1, 30);
        // The store record is the first element of the reply's "data" array.
        JSONObject store = det(OPEN_TOKEN).getJSONArray("data").getJSONObject(0);
        assertEquals(store.getString("name"), ((TextView) setting.findViewById(R.id.tv_shopName)).getText().toString());
        assertEquals("电话：" + store.getString("phone"), ((TextView) setting.findViewById(R.id.tv_shop_phone)).getText().toString());
        assertEquals("地址：" + store.getString("address"), ((TextView) setting.findViewById(R.id.tv_shop_address)).getText().toString());
        ListView rows = (ListView) setting.findViewById(R.id.listview_setting);
        // texts joins the rows into one string, so this pins the three row labels, their order and
        // the version 0.6.6 in a single check.
        assertEquals("问题反馈\n\n关于防被宰\n\n版本更新\n当前版本：0.6.6\n", texts(rows));

        // Passing the laid-out child gives the click listener a real row view instead of null.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Activity about = next(setting);
        assertTrue(about instanceof PayMethodActivity);
        // The about page reuses PayMethodActivity as a web page, so the check reads the URL its
        // WebView last loaded.
        assertEquals("http://m.merchant-site.example/about", shadowOf((WebView) about.findViewById(R.id.web_pay)).getLastLoadedUrl());

        setting.findViewById(R.id.layout_shop).performClick();
        assertEquals(ShopSetActivity.class.getName(), nextStartedClass(setting));
    }

    @Test
    public void aStoreUnderReviewGetsTheWaitScreenFromTheShopRow() {
        SettingActivity setting = openSettings(REVIEW_TOKEN, 2, 10);
        setting.findViewById(R.id.layout_shop).performClick();
        assertEquals(WaitActivity.class.getName(), nextStartedClass(setting));
    }

    @Test
    public void anAnswerWithoutTheStoreLeavesTheHeaderAndTheShopRowToasts() {
        // A code 2 reply without data leaves the header on its placeholder.
        answer("/api/store/det", "{\"code\":2,\"msg\":\"系统繁忙\"}");
        loggedIn(OPEN_TOKEN, 1, 30);
        SettingActivity setting = start(SettingActivity.class);
        // Nothing visible changes on failure, so the test settles for a fixed time before checking
        // that the placeholder is still there.
        settle(500);
        assertEquals("店铺信息", ((TextView) setting.findViewById(R.id.tv_shopName)).getText().toString());
        setting.findViewById(R.id.layout_shop).performClick();
        assertEquals("网络环境差，请检查一下网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRefusesAnEmptyTextThenPostsItAndCloses() {
        SettingActivity setting = openSettings(OPEN_TOKEN, 1, 30);
        ListView rows = (ListView) setting.findViewById(R.id.listview_setting);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final Activity feedback = next(setting);
        assertTrue(feedback instanceof FeedbackActivity);
        EditText text = (EditText) feedback.findViewById(R.id.edit_feedback);
        // Counts the successful feedback posts logged so far, so the checks below compare against
        // this baseline and not against a total.
        final int posted = logCount("[req] /api/merchant/feedback code=0");
        // Only spaces count as empty, so the form trims before it checks.
        text.setText("   ");
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertEquals("不能为空", text.getError().toString());
        settle(300);
        // An unchanged count proves the refused text was never posted.
        assertEquals(posted, logCount("[req] /api/merchant/feedback code=0"));

        text.setText("扫码偶尔失灵");
        feedback.findViewById(R.id.btn_feedback).performClick();
        // The activity finishes only after the post succeeds, so waiting for that also waits for
        // the reply.
        waitUntil(() -> feedback.isFinishing());
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(posted + 1, logCount("[req] /api/merchant/feedback code=0"));
    }

    @Test
    public void logoutAfterItsConfirmReturnsToTheLoginClosesTheScreensAndDropsTheToken() {
        // A fresh session for its own phone number gives a token of its own, so logging out does
        // not drop OPEN_TOKEN, which the other tests use.
        JSONObject own = session("13500135001");
        String token = own.getString("token");
        SettingActivity setting = openSettings(token, own.getIntValue("id"), 0);
        Activity other = start(WaitActivity.class);
        // Registering a second activity with the application lets the test check that logout
        // finishes every registered screen and not only the current one.
        AliCloudPushApplication.pushActivity(other);

        setting.findViewById(R.id.btn_exit).performClick();
        // Logout asks for confirmation first, and nothing happens until the dialog's
        // positiveButton is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(VerificationActivity.class.getName(), nextStartedClass(setting));
        assertTrue(setting.isFinishing());
        assertTrue(other.isFinishing());
        assertEquals("", SPUtils.get(app(), "token", ""));
        // The backend answers code 1000 for the dropped token and 0 for OPEN_TOKEN, so only this
        // session was ended.
        assertEquals(1000, det(token).getIntValue("code"));
        assertEquals(0, det(OPEN_TOKEN).getIntValue("code"));
    }
}
