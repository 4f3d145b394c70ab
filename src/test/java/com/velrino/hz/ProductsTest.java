/*
 * Drives the depot screen, the category editor and the product form under Robolectric, checking
 * each change against the product API called directly with the open token. A logged-in session
 * starts each test and backendAgain() runs after each one, so answers replaced through answer() do
 * not carry over. The helpers poll a list or grid until a child row shows a text, click rows by
 * their position, and click the grid's last tile to add a product. The editor and form tests open
 * the started screen with next(), save it, wait until it finishes and then bring the calling
 * screen back, either by starting it again or by restarting and resuming its controller.
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hz.velrino.DepotActivity;
import com.hz.view.ProgressDialogUtils;
import com.hz.velrino.EditDepotActivity;
import com.hz.velrino.NewActivity;
import com.hz.velrino.PdDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The depot's categories and grid, the category editor, a product's details. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @Before
    public void session() {
        // Every test runs as the same logged-in merchant whose categories and products the direct
        // calls read.
        loggedIn(OPEN_TOKEN, 1, 30);
    }

    @After
    public void reachTheBackend() {
        backendAgain();
    }

    /** Waits until a row of the list (or grid) shows the text, and returns that row. */
    static View row(final View root, final int listId, final String text) {
        // A one-slot array lets the polling lambda hand back the row it found.
        final View[] found = new View[1];
        waitUntil(() -> {
            AbsListView list = (AbsListView) root.findViewById(listId);
            // Only the children on screen are searched, not the whole adapter; if several match,
            // the last one is kept.
            for (int i = 0; list != null && i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    static void tap(View root, int listId, String text) {
        View row = row(root, listId, text);
        AbsListView list = (AbsListView) row.getParent();
        // The position comes from the list for that child view, so it stays right when the list is
        // scrolled.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, 0);
    }

    static void tapTile(Activity depot) {
        AbsListView grid = (AbsListView) depot.findViewById(R.id.gridView_depot_food);
        // Pairs the last visible child with the last adapter position, so it assumes every tile is
        // on screen; that last tile is the one that opens the add form.
        View tile = grid.getChildAt(grid.getChildCount() - 1);
        grid.performItemClick(tile, grid.getCount() - 1, 0);
    }

    @Test
    public void theDepotListsCategoriesAndTheSelectedOnesProductsAndOpensTheirScreens() {
        DepotActivity depot = start(DepotActivity.class);
        View root = depot.getWindow().getDecorView();
        row(root, R.id.listView_depot, "饮品");
        // 宫保鸡丁 is expected in the first category's grid before any category is tapped.
        assertTrue(texts(row(root, R.id.gridView_depot_food, "宫保鸡丁")).contains("￥28.00"));
        tap(root, R.id.listView_depot, "凉菜");
        assertTrue(texts(row(root, R.id.gridView_depot_food, "拍黄瓜")).contains("￥12.00"));
        // Tapping a category replaces the grid rather than adding to it.
        assertFalse(texts(depot.findViewById(R.id.gridView_depot_food)).contains("宫保鸡丁"));
        tapTile(depot);
        Intent add = shadowOf(depot).getNextStartedActivity();
        assertEquals(PdDetailsActivity.class.getName(), add.getComponent().getClassName());
        // The add tile for the second category passes position 1 and pos 1.
        assertEquals(1, add.getIntExtra("position", 0));
        assertEquals(1, add.getIntExtra("pos", -1));
        tap(root, R.id.gridView_depot_food, "皮蛋豆腐");
        Intent edit = shadowOf(depot).getNextStartedActivity();
        assertEquals(PdDetailsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("position", 0));
        // Tapping an existing product passes its grid position and its productId instead.
        assertEquals(14, edit.getIntExtra("productId", 0));

        tap(root, R.id.listView_depot, "套餐");
        tap(root, R.id.gridView_depot_food, "双人套餐");
        Intent combo = shadowOf(depot).getNextStartedActivity();
        // The 套餐 category opens a different screen for both an existing product and the add tile.
        assertEquals(ComnboAddPdActivity.class.getName(), combo.getComponent().getClassName());
        assertEquals(2, combo.getIntExtra("position", 0));
        assertEquals(17, combo.getIntExtra("productId", 0));
        tapTile(depot);
        combo = shadowOf(depot).getNextStartedActivity();
        assertEquals(ComnboAddPdActivity.class.getName(), combo.getComponent().getClassName());
        assertEquals(1, combo.getIntExtra("position", 0));
        // The add tile in 套餐 passes categoryId -2.
        assertEquals(-2, combo.getIntExtra("categoryId", 0));
    }

    static boolean hasCategory(String name) {
        // Matches the name anywhere in the raw JSON text, so a name that is part of another name
        // also counts.
        return call("/api/product/category/findAll", new JSONObject().fluentPut("token", OPEN_TOKEN)).toJSONString().contains(name);
    }

    static String count(Activity edit) {
        return ((TextView) edit.findViewById(R.id.tv_count)).getText().toString();
    }

    /** Saves the NewActivity the editor opened with the name, and reopens the editor as a return to it would. */
    static EditDepotActivity save(EditDepotActivity edit, String type, String name) {
        final Activity form = next(edit);
        // The form's type extra tells new (新建) from rename (修改).
        assertEquals(type, form.getIntent().getStringExtra("type"));
        ((EditText) form.findViewById(R.id.ed_new_depot)).setText(name);
        form.findViewById(R.id.but_new_depot_conservation).performClick();
        waitUntil(() -> form.isFinishing());
        // A fresh editor stands in for the one the form would return to, so its count and rows
        // come from a new load.
        return start(EditDepotActivity.class);
    }

    @Test
    public void categoriesAreCountedCreatedRenamedAndDeleted() {
        // The server's category count before the test, which the editor's count label must match.
        final int before = call("/api/product/category/findAll", new JSONObject().fluentPut("token", OPEN_TOKEN)).getJSONArray("data").size();
        final EditDepotActivity edit = start(EditDepotActivity.class);
        waitUntil(() -> count(edit).equals("分类数量：" + before));
        View fixed = row(edit.getWindow().getDecorView(), R.id.listView_editdepot, "套餐");
        // The fixed 套餐 category hides both its edit and delete icons.
        assertEquals(View.GONE, fixed.findViewById(R.id.image_editdepot_itemlist_edit).getVisibility());
        assertEquals(View.GONE, fixed.findViewById(R.id.image_editdepot_itemlist_dele).getVisibility());

        edit.findViewById(R.id.tv_editdepot_newdepot).performClick();
        // peek leaves the intent queued; the form is started from it directly.
        Intent intent = shadowOf(edit).peekNextStartedActivity();
        NewActivity empty = start(NewActivity.class, intent);
        empty.findViewById(R.id.but_new_depot_conservation).performClick();
        // Saving with an empty name sets the field error and keeps the form open.
        assertEquals("不能为空", ((EditText) empty.findViewById(R.id.ed_new_depot)).getError().toString());
        assertFalse(empty.isFinishing());

        // The name ends with a number below 100000 from the clock, so reruns are unlikely to
        // collide with a name left on the server.
        String name = "t4分类" + System.nanoTime() % 100000;
        final EditDepotActivity edit2 = save(edit, "新建", name);
        assertTrue(hasCategory(name));
        View row = row(edit2.getWindow().getDecorView(), R.id.listView_editdepot, name);
        // The new category raises the count by one.
        assertEquals("分类数量：" + (before + 1), count(edit2));
        row.findViewById(R.id.image_editdepot_itemlist_edit).performClick();
        // The rename form is opened with the current name as pdName.
        assertEquals(name, shadowOf(edit2).peekNextStartedActivity().getStringExtra("pdName"));
        final EditDepotActivity edit3 = save(edit2, "修改", name + "改");
        assertTrue(hasCategory(name + "改"));

        row(edit3.getWindow().getDecorView(), R.id.listView_editdepot, name + "改").findViewById(R.id.image_editdepot_itemlist_dele).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Deleting brings the count back to the starting value.
        waitUntil(() -> count(edit3).equals("分类数量：" + before));
        // name is a prefix of the deleted name+"改", so a false result shows that neither remains
        // on the server.
        assertFalse(hasCategory(name));
    }

    @Test
    public void aFailedCategoryLoadShowsTheFailLayoutAndAFailedSaveEndsItsDialog() {
        // A code 2 answer with a message must show the fail layout and toast that message on all
        // three screens.
        answer("/api/product/category/findAll", "{\"code\":2,\"msg\":\"系统繁忙\"}");
        for (Class<? extends Activity> screen : new Class[]{EditDepotActivity.class, DepotActivity.class, ChoicePdActivity.class}) {
            Activity categories = start(screen);
            // Waits both for the fail layout and for the progress dialog to close, so the toast
            // checked next is the final one.
            waitUntil(() -> categories.findViewById(R.id.layout_fail).getVisibility() == View.VISIBLE && !ProgressDialogUtils.progressDialog.isShowing());
            assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        }
        String[][] saves = {{"新建", "/api/product/category/add"}, {"修改", "/api/product/category/update"}};
        for (String[] save : saves) {
            // With a null answer a save must toast the network message, close its dialog and keep
            // the form open.
            answer(save[1], null);
            ShadowToast.reset();
            // id 2 is passed for both types; the rename path sends it to update.
            NewActivity form = start(NewActivity.class, new Intent(app(), NewActivity.class).putExtra("type", save[0]).putExtra("id", 2));
            ((EditText) form.findViewById(R.id.ed_new_depot)).setText("t4凉面");
            form.findViewById(R.id.but_new_depot_conservation).performClick();
            waitUntil(() -> "网络环境差，请检查一下网络".equals(ShadowToast.getTextOfLatestToast()) && !ProgressDialogUtils.progressDialog.isShowing());
            assertFalse(form.isFinishing());
        }
    }

    @Test
    public void aRecreatedDepotKeepsShowingTheChosenCategory() {
        ActivityController<DepotActivity> depot = Robolectric.buildActivity(DepotActivity.class).setup();
        View root = depot.get().getWindow().getDecorView();
        tap(root, R.id.listView_depot, "凉菜");
        row(root, R.id.gridView_depot_food, "拍黄瓜");
        // The category list is made to fail before recreating, so the grid after recreate must
        // still show 凉菜's products.
        answer("/api/product/category/findAll", null);
        depot.recreate();
        row(depot.get().getWindow().getDecorView(), R.id.gridView_depot_food, "拍黄瓜");
    }

    /** Opens the screen the depot started, and once it closes brings the depot back to the front. */
    static void saveAndReturn(ActivityController<DepotActivity> depot, String name, String price, int button) {
        final Activity details = next(depot.get());
        // The depot is paused and stopped as it would be while the form covers it.
        depot.pause().stop();
        // Waits for the form's loading dialog before typing, so loaded data does not overwrite the
        // typed text.
        waitUntil(() -> !ProgressDialogUtils.progressDialog.isShowing());
        if (name != null) {
            ((EditText) details.findViewById(R.id.edit_pd_name)).setText(name);
            ((EditText) details.findViewById(R.id.edit_pd_price)).setText(price);
        }
        details.findViewById(button).performClick();
        waitUntil(() -> details.isFinishing());
        // The depot is brought back only after a save with a name; after a delete it is left as it
        // is.
        if (name != null) depot.restart().resume();
    }

    @Test
    public void aProductIsAddedEditedAndDeletedInItsCategorysGrid() {
        ActivityController<DepotActivity> depot = Robolectric.buildActivity(DepotActivity.class).setup();
        View root = depot.get().getWindow().getDecorView();
        tap(root, R.id.listView_depot, "饮品");
        row(root, R.id.gridView_depot_food, "酸梅汤");
        tapTile(depot.get());
        PdDetailsActivity form = (PdDetailsActivity) next(depot.get());
        EditText name = (EditText) form.findViewById(R.id.edit_pd_name);
        EditText price = (EditText) form.findViewById(R.id.edit_pd_price);
        form.findViewById(R.id.btn_pd_save).performClick();
        // An empty name is refused first, before the price is checked.
        assertEquals("不能为空", name.getError().toString());
        name.setText("t4奶茶");
        form.findViewById(R.id.btn_pd_save).performClick();
        // With a name but no price the price field gets the error and the form stays open.
        assertEquals("不能为空", price.getError().toString());
        assertFalse(form.isFinishing());

        tapTile(depot.get());
        // A price of 9.5 is shown as ￥9.50.
        saveAndReturn(depot, "t4奶茶", "9.5", R.id.btn_pd_save);
        assertTrue(texts(row(root, R.id.gridView_depot_food, "t4奶茶")).contains("￥9.50"));
        JSONObject all = call("/api/product/findByCategoryId", new JSONObject().fluentPut("token", OPEN_TOKEN).fluentPut("categoryId", 3));
        // The server keeps the fee in hundredths: 9.5 is stored as 950 in category 3, where 饮品's
        // products are read from.
        assertTrue(all.toJSONString().contains("\"fee\":950"));

        tap(root, R.id.gridView_depot_food, "t4奶茶");
        saveAndReturn(depot, "t4奶绿", "12", R.id.btn_pd_save);
        assertTrue(texts(row(root, R.id.gridView_depot_food, "t4奶绿")).contains("￥12.00"));
        // Editing replaces the product in the grid rather than adding a second tile.
        assertFalse(texts(root.findViewById(R.id.gridView_depot_food)).contains("t4奶茶"));

        tap(root, R.id.gridView_depot_food, "t4奶绿");
        saveAndReturn(depot, null, null, R.id.btn_pd_delete);
        final View grid = root.findViewById(R.id.gridView_depot_food);
        // The delete must remove the product while the category's other products stay.
        waitUntil(() -> !texts(grid).contains("t4奶绿") && texts(grid).contains("酸梅汤"));
        assertFalse(call("/api/product/findByCategoryId", new JSONObject().fluentPut("token", OPEN_TOKEN).fluentPut("categoryId", 3)).toJSONString().contains("t4奶"));
    }
}
