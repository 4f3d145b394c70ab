/*
 * Drives the search screen, the Mine tab of MainActivity, the order scanner and the wait screen
 * under Robolectric, against the backend that the TestSupport helpers reach. Each test logs in
 * with loggedIn, passing a token, a user id and a store status. It then starts an activity, works
 * its views and checks the started intents, toasts and request-log counts. mineTab is the shared
 * way into the Mine tab, and the @After method calls backendAgain once each test ends. OPEN_TOKEN
 * with status 30 takes the open-store path, and REVIEW_TOKEN with status 10 takes the under-review
 * path.
 */
package com.velrino.hz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hz.Scanner.MipcaActivityCapture;
import com.hz.velrino.AccountActivity;
import com.hz.velrino.AuthenticationActivity;
import com.hz.velrino.DepotActivity;
import com.hz.velrino.MainActivity;
import com.hz.velrino.OderDetailActivity;
import com.hz.velrino.OderManagerActivity;
import com.hz.velrino.SearchActivity;
import com.hz.velrino.ShopSetActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search by consume code, the Mine tab, the order scan and the wait screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchMineScanTest {

    private static View mineTab(MainActivity main) {
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        host.setCurrentTab(1); // Robolectric's TabHost keeps the tabs out of the TabWidget
        // FragmentTabHost commits the tab's fragment as a pending transaction, so without this
        // flush findFragmentByTag would not yet see it.
        main.getSupportFragmentManager().executePendingTransactions();
        // Looks the fragment up by the tag "custom", which has to match the tag MainActivity gives
        // this tab.
        return main.getSupportFragmentManager().findFragmentByTag("custom").getView();
    }

    @After
    public void reachTheBackend() {
        // JUnit runs this after each test, even a failing one, so whatever backendAgain restores
        // is back in place before the next test starts.
        backendAgain();
    }

    /**
     * Clicks the grid entry at the position with no row view and id 0, then returns the class name
     * that nextStartedClass reports for main, so one call maps an entry to its screen.
     */
    private static String click(MainActivity main, GridView grid, int position) {
        grid.performItemClick(null, position, 0);
        return nextStartedClass(main);
    }

    @Test
    public void aConsumeCodeListsItsOrderAndAnUnknownOneFindsNothing() {
        // Status 30 is above 20, which the login test treats as an open store, so the search runs
        // as a normal merchant.
        loggedIn(OPEN_TOKEN, 1, 30);
        SearchActivity search = start(SearchActivity.class);
        EditText edit = (EditText) search.findViewById(R.id.edit_oder);
        final ListView list = (ListView) search.findViewById(R.id.lv_oderlist);
        final View noFind = search.findViewById(R.id.layout_oder_nofind);
        // Appending one character at a time fires the EditText's text watchers on every change,
        // the way typing does, instead of once as a single setText would.
        for (char c : "G7H8".toCharArray()) {
            edit.append(String.valueOf(c));
        }
        // The result arrives asynchronously, so the test waits for the first row before it asserts
        // that the count is exactly 1.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, noFind.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.layout_fail).getVisibility());
        String row = texts(list.getAdapter().getView(0, null, list));
        // Passing the row text as the assertion message shows the whole row when the name or the
        // state label is missing.
        assertTrue(row, row.contains("王小明") && row.contains("待消费"));
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(OderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started detail carries the order id under the key "oderId", and 107 is the order
        // behind the code G7H8.
        assertEquals(107, detail.getIntExtra("oderId", 0));

        // Clearing the field before typing means the unknown code Z9Z9 is searched on its own and
        // not appended to G7H8.
        edit.setText("");
        for (char c : "Z9Z9".toCharArray()) {
            edit.append(String.valueOf(c));
        }
        waitUntil(() -> noFind.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("没有找到结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineShowsTheStorePictureAndEachEntryOpensItsScreen() {
        loggedIn(OPEN_TOKEN, 1, 30);
        MainActivity main = start(MainActivity.class);
        View mine = mineTab(main);
        final ImageView picture = (ImageView) mine.findViewById(R.id.img_store);
        // getLoadingUriForView returns null until a load starts, and String.valueOf turns that
        // null into "null", so the check fails quietly and does not throw while it waits.
        waitUntil(() -> String.valueOf(ImageLoader.getInstance().getLoadingUriForView(picture))
                .startsWith("https://m.merchant-shop.example/img/store1.jpg"));
        GridView grid = (GridView) mine.findViewById(R.id.grid_service);
        // There are seven entries and the array below names six, because entry 6 opens a call
        // dialog instead of a screen.
        assertEquals(7, grid.getAdapter().getCount());
        Class<?>[] screens = {DepotActivity.class, OderManagerActivity.class, MipcaActivityCapture.class,
                SettingActivity.class, AuthenticationActivity.class, AccountActivity.class};
        // The loop ties position i to screens[i], so reordering the grid breaks this at the first
        // moved entry.
        for (int i = 0; i < screens.length; i++) {
            assertEquals("entry " + i, screens[i].getName(), click(main, grid, i));
        }
        mine.findViewById(R.id.img_setting).performClick();
        assertEquals(ShopSetActivity.class.getName(), nextStartedClass(main));

        // Position 6 shows a confirm dialog, and the assertion after it checks that nothing starts
        // before the user confirms.
        grid.performItemClick(null, 6, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打客服电话：0100-1234567", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button, and only after that
        // does the call intent show up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0100-1234567", call.getDataString());

        // shown again after another tab, Mine reloads the store once for one "refresh"
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Switching back to tab 1 shows Mine again, which is the reload case under test.
        mineTab(main);
        // Settling first lets the reload that comes with showing the tab finish, so the baseline
        // below already counts it.
        settle(500);
        final int loads = logCount("[req] /api/store/det");
        app().sendBroadcast(new Intent("refresh"));
        // Waits for the request that the "refresh" broadcast triggers, then settles so that any
        // duplicate request would also be logged.
        waitUntil(() -> logCount("[req] /api/store/det") > loads);
        settle(500);
        // Exactly one more request is allowed, so a tab that reloaded twice for one broadcast
        // fails here.
        assertEquals(loads + 1, logCount("[req] /api/store/det"));
    }

    @Test
    public void mineWithoutAStoreInItsAnswerReportsTheNetworkOnItsSettings() {
        // A code 2 reply without a store makes the tab keep no store, which the settings click
        // then reports as a network problem.
        answer("/api/store/det", "{\"code\":2,\"msg\":\"系统繁忙\"}");
        loggedIn(OPEN_TOKEN, 1, 30);
        MainActivity main = start(MainActivity.class);
        View mine = mineTab(main);
        // Nothing on screen changes when the reply fails, so the test settles for a fixed time
        // instead of waiting for a condition.
        settle(500);
        mine.findViewById(R.id.img_setting).performClick();
        assertEquals("网络环境差，请检查一下网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoreUnderReviewGetsTheWaitScreenWhichGoesBack() {
        // REVIEW_TOKEN with status 10 is the store still under review.
        loggedIn(REVIEW_TOKEN, 2, 10);
        final MainActivity main = start(MainActivity.class);
        View mine = mineTab(main);
        final GridView grid = (GridView) mine.findViewById(R.id.grid_service);
        // A one-element array lets the lambda store the started intent, because a lambda can only
        // capture effectively final locals.
        final Intent[] wait = new Intent[1];
        // until the store's answer arrives, an entry only toasts
        waitUntil(() -> {
            // Clicking again on each poll retries until the store's answer is in, and the first
            // click that starts an activity ends the wait.
            grid.performItemClick(null, 0, 0);
            return (wait[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        assertEquals(WaitActivity.class.getName(), wait[0].getComponent().getClassName());
        // Entries 1, 4 and 5, which are orders, certification and account in the open-store order,
        // also lead to the wait screen.
        for (int i : new int[]{1, 4, 5}) {
            assertEquals("entry " + i, WaitActivity.class.getName(), click(main, grid, i));
        }
        mine.findViewById(R.id.img_setting).performClick();
        assertEquals(WaitActivity.class.getName(), nextStartedClass(main));

        // Starting WaitActivity with the captured intent checks that its back button finishes it.
        Activity screen = start(WaitActivity.class, wait[0]);
        screen.findViewById(R.id.btn_wait_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** An NV21 640x480 frame with the text's QR code drawn 400x400 at (120, 40), the rest grey. */
    private static byte[] qrFrame(String text) throws Exception {
        // The encoder returns a 400x400 BitMatrix in which true marks a dark module.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds a full-size luma plane plus interleaved chroma at a quarter size twice:
        // 640*480 = 307200 bytes, plus 153600, gives 460800.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // The value 128 is mid-grey luma and neutral chroma, so the untouched chroma bytes leave
        // the frame colourless.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Only luma is written, at row y+40 and column x+120. For example, pixel (0,0)
                // lands at 40*640+120 = 25720, and (399,399) lands at row 439, column 519, still
                // inside 640x480. Dark modules become 0 and light ones 255.
                nv21[(y + 40) * 640 + x + 120] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    @Test
    public void anOrderScanOpensItsDetailWithTheConsumeCodeFilled() throws Exception {
        loggedIn(OPEN_TOKEN, 1, 30);
        MainActivity main = start(MainActivity.class);
        GridView grid = (GridView) mineTab(main).findViewById(R.id.grid_service);
        // Position 2 is MipcaActivityCapture, which MainActivity starts for the scan result.
        grid.performItemClick(null, 2, 0);
        Intent scan = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, so the activity's camera preview callback is in
        // place before a frame is fed.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        // Reads the activity's Camera through its field named "camera" by reflection, so renaming
        // that field breaks this test.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // Feeds the frame through the preview callback as the camera would deliver it, and the QR
        // code in it holds JSON with id 106.
        shadowOf(camera).invokePreviewCallback(qrFrame("{\"id\":106}"));
        assertTrue(capture.isFinishing());
        // Hands the scanner's result code and intent back to main, as onActivityResult would
        // receive them.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        Activity detail = next(main);
        assertTrue(detail instanceof OderDetailActivity);
        assertEquals(106, detail.getIntent().getIntExtra("oderId", 0));
        // The consume code is shown in a popup window that appears only after the detail has
        // loaded, so the test waits for it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        EditText code = (EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edit_code);
        assertEquals("E5F6", code.getText().toString());
        // The scanned code is filled in and not focusable, so the user cannot edit it.
        assertFalse(code.isFocusable());

        grid.performItemClick(null, 2, 0);
        // A result whose text is not an order's JSON must give the wrong-order toast and start
        // nothing.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", "no order"));
        assertEquals("订单有误，请确认后扫描", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
