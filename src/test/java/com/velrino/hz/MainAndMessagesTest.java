/*
 * Robolectric tests of the main screen: its two tabs, the unread badge on the "simple" tab, the
 * two-press back exit, the upgrade prompt, and the message list fed by pushed broadcasts. Messages
 * are checked both in the list views and in the local MsgInfo table through DBUtils.QueryAll.
 * Version checks are counted with logCount on VERSION and awaited with waitUntil.
 */
package com.velrino.hz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.hz.DBUtils.DBUtils;
import com.hz.DBUtils.SPUtils;
import com.hz.Fragment.MineFragment;
import com.hz.Fragment.NewsFragment;
import com.hz.velrino.AccountActivity;
import com.hz.velrino.MainActivity;
import com.hz.velrino.MyService;
import com.hz.velrino.OderDetailActivity;
import com.hz.velrino.SearchActivity;
import com.hz.velrino.VerificationActivity;
import com.hz.view.ProgressDialogUtils;
import com.upgrade.utils.UpgradeUtils;
import com.user.model.MsgInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, pushed messages, the messages tab, an expired token. */
@RunWith(RobolectricTestRunner.class)
public class MainAndMessagesTest {

    /**
     * The text logCount looks for to count version checks made so far.
     */
    private static final String VERSION = "[req] /device/app/version";

