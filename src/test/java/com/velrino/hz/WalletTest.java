/*
 * Drives the wallet screens under Robolectric against the running backend and compares what they
 * show with what the backend holds. Each test starts logged in as the seeded open store and reads
 * live values back with ask(), which sends the same token the app uses. For the cases it needs, a
 * test reroutes one path with answer() to an empty reply, a code 2 reply or a lost network. @After
 * puts the plain client back, so a rerouted path never leaks into the next test. drag() and
 * click() stand in for the finger: pulls on the refresh layout and taps on list rows.
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hz.velrino.AccountActivity;
import com.hz.velrino.OderDetailActivity;
import com.hz.velrino.PayMethodActivity;
import com.hz.velrino.WalletDetailActivity;
import com.hz.view.ProgressDialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, its records, the settlement rows and the bank card. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The settlement row must pass exactly this string as its "url" extra, and the settlement page
     * test opens the same address.
     */
    private static final String BIND = "https://m.merchant-site.example/merchant/bind";

    /**
     * A failure reply with code 2 and no "data" field, used to check that a server error leaves
     * the shown rows or layout as they were.
     */
    private static final String NO_DATA = "{\"code\":2,\"msg\":\"系统繁忙\"}";

    @Before
    public void openStore() {
        // The open store's token with userId 1 and storeStatus 30; ask() sends the same token, so
        // the screen and the direct reads see one store.
        loggedIn(OPEN_TOKEN, 1, 30);
    }

    @After
    public void reachTheBackend() {
        // answer() replaces OkHttpUtils' client for the whole JVM, so without this reset a
        // rerouted path would stay rerouted in later tests.
        backendAgain();
    }

    /** The text of the pull layout's header (1) or footer (2), shown or not. */
    private static String bar(View pull, int which) {
        // Relies on the pull layout holding the header TextView at child 1 and the footer at child
        // 2; any other layout fails the cast.
        return ((TextView) ((ViewGroup) pull).getChildAt(which)).getText().toString();
    }

    /**
     * Puts the token first, then the alternating key/value arguments: ask(p, "page", 1) sends
     * {"token":…,"page":1}. An odd number of arguments throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private static JSONObject ask(String path, Object... keysAndValues) {
        JSONObject body = new JSONObject();
        body.put("token", OPEN_TOKEN);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return call(path, body);
    }

    private static String yuan(int cents) {
        // Turns cents into the screen's text plus the newline that texts() adds after each
        // TextView: 12345 gives "￥123.45\n" and 5 gives "￥0.05\n".
        return String.format("￥%d.%02d\n", cents / 100, cents % 100);
    }

    /**
     * The texts are joined in the order the ids are given, so comparisons against it must list the
     * values in that same order.
     */
    private static String text(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(texts(a.findViewById(id)));
        }
        return out.toString();
    }

    /** Drags the view's content by dy pixels and lets go, as a finger would. */
    private static void drag(View v, float dy) {
        // All three events share downTime t and start at y=300, with the move and the release 50
        // ms apart. A positive dy pulls down (refresh) and a negative one pulls up (load more).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    private static View click(ListView list, int position) {
        // Builds a fresh row from the adapter, so this works for rows that are not laid out. It
        // returns the row so callers can read its texts, while performItemClick fires the list's
        // item listener with id 0.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        return row;
    }

    @Test
    public void theWalletShowsTheLiveBalancesReloadsOnPullAndOpensItsRows() {
        // The "tel" extra is what the settlement row later forwards to PaymentActivity, checked at
        // the end of this test.
        final AccountActivity account = start(AccountActivity.class,
                new Intent(app(), AccountActivity.class).putExtra("tel", OPEN_PHONE));
        final int[] ids = {R.id.tv_money, R.id.tv_aliMoney, R.id.tv_wechatMoney};
        // Rereads the balances from the backend on every poll, so it only holds once the three
        // views show money, Alipay and WeChat, in that order, equal to the current server values.
        Callable<Boolean> live = () -> {
            JSONObject d = ask("/api/store/moneyInfo").getJSONArray("data").getJSONObject(0);
            return (yuan(d.getIntValue("money")) + yuan(d.getIntValue("aliMoney")) + yuan(d.getIntValue("wechatMoney")))
                    .equals(text(account, ids));
        };
        waitUntil(live);

        // Blanking the fields makes a later reload visible even when the values did not change.
        for (int id : ids) {
            ((TextView) account.findViewById(id)).setText("");
        }
        // A 40 px pull must not reload: the fields stay blank after 300 ms. The 90 px pull below
        // must reload them.
        drag(account.findViewById(R.id.refresh_view), 40);
        settle(300);
        assertEquals("", text(account, ids).trim());
        drag(account.findViewById(R.id.refresh_view), 90);
        waitUntil(live);

        ListView rows = (ListView) account.findViewById(R.id.content_view);
        // Row 1 is the records row; row 2 is the settlement row.
        assertTrue(texts(click(rows, 1)).contains("钱包流水记录"));
        assertEquals(WalletDetailActivity.class.getName(), nextStartedClass(account));
        assertTrue(texts(click(rows, 2)).contains("结算方式"));
        // getNextStartedActivity takes the intent off the queue, so after the records intent was
        // consumed above, this one is the settlement row's.
        Intent pay = shadowOf(account).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(BIND, pay.getStringExtra("url"));
        assertEquals(OPEN_PHONE, pay.getStringExtra("tel"));
    }

    @Test
    public void theWalletShowsTheRetryLayoutWithoutBalancesAndEndsFailedPulls() {
        // A code 0 reply with an empty data array must show the retry layout and close the
        // progress dialog.
        answer("/api/store/moneyInfo", "{\"code\":0,\"msg\":\"成功\",\"data\":[]}");
        AccountActivity account = start(AccountActivity.class);
        View fail = account.findViewById(R.id.layout_fail);
        waitUntil(() -> fail.getVisibility() == View.VISIBLE && !ProgressDialogUtils.progressDialog.isShowing());
        // A failure reply on reload keeps the retry layout visible.
        answer("/api/store/moneyInfo", NO_DATA);
        account.findViewById(R.id.btn_reload).performClick();
        waitUntil(() -> !ProgressDialogUtils.progressDialog.isShowing());
        assertEquals(View.VISIBLE, fail.getVisibility());

        View pull = account.findViewById(R.id.refresh_view);
        // Each row is {reply (null means lost network), pull distance, bar child to read, expected
        // bar text}: both kinds of failure, pulled down and pulled up.
        Object[][] pulls = {{NO_DATA, 90f, 1, "刷新失败"}, {NO_DATA, -90f, 2, "加载失败"}, {null, 90f, 1, "刷新失败"}, {null, -90f, 2, "加载失败"}};
        for (Object[] p : pulls) {
            // Every round first reloads from the real backend until the retry layout is gone, so
            // each failed pull starts from a loaded screen.
            backendAgain();
            account.findViewById(R.id.btn_reload).performClick();
            waitUntil(() -> fail.getVisibility() == View.GONE && !ProgressDialogUtils.progressDialog.isShowing());
            answer("/api/store/moneyInfo", (String) p[0]);
            drag(pull, (Float) p[1]);
            waitUntil(() -> p[3].equals(bar(pull, (Integer) p[2])));
            // Lets main-looper tasks run for 700 ms, so the next round's pull does not start while
            // the failed bar is still showing.
            settle(700);
        }
    }

    /** The rows the server's trade pages hold, as the records screen writes them. */
    private static String trades(JSONArray all) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < all.size(); i++) {
            JSONObject t = all.getJSONObject(i);
            int in = t.getIntValue("income"), out2 = t.getIntValue("outgoings");
            // An amount counts as income only when income > 0; otherwise outgoings is written with
            // "- ". For example, income 250 gives "进账", the time, then "+ 2.50". substring(1)
            // drops the "￥" that yuan() adds.
            out.append(t.getString("channelName")).append(in > 0 ? "进账\n" : "出账\n").append(t.getString("createTime"))
                    .append(in > 0 ? "\n+ " : "\n- ").append(yuan(in > 0 ? in : out2).substring(1));
        }
        return out.toString();
    }

    private static JSONArray page(int channel, int page) {
        // page is zero-based and size is fixed at 10. The filter loop below sends channel 1 for
        // 支付宝, 2 for 微信 and 0 for all.
        return ask("/api/store/findStoreTradePage", "channel", channel, "page", page, "size", 10).getJSONArray("data");
    }

    private static String rows(ListView list) {
        // Renders every adapter position rather than the on-screen children, so rows scrolled out
        // of view are counted too.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    @Test
    public void recordsPageFilterByChannelAndOpenTheirOrders() {
        final WalletDetailActivity records = start(WalletDetailActivity.class);
        final ListView list = (ListView) records.findViewById(R.id.content_view);
        View pull = records.findViewById(R.id.refresh_view);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(trades(page(0, 0)), rows(list));

        // What the list must hold after exactly one successful pull-up: page 0 followed by page 1.
        JSONArray both = page(0, 0);
        both.addAll(page(0, 1));
        // a failed pull-up ends and the next one asks for the same page; a failed or empty pull-down keeps the rows
        String trades = "/api/store/findStoreTradePage";
        answer(trades, null);
        // Moves to the last row before pulling up.
        list.setSelection(list.getCount() - 1);
        settle(100);
        drag(pull, -90);
        waitUntil(() -> texts(pull).contains("加载失败"));
        // After a lost-network pull-up, a second pull-up must ask for page 1 again: the rows end
        // as exactly pages 0 and 1, with no page skipped or repeated.
        backendAgain();
        settle(700);
        drag(pull, -90);
        waitUntil(() -> texts(pull).contains("加载成功"));
        assertEquals(trades(both), rows(list));
        list.setSelection(0);
        waitUntil(() -> texts(pull).contains("上拉加载更多"));
        // A lost network ends as 刷新失败 and a code 2 reply as 刷新成功, yet in both cases the rows must
        // stay as they were.
        for (String body : new String[]{null, NO_DATA}) {
            answer(trades, body);
            drag(pull, 90);
            waitUntil(() -> texts(pull).contains(body == null ? "刷新失败" : "刷新成功"));
            assertEquals(trades(both), rows(list));
            waitUntil(() -> texts(pull).contains("下拉刷新"));
        }
        backendAgain();
        // Only a good pull-down replaces the rows, leaving page 0 alone.
        drag(pull, 90);
        waitUntil(() -> texts(pull).contains("刷新成功"));
        assertEquals(trades(page(0, 0)), rows(list));

        int[] ids = {R.id.tv_alipay, R.id.tv_weipay, R.id.tv_all};
        String[] names = {"支付宝", "微信", "全部"};
        for (int c = 0; c < 3; c++) {
            records.findViewById(R.id.tv_oder).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ids[c]).performClick();
            // c=0, 1, 2 picks channels 1, 2 and 0. Ending on 全部 leaves the list unfiltered, so the
            // order checks below can use page(0, 0).
            final String expected = trades(page((c + 1) % 3, 0));
            waitUntil(() -> rows(list).equals(expected));
            assertEquals(names[c], ((TextView) records.findViewById(R.id.tv_oder)).getText().toString());
        }

        JSONArray shown = page(0, 0);
        // When the order id lookup fails, tapping a record must start nothing.
        answer("/api/store/trade/getOrderId", NO_DATA);
        click(list, 0);
        settle(300);
        assertNull(shadowOf(records).getNextStartedActivity());
        backendAgain();
        click(list, shown.size() - 1);
        Activity detail = next(records);
        assertTrue(detail instanceof OderDetailActivity);
        // The order id travels under the extra "oderId", spelled that way, and must equal the
        // trade's orderId.
        assertEquals(shown.getJSONObject(shown.size() - 1).getIntValue("orderId"), detail.getIntent().getIntExtra("oderId", 0));
    }

    @Test
    public void settlementRowsOpenTheBindPageWeChatAndTheBankCard() {
        AccountActivity account = start(AccountActivity.class,
                new Intent(app(), AccountActivity.class).putExtra("tel", OPEN_PHONE));
        click((ListView) account.findViewById(R.id.content_view), 2);
        PaymentActivity payment = (PaymentActivity) next(account);
        ListView rows = (ListView) payment.findViewById(R.id.list_method);
        // The seeded store has no Alipay, WeChat or card bound, so every row shows its unset text.
        assertEquals("我的支付宝\n未认证\n我的微信\n未认证\n银行卡\n未填写\n", rows(rows));

        click(rows, 0);
        Activity page = next(payment);
        assertTrue(page instanceof PayMethodActivity);
        assertEquals("结算方式", ((TextView) page.findViewById(R.id.tv_paymethod_title)).getText().toString());

        click(rows, 1);
        // Without a WeChat client installed, row 1 shows a toast and starts no activity.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());

        click(rows, 2);
        Intent card = shadowOf(payment).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(OPEN_PHONE, card.getStringExtra("tel"));
    }

    @Test
    public void theBankCardNeedsAPhoneACodeAndEveryFieldAndKeepsTheCard() {
        // Without a "tel" extra, the send button refuses with a toast.
        AddCardActivity none = start(AddCardActivity.class);
        none.findViewById(R.id.btn_sendsms).performClick();
        assertEquals("未获取到法人电话", ShadowToast.getTextOfLatestToast());

        final AddCardActivity card = start(AddCardActivity.class,
                new Intent(app(), AddCardActivity.class).putExtra("tel", OPEN_PHONE));
        // The count is taken before clicking, so the wait below can only pass on a new code line
        // for this phone.
        final int sent = logCount("[sms] phone=" + OPEN_PHONE);
        TextView send = (TextView) card.findViewById(R.id.btn_sendsms);
        send.performClick();
        waitUntil(() -> logCount("[sms] phone=" + OPEN_PHONE) > sent && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.getText().toString().startsWith("剩余"));

        int[] fields = {R.id.edit_code, R.id.edit_name, R.id.edit_cardcode, R.id.edit_bankname};
        // values[0] is a code that cannot be the one just sent (it differs from the logged code),
        // so the first full submit must be rejected.
        String[] values = {"0000".equals(smsCode(OPEN_PHONE)) ? "1111" : "0000", "张三", "6222020200112233", "工商银行"};
        // Each pass submits with field i still empty and expects an error on that field alone.
        // Since the earlier fields are already filled, this also fixes the check order: code,
        // name, card number, bank name.
        for (int i = 0; i < fields.length; i++) {
            EditText field = (EditText) card.findViewById(fields[i]);
            card.toSure(null);
            assertNotNull(field.getError());
            for (int other : fields) {
                assertTrue(other == fields[i] || ((EditText) card.findViewById(other)).getError() == null);
            }
            field.setError(null);
            field.setText(values[i]);
        }
        final String kept = "[req] /api/store/updateBankCardNo code=0";
        final int binds = logCount(kept);
        // Clears old toasts so the wait cannot match a message left over from an earlier step.
        ShadowToast.reset();
        card.toSure(null);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.isFinishing());

        ((EditText) card.findViewById(R.id.edit_code)).setText(smsCode(OPEN_PHONE));
        card.toSure(null);
        waitUntil(card::isFinishing);
        assertEquals(binds + 1, logCount(kept));
    }
}
