/*
 * Drives the store orders screen and the order detail screen under Robolectric, and compares what
 * they show with what the same API returns when the test calls it directly with the open token.
 * Each test starts from the logged-in session set in session(). Answers replaced through answer()
 * are undone by backendAgain(), both inside tests and after each one. The list tests reach the
 * orders screen through Mine's grid entry, pick a tab, and pull the list's parent with synthetic
 * drags to refresh or load more, polling until the rows equal a server page. The detail tests open
 * an order by id, press its buttons or popup controls, then check the toast, the result code and
 * the order's new state on the server.
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hz.Scanner.MipcaActivityCapture;
import com.hz.velrino.MainActivity;
import com.hz.velrino.OderDetailActivity;
import com.hz.velrino.OderManagerActivity;
import com.hz.view.ProgressDialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The store orders' tabs, lists, refresh, load more; the order detail's buttons and actions. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * The path that the tests both query directly and override with answer() to make list pulls
     * fail.
     */
    private static final String FIND_PAGE = "/api/order/merchant/findPage";

    @Before
    public void session() {
        // Every test here runs as the same logged-in merchant, so direct API calls with OPEN_TOKEN
        // see the same orders as the screens.
        loggedIn(OPEN_TOKEN, 1, 30);
    }

    @After
    public void reachTheBackend() {
        // Runs after every test, including one that fails while an answer() override is still in
        // place.
        backendAgain();
    }

    /** The store orders' screen as Mine's entry starts it. */
    private static Intent storeOrders() {
        // Mine is the second tab (index 1); its grid's item at position 1 is the entry that opens
        // the store orders.
        MainActivity main = start(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitUntil(() -> { // until the store's status has come: before, the entry only toasts
            AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.grid_service);
            if (grid == null) {
                return false;
            }
            // The toast is cleared before each click, so a toast seen afterwards belongs to that
            // click and not to an earlier poll.
            ShadowToast.reset();
            grid.performItemClick(grid.getChildAt(1), 1, 0);
            return ShadowToast.getLatestToast() == null;
        });
        // The click's started intent is returned instead of the activity, so callers can start it
        // themselves or build it with a controller they keep.
        return nextStarted(main);
    }

    /**
     * kv holds alternating keys and values after the token, for example ("id", 104); an odd-length
     * kv would read past its end.
     */
    private static JSONObject ask(String path, Object... kv) {
        JSONObject body = new JSONObject();
        body.put("token", OPEN_TOKEN);
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        return call(path, body);
    }

    private static JSONObject order(int id) {
        // Takes the first element of the data array, so the detail endpoint is expected to wrap
        // the single order in an array.
        return ask("/api/order/merchant/detail", "id", id).getJSONArray("data").getJSONObject(0);
    }

    /** The rows' times, as the list shows them. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows off screen
            // are read too and the result covers the whole adapter.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_createTime)).getText().toString());
        }
        return out;
    }

    /**
     * pageType follows the tab order plus one: tab 0 is asked as pageType 1 and tab 3 as pageType
     * 4; page is zero-based and the size is fixed at 10, matching one list page.
     */
    private static List<String> page(int pageType, int page) {
        JSONArray data = ask("/api/order/merchant/findPage", "pageType", pageType, "page", page, "size", 10).getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String t = data.getJSONObject(i).getString("createTime");
            // The last three characters of createTime are dropped so the server value matches the
            // text that the list shows in tv_createTime.
            out.add(t.substring(0, t.length() - 3));
        }
        return out;
    }

    /**
     * Down, move and up at x 100 over 100 ms; a larger toY than fromY pulls down (refresh, as 10
     * to 100), a smaller one pulls up (load more, as 300 to 200).
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static void waitRows(ListView list, List<String> expected) {
        // Polls until the shown rows equal the expected list exactly, in order and in count, so
        // extra rows left over from a load more keep it waiting.
        waitUntil(() -> rows(list).equals(expected));
    }

    @Test
    public void storeOrdersShowTheirTabsPagesRefreshAndOpenTheDetail() {
        OderManagerActivity manager = start(OderManagerActivity.class, storeOrders());
        assertEquals("门店订单", ((TextView) manager.findViewById(R.id.title)).getText().toString());
        ViewPager pager = (ViewPager) manager.findViewById(R.id.pager);
        String[] titles = {"待接单", "待消费", "退款", "已完成"};
        // Four tabs are expected, titled in this order.
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        ListView first = list(pager, 0);
        // The first tab is expected to show page 0 of pageType 1.
        waitRows(first, page(1, 0));

        pager.setCurrentItem(3);
        ListView done = list(pager, 3);
        List<String> page0 = page(4, 0);
        List<String> page1 = page(4, 1);
        // Page 0 must be full (10 rows) and page 1 non-empty, or the load more below could not add
        // rows.
        assertEquals(10, page0.size());
        assertFalse(page1.isEmpty());
        waitRows(done, page0);
        // Lets the pull view finish its state before the next drag.
        settle(500);

        List<String> both = new ArrayList<>(page0);
        both.addAll(page1);
        loadMore(done, both);
        // The list is scrolled to the top so the downward drag counts as a refresh and not as a
        // scroll.
        done.setSelection(0);
        settle(100);
        // Counts the findPage requests logged so far, so the check below proves that the refresh
        // sent exactly one more.
        int reloads = logCount("[req] /api/order/merchant/findPage");
        drag((View) done.getParent(), 10, 100);
        // After the refresh only page 0 is left, so the rows from page 1 are dropped rather than
        // kept.
        waitRows(done, page0);
        assertEquals(reloads + 1, logCount("[req] /api/order/merchant/findPage"));
        settle(700);

        // a tab change reloads the tabs from their first page, also after a load more
        loadMore(done, both);
        // Switching to tab 2 and waiting on tab 3's list checks that leaving the tab resets it to
        // page 0 even after page 1 was appended.
        pager.setCurrentItem(2);
        waitRows(done, page0);

        // The third row (position 2) is clicked with a freshly built view, as the list would pass
        // it.
        View row = done.getAdapter().getView(2, null, done);
        done.performItemClick(row, 2, 0);
        Intent open = shadowOf(manager).getNextStartedActivity();
        assertEquals(OderDetailActivity.class.getName(), open.getComponent().getClassName());
        JSONArray server = ask("/api/order/merchant/findPage", "pageType", 4, "page", 0, "size", 10).getJSONArray("data");
        // The detail is opened with the id of the server's third order on pageType 4 page 0, under
        // the extra key oderId.
        assertEquals((int) server.getJSONObject(2).getInteger("id"), open.getIntExtra("oderId", 0));
    }

    @Test
    public void failedPullsEndTheNextPullUpAsksTheSamePageAndARecreatedListKeepsItsTab() {
        // A controller is kept so the activity can be recreated at the end.
        ActivityController<OderManagerActivity> manager = Robolectric.buildActivity(OderManagerActivity.class, storeOrders()).setup();
        ViewPager pager = (ViewPager) manager.get().findViewById(R.id.pager);
        pager.setCurrentItem(3);
        ListView done = list(pager, 3);
        List<String> page0 = page(4, 0);
        waitRows(done, page0);
        settle(500);
        View pull = (View) done.getParent();
        // While this override lasts, the pull up below is expected to end with the load-failed
        // text rather than spin.
        answer(FIND_PAGE, null);
        done.setSelection(done.getCount() - 1);
        settle(100);
        drag(pull, 300, 200);
        waitUntil(() -> texts(pull).contains("加载失败"));
        settle(700);
        // With the backend restored, the next pull up must add page 1 after page 0, so the failed
        // pull did not move the page counter on.
        backendAgain();
        List<String> both = new ArrayList<>(page0);
        both.addAll(page(4, 1));
        loadMore(done, both);
        done.setSelection(0);
        settle(100);
        // The failed refresh below only has to show its failure text; the rows it leaves are not
        // checked.
        answer(FIND_PAGE, null);
        drag(pull, 10, 100);
        waitUntil(() -> texts(pull).contains("刷新失败"));
        backendAgain();

        // The recreated screen is found again through the new activity and must still show tab 3
        // with page 0.
        manager.recreate();
        pager = (ViewPager) manager.get().findViewById(R.id.pager);
        waitRows(list(pager, 3), page0);
    }

    private static void loadMore(ListView list, List<String> expected) {
        // The list is scrolled to its last row first, so the upward drag on its parent counts as a
        // load more.
        list.setSelection(list.getCount() - 1);
        settle(100);
        drag((View) list.getParent(), 300, 200);
        waitRows(list, expected);
        settle(700);
    }

    private static ListView list(ViewPager pager, int position) {
        // Gives the pager time to create the tab's fragment before it is fetched.
        settle(300);
        // instantiateItem is used to get the tab's fragment as the adapter holds it; the
        // fragment's view must already exist or getView() returns null.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return (ListView) tab.getView().findViewById(R.id.content_view);
    }

    private static OderDetailActivity detail(int id) {
        OderDetailActivity detail = start(OderDetailActivity.class,
                new Intent(app(), OderDetailActivity.class).putExtra("oderId", id));
        // The title starts as the generic text and changes once the order has loaded, which marks
        // the detail as ready.
        waitUntil(() -> !((TextView) detail.findViewById(R.id.oder_title)).getText().toString().equals("订单详情"));
        return detail;
    }

    private static String buttons(Activity detail) {
        // Texts of all buttons in the row, with line breaks turned into spaces, so two buttons
        // read as "同意退款 拒绝退货" and none as "".
        return texts(detail.findViewById(R.id.layout_addbtn)).trim().replace('\n', ' ');
    }

    private static void waitClosed(Activity detail) {
        waitUntil(detail::isFinishing);
    }

    @Test
    public void theDetailShowsTheButtonsItsFlagsAllow() {
        // Each case gives the order id, the expected title and the expected buttons; ids from 200
        // up show the express title and order 120 shows no buttons.
        Object[][] cases = {{102, "门店订单详情", "确认接单"}, {105, "门店订单详情", "确认消费"}, {204, "快递订单详情", "确认发货"},
                {206, "快递订单详情", "同意退款 拒绝退货"}, {111, "门店订单详情", "收到退货"}, {120, "门店订单详情", ""}};
        for (Object[] c : cases) {
            OderDetailActivity detail = detail((Integer) c[0]);
            assertEquals(c[1], ((TextView) detail.findViewById(R.id.oder_title)).getText().toString());
            assertEquals("order " + c[0], c[2], buttons(detail));
        }
    }

    @Test
    public void theDetailsFailedPullsEndAndAnAnswerWithoutTheOrderKeepsItsPage() {
        OderDetailActivity detail = detail(120);
        View pull = detail.findViewById(R.id.refresh_view);
        // Each pull gives the override, the drag end (400 pulls down from 300, 200 pulls up) and
        // the text that must appear; the last answer, code 2, still ends with the
        // refresh-succeeded text.
        Object[][] pulls = {{null, 400, "刷新失败"}, {null, 200, "加载失败"}, {"{\"code\":2,\"msg\":\"系统繁忙\"}", 400, "刷新成功"}};
        for (Object[] p : pulls) {
            // A null answer here is expected to make the pull end with its failure text.
            answer("/api/order/merchant/detail", (String) p[0]);
            drag(pull, 300, (Integer) p[1]);
            waitUntil(() -> texts(pull).contains((String) p[2]));
            settle(700);
        }
    }

    @Test
    public void confirmAndTheReturnActionsUpdateTheServerAndCloseTheDetail() {
        // Each case gives the order id, the button label, the expected toast, and the server field
        // with the value it must hold afterwards.
        Object[][] cases = {{101, "确认接单", "接单成功", "statusNameMerchant", "待消费"},
                {108, "同意退款", "已同意退款", "returnStatusNameMerchant", "待收退货"},
                {109, "拒绝退货", "已拒绝退款", "returnStatusNameMerchant", "已拒绝退款"},
                {110, "收到退货", "已收到退货", "returnStatusNameMerchant", "退款成功"}};
        for (Object[] c : cases) {
            OderDetailActivity detail = detail((Integer) c[0]);
            ViewGroup row = (ViewGroup) detail.findViewById(R.id.layout_addbtn);
            View button = null;
            // Searches every child of the button row; if several contain the label, the last one
            // wins.
            for (int i = 0; i < row.getChildCount(); i++) {
                if (texts(row.getChildAt(i)).contains((String) c[1])) {
                    button = row.getChildAt(i).findViewById(R.id.btn_add);
                }
            }
            button.performClick();
            waitClosed(detail);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The detail must finish with result code 1 after each action.
            assertEquals(1, shadowOf(detail).getResultCode());
            // The order is read again from the server to check the field changed, not only the
            // screen.
            assertEquals(c[4], order((Integer) c[0]).getString((String) c[3]));
        }
    }

    private static View popup() {
        // Takes the latest popup shown in the application and fails at once if it is not showing.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void consumeByCodeRefusesAWrongCodeAndConsumesWithTheRightOne() {
        OderDetailActivity detail = detail(104);
        detail.findViewById(R.id.btn_add).performClick();
        View pop = popup();
        // For this order the popup shows the code entry and hides the scanner.
        assertEquals(View.VISIBLE, pop.findViewById(R.id.layout_code).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.layout_scanner).getVisibility());
        // Counts consume requests so far; a wrong code must add none.
        int consumes = logCount("[req] /api/order/merchant/biz/consume");
        ((EditText) pop.findViewById(R.id.edit_code)).setText("A1B3");
        pop.findViewById(R.id.btn_consume).performClick();
        settle(300);
        assertEquals("消费码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // The wrong code is refused without sending a consume request.
        assertEquals(consumes, logCount("[req] /api/order/merchant/biz/consume"));

        ((EditText) pop.findViewById(R.id.edit_code)).setText("A1B2");
        pop.findViewById(R.id.btn_consume).performClick();
        waitClosed(detail);
        assertEquals("消费成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已消费", order(104).getString("statusNameMerchant"));
    }

    @Test
    public void shippingScansTheNumberGuessesTheCarrierAndConfirms() {
        OderDetailActivity detail = detail(203);
        detail.findViewById(R.id.btn_add).performClick();
        final View pop = popup();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.layout_scanner).getVisibility());
        pop.findViewById(R.id.img_scanner).performClick();
        Intent scan = shadowOf(detail).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // The scanner's result comes back as a "result" extra with RESULT_OK, as the capture
        // screen would return it.
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "SF100000000203"));
        // The carrier label fills in once the number has been looked up, which proves the lookup
        // ran.
        waitUntil(() -> ((TextView) pop.findViewById(R.id.tv_company)).getText().toString().equals("快递公司：顺丰速运"));
        assertEquals("SF100000000203", ((EditText) pop.findViewById(R.id.edit_expresscode)).getText().toString());
        pop.findViewById(R.id.btn_scan_sure).performClick();
        waitClosed(detail);
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        JSONObject shipped = order(203);
        assertEquals("已发货", shipped.getString("statusNameMerchant"));
        // The server stores the scanned number as LogisticCode and the guessed carrier's code as
        // ShipperCode.
        assertEquals("SF100000000203", shipped.getJSONObject("expressTrace").getString("LogisticCode"));
        assertEquals("SF", shipped.getJSONObject("expressTrace").getString("ShipperCode"));
    }

    private static void scan(Activity detail, View pop, String number) {
        pop.findViewById(R.id.img_scanner).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", number));
        // Waits for the progress dialog to close, which marks the end of the carrier lookup
        // started by the scan.
        waitUntil(() -> !ProgressDialogUtils.progressDialog.isShowing());
    }

    @Test
    public void aScanNoCarrierMatchesOrThatFailsLeavesTheCarrierOpenAndATypedNumberShips() {
        OderDetailActivity detail = detail(205);
        detail.findViewById(R.id.btn_add).performClick();
        View pop = popup();
        // A number that no carrier matches must still let the test go on.
        scan(detail, pop, "ABC123");
        // With this override the guess call is expected to fail, giving the network toast and
        // leaving the carrier label with no name.
        answer("/api/merchant/express/guessExpress", null);
        scan(detail, pop, "SF100000000205");
        assertEquals("网络环境差，请检查一下网络", ShadowToast.getTextOfLatestToast());
        assertEquals("快递公司：", ((TextView) pop.findViewById(R.id.tv_company)).getText().toString());
        backendAgain();
        ((EditText) pop.findViewById(R.id.edit_expresscode)).setText("YT1000000000205");
        pop.findViewById(R.id.btn_scan_sure).performClick();
        waitClosed(detail);
        assertEquals("YT1000000000205", order(205).getJSONObject("expressTrace").getString("LogisticCode"));
    }
}