    private static String badge(MainActivity main) {
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        // The trimmed texts of the "simple" tab's indicator view; "" when nothing is unread.
        return texts(shadowOf(shadowOf(host).getSpecByTag("simple")).getIndicatorAsView()).trim();
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.listView_news);
    }

    /** The open store's main screen, with the push service NewsFragment started running as Android would run it. */
    private static MainActivity mainWithService() {
        loggedIn(OPEN_TOKEN, 1, 30);
        MainActivity main = start(MainActivity.class);
        // Robolectric records started services without running them, so the test takes the intent
        // MainActivity sent and runs MyService itself.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        // Create, then onStartCommand with flags 0 and startId 1, the order Android uses.
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        return main;
    }

    private static void push() {
        // title and summary become the message's title and content, userId selects its owner, and
        // data carries the four MsgUserInfo keys.
        app().sendBroadcast(new Intent("org.agoo.android.intent.action.RECEIVE").putExtra("type", "notification")
                .putExtra("title", "新订单").putExtra("summary", "您有一个新订单").putExtra("userId", "1")
                .putExtra("data", "{\"name\":\"张三\",\"orderId\":112,\"loginName\":\"13700000001\",\"avatarUrl\":\"\"}"));
    }

    private static void pushAndWait(final MainActivity main, final String badge) {
        push();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the badge shows the expected count and the list has at least one
                // row.
                return badge.equals(badge(main)) && list(main).getChildCount() > 0;
            }
        });
    }

    private static void back(MainActivity main) {
        // A down followed by an up is one back press; idling runs any work the press posted.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMainScreenShowsTwoTabsTheUnreadCountAndNoUpgradeForTheCurrentVersion() {
        // User "1" gets a and c unread and b read, and d belongs to user "2", so the badge
        // expected below is 2.
        DBUtils.collect(new MsgInfo("a", "a", "", "", "甲", 112, "1", true, "2017-05-18 09:00", "{}"));
        DBUtils.collect(new MsgInfo("b", "b", "", "", "乙", 112, "1", false, "2017-05-18 09:01", "{}"));
        DBUtils.collect(new MsgInfo("c", "c", "", "", "丙", 112, "1", true, "2017-05-18 09:02", "{}"));
        DBUtils.collect(new MsgInfo("d", "d", "", "", "丁", 112, "2", true, "2017-05-18 09:03", "{}"));
        // Counts the checks before start, so the wait below catches the one this launch makes.
        final int checks = logCount(VERSION);
        loggedIn(OPEN_TOKEN, 1, 30);
        MainActivity main = start(MainActivity.class);
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        assertNotNull(shadowOf(host).getSpecByTag("custom"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("simple") instanceof NewsFragment);
        // Switching to the second tab creates MineFragment under the "custom" tag.
        host.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("custom") instanceof MineFragment);
        assertEquals("2", badge(main));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logCount(VERSION) > checks;
            }
        });
        // Gives a late reply time to show a dialog; none appears because the server version is not
        // newer than the current one.
        settle(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        loggedIn(OPEN_TOKEN, 1, 30);
        MainActivity main = start(MainActivity.class);
        // The first press only shows the toast.
        back(main);
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 3.1 s is past the three-second window, so the next press starts over with a toast.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(3100));
        ShadowToast.reset();
        back(main);
        assertFalse(main.isFinishing());
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        // 2.5 s is inside the window, so the third press exits.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(2500));
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyANewerVersionOffersTheDownload() {
        loggedIn(OPEN_TOKEN, 1, 30);
        MainActivity main = start(MainActivity.class);
        final int checks = logCount(VERSION);
        // the server has 0.6.6: equal to 0.6.6.0, older than 0.6.10 and 0.7 by number, newer only than 0.6
        for (String current : new String[]{"0.6.6.0", "0.6.10", "0.7", "0.6"}) {
            // The four checks run at once and each gets the same server answer.
            UpgradeUtils.checkUpgrade(main, "https://api.merchant.example/device/app/version", current);
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least four more version requests and a shown dialog.
                return logCount(VERSION) >= checks + 4 && ShadowDialog.getLatestDialog() != null;
            }
        });
        settle(500);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Only "0.6" prompts: compareVersion("0.6.6", "0.6") returns 1 at the third segment.
        assertEquals(1, shown.size());
        AlertDialog dialog = (AlertDialog) shown.get(0);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("0.6.6"));
        // The download button fires ACTION_VIEW with the release URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://m.merchant-site.example/app/merchant-0.6.6.apk", download.getDataString());
    }

    @Test
    public void aPushedNotificationIsStoredRaisesTheBadgeAndShowsInTheList() {
        MainActivity main = mainWithService();
        // With nothing unread the badge is empty and the empty-list layout shows.
        assertEquals("", badge(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_nomessage).getVisibility());
        pushAndWait(main, "1");
        assertTrue(texts(list(main)).contains("张三"));
        assertTrue(texts(list(main)).contains("您有一个新订单"));
        assertEquals(View.GONE, main.findViewById(R.id.layout_nomessage).getVisibility());
        // Stored under userId "1", with orderId 112 taken from data, and unread.
        List<MsgInfo> stored = DBUtils.QueryAll("1");
        assertEquals(1, stored.size());
        assertEquals(Integer.valueOf(112), stored.get(0).getOrderId());
        assertTrue(stored.get(0).isNew());
        // A second identical push adds a second unread message, so the badge reaches 2.
        pushAndWait(main, "2");
    }

    @Test
    public void aTapMarksTheMessageReadLowersTheBadgeAndOpensTheOrder() {
        final MainActivity main = mainWithService();
        pushAndWait(main, "1");
        ListView list = list(main);
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Intent[] detail = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Assigns inside the poll so the captured intent is kept for the asserts.
                return (detail[0] = shadowOf(main).getNextStartedActivity()) != null;
            }
        });
        assertEquals(OderDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        // The order id travels in the extra named "oderId".
        assertEquals(112, detail[0].getIntExtra("oderId", 0));
        // The tap marks the message read, so the badge clears.
        assertEquals("", badge(main));
        assertFalse(DBUtils.QueryAll("1").get(0).isNew());
        assertFalse(texts(list).contains("接单啦"));
    }

    @Test
    public void aNotificationWithoutOrderDataIsListedAndItsTapOpensNoOrder() {
        MainActivity main = mainWithService();
        // No data extra, so the stored message has no order id.
        app().sendBroadcast(new Intent("org.agoo.android.intent.action.RECEIVE").putExtra("type", "notification")
                .putExtra("title", "公告").putExtra("summary", "今晚系统维护").putExtra("userId", "1"));
        waitUntil(() -> "1".equals(badge(main)) && texts(list(main)).contains("今晚系统维护"));
        ListView list = list(main);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Waits for the progress dialog to close, then checks that no order screen was started.
        waitUntil(() -> !ProgressDialogUtils.progressDialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aMessageStoredBeforeTheServiceConnectsIsListed() {
        loggedIn(OPEN_TOKEN, 1, 30);
        DBUtils.collect(new MsgInfo("a", "a", "", "", "甲", 112, "1", true, "2017-05-18 09:00", "{}"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A message stored while the screen is stopped must still show after resume.
        main.pause().stop().restart();
        DBUtils.collect(new MsgInfo("b", "b", "", "", "乙", 112, "1", true, "2017-05-18 09:01", "{}"));
        main.resume();
        settle(200);
        assertTrue(texts(list(main.get())).contains("乙"));
    }

    @Test
    public void aLeftSwipeOpensTheDeleteButtonWhichDeletesTheMessage() {
        MainActivity main = mainWithService();
        pushAndWait(main, "1");
        ListView list = list(main);
        View row = list.getChildAt(0);
        // The touch starts at the row's vertical centre, 10 px from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 80 px each drag left; the up event ends 400 px left of the start.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 80 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 400, y, 0));
        settle(100);
        // The revealed delete button is the first child of the row's first child.
        View button = ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
        assertTrue(button.isShown());
        assertEquals(1, DBUtils.QueryAll("1").size());
        t = SystemClock.uptimeMillis();
        // A tap 20 px from the right edge hits the revealed button and deletes the message.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 20, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, DBUtils.QueryAll("1").size());
        // The list is empty again, so the empty layout shows, the badge clears, and no order
        // screen opens.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_nomessage).getVisibility());
        assertEquals("", badge(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theSearchBarOpensTheSearchForAnOpenStoreAndTheWaitScreenOtherwise() {
        loggedIn(OPEN_TOKEN, 1, 30);
        MainActivity open = start(MainActivity.class);
        open.findViewById(R.id.layout_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStartedClass(open));
        // The second login makes the same search bar open WaitActivity.
        loggedIn(REVIEW_TOKEN, 2, 10);
        MainActivity review = start(MainActivity.class);
        review.findViewById(R.id.layout_search).performClick();
        assertEquals(WaitActivity.class.getName(), nextStartedClass(review));
    }

    @Test
    public void anExpiredTokenIsClearedAndTheLoginOpens() {
        // A token the server rejects makes AccountActivity open the login screen, finish itself,
        // clear the stored token and show the expiry toast.
        loggedIn("expired-token", 1, 30);
        final AccountActivity account = start(AccountActivity.class);
        assertEquals(VerificationActivity.class.getName(), nextStartedClass(account));
        assertTrue(account.isFinishing());
        assertEquals("", SPUtils.get(app(), "token", ""));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
