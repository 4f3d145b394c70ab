/*
 * Robolectric tests that drive the combo screen and its product chooser through their views, then
 * check the cart table, the shown counts and totals and, for a saved combo, the items the server
 * stored. The helpers open the combo screen with its extras, tick chooser cells by product name,
 * open the cart popup, and poll until the count and total match. Each test begins with loggedIn
 * for the open store, and backendAgain runs after each one.
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.DBUtils;
import com.hz.velrino.DepotActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.TreeMap;

import static com.velrino.hz.ProductsTest.row;
import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chooser and its cart, a combo's details. */
@RunWith(RobolectricTestRunner.class)
public class CombosTest {

    @Before
    public void session() {
        // Every test runs as the open store.
        loggedIn(OPEN_TOKEN, 1, 30);
    }

    @After
    public void reachTheBackend() {
        backendAgain();
    }

    /**
     * position 1 opens a new combo and any other value edits productId; a new combo is added to
     * categoryId -2.
     */
    static ComnboAddPdActivity combo(int position, int productId) {
        return start(ComnboAddPdActivity.class, new Intent(app(), ComnboAddPdActivity.class).putExtra("isComnbo", true)
                .putExtra("categoryId", -2).putExtra("position", position).putExtra("productId", productId));
    }

    /** Opens the chooser from the combo screen and checks the products of its first category. */
    static ChoicePdActivity choose(Activity combo, String... names) {
        // The chooser under test is the activity this click starts.
        combo.findViewById(R.id.btn_comnbo_choice).performClick();
        ChoicePdActivity choice = (ChoicePdActivity) next(combo);
        for (String name : names) {
            // Clicking a cell's check box ticks that product and adds it to the cart.
            cell(choice, name).performClick();
        }
        return choice;
    }

    static CheckBox cell(Activity choice, String name) {
        // The check box inside the food grid cell that shows name.
        return (CheckBox) row(choice.getWindow().getDecorView(), R.id.gridView_depot_food, name).findViewById(R.id.pd_check);
    }

    /** The cart's popup, opened from the cart image. */
    static View cart(Activity choice) {
        choice.findViewById(R.id.image_shop_detail_cart).performClick();
        // The content is read from the latest popup window, so each call opens the popup again.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void waitFor(final Activity choice, final String count, final String total) {
        // Each poll reopens the popup, so the total is read from a fresh view every time.
        waitUntil(() -> ((TextView) choice.findViewById(R.id.tv_count)).getText().toString().equals(count) && ((TextView) cart(choice).findViewById(R.id.tv_popup_shopping_cart_fee)).getText().toString().equals(total));
    }

    @Test
    public void checkedProductsFillTheCartWhoseTotalFollowsPlusMinusAndDeleteAll() {
        // A new combo with two products ticked.
        ChoicePdActivity choice = choose(combo(1, 0), "宫保鸡丁", "鱼香肉丝");
        // The count is distinct products, 2, and ￥54.00 is one of each.
        waitFor(choice, "2", "￥54.00");
        View cart = cart(choice);
        row(cart, R.id.listView_popup_shopping_cart, "宫保鸡丁").findViewById(R.id.image_listitem_popup_shopping_cart_add).performClick();
        // Plus on 宫保鸡丁 adds its unit price, 54 to 82, so it costs ￥28.00 and 鱼香肉丝 ￥26.00; the
        // count stays 2 because it counts products, not units.
        waitFor(choice, "2", "￥82.00");
        assertTrue(texts(row(cart, R.id.listView_popup_shopping_cart, "宫保鸡丁")).contains("2"));
        row(cart, R.id.listView_popup_shopping_cart, "鱼香肉丝").findViewById(R.id.image_listitem_popup_shopping_cart_reduce).performClick();
        // Minus on 鱼香肉丝 at quantity 1 removes it: the count drops to 1, the total is 2 × 28 =
        // ￥56.00, and its cell unticks.
        waitFor(choice, "1", "￥56.00");
        assertFalse(cell(choice, "鱼香肉丝").isChecked());
        assertTrue(cell(choice, "宫保鸡丁").isChecked());

        cart(choice).findViewById(R.id.tv_popup_shopping_cart_del).performClick();
        // Delete-all asks for confirmation first; the positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(choice, "0", "￥0.00");
        // After confirming, the cart table is empty and the cells are unticked.
        assertTrue(DBUtils.Query().isEmpty());
        assertFalse(cell(choice, "宫保鸡丁").isChecked());
    }

    @Test
    public void aComboOfChosenProductsIsSavedWithItsItemsAndListedInTheComboCategory() {
        // Starts from the product screen so the new combo can be seen listed there after the save.
        ActivityController<DepotActivity> depot = Robolectric.buildActivity(DepotActivity.class).setup();
        View root = depot.get().getWindow().getDecorView();
        ProductsTest.tap(root, R.id.listView_depot, "套餐");
        row(root, R.id.gridView_depot_food, "双人套餐");
        ProductsTest.tapTile(depot.get());
        final ComnboAddPdActivity combo = (ComnboAddPdActivity) next(depot.get());
        depot.pause().stop();
        ChoicePdActivity choice = choose(combo, "宫保鸡丁", "鱼香肉丝");
        waitFor(choice, "2", "￥54.00");
        // Raises 宫保鸡丁 to 2 before leaving the chooser.
        row(cart(choice), R.id.listView_popup_shopping_cart, "宫保鸡丁").findViewById(R.id.image_listitem_popup_shopping_cart_add).performClick();
        // Closing the chooser makes the combo screen re-list the cart as "name xN".
        choice.findViewById(R.id.image_depot_back).performClick();
        View items = combo.findViewById(R.id.listView_comnbo);
        waitUntil(() -> texts(items).contains("宫保鸡丁 x2") && texts(items).contains("鱼香肉丝 x1"));

        EditText name = (EditText) combo.findViewById(R.id.edit_comnbo_name);
        EditText price = (EditText) combo.findViewById(R.id.edit_comnbo_price);
        combo.findViewById(R.id.btn_comnbo_save).performClick();
        // With both fields empty only the name gets an error; the price is not checked yet.
        assertEquals("不能为空", name.getError().toString());
        name.setText("t4套餐");
        combo.findViewById(R.id.btn_comnbo_save).performClick();
        assertEquals("不能为空", price.getError().toString());
        // "75" yuan is sent as fee 7500.
        price.setText("75");
        combo.findViewById(R.id.btn_comnbo_save).performClick();
        // A successful add finishes the screen and empties the cart.
        waitUntil(() -> combo.isFinishing());
        assertTrue(DBUtils.Query().isEmpty());
        depot.restart().resume();
        // The product screen lists the new combo with its price shown as ￥75.00.
        assertTrue(texts(row(root, R.id.gridView_depot_food, "t4套餐")).contains("￥75.00"));

        JSONObject saved = null;
        // Reads category -2 from the server to find the saved combo's id by its name.
        for (Object p : call("/api/product/findByCategoryId", new JSONObject().fluentPut("token", OPEN_TOKEN).fluentPut("categoryId", -2)).getJSONArray("data"))
            if ("t4套餐".equals(((JSONObject) p).getString("name"))) saved = (JSONObject) p;
        JSONObject byId = call("/api/product/findById", new JSONObject().fluentPut("token", OPEN_TOKEN).fluentPut("id", saved.getIntValue("id")));
        Map<Integer, Integer> got = new TreeMap<>();
        for (Object i : byId.getJSONArray("data").getJSONObject(0).getJSONArray("items"))
            got.put(((JSONObject) i).getInteger("productId"), ((JSONObject) i).getInteger("quantity"));
        // TreeMap orders entries by productId, so the string is stable: product 11 with quantity 2
        // and product 12 with quantity 1.
        assertEquals("{11=2, 12=1}", got.toString());
        // The server keeps the fee in fen.
        assertEquals(7500, saved.getIntValue("fee"));
    }

    @Test
    public void anExistingCombosItemsAreCheckedInTheChooserWithTheirTotal() {
        // Edit mode for product 17; its data arrives through findById.
        final ComnboAddPdActivity combo = combo(2, 17);
        // Polls because the cart is filled only when the findById reply arrives.
        waitUntil(() -> texts(combo.findViewById(R.id.listView_comnbo)).contains("可乐 x2"));
        assertEquals("双人套餐", ((EditText) combo.findViewById(R.id.edit_comnbo_name)).getText().toString());
        // A stored fee of 6800 shows as "68.00".
        assertEquals("68.00", ((EditText) combo.findViewById(R.id.edit_comnbo_price)).getText().toString());
        ChoicePdActivity choice = choose(combo);
        // The loaded items give a count of 3 and a total of ￥50.00 in the chooser.
        waitFor(choice, "3", "￥50.00");
        assertTrue(cell(choice, "宫保鸡丁").isChecked());
        assertFalse(cell(choice, "鱼香肉丝").isChecked());
        // a cell bound again to a product without a stored choice shows it unchecked
        View kept = row(choice.getWindow().getDecorView(), R.id.gridView_depot_food, "宫保鸡丁");
        AbsListView grid = (AbsListView) kept.getParent();
        // Binds the same view to the next position, 鱼香肉丝, which is not in the cart, so the reused
        // check box must drop the tick it showed for 宫保鸡丁.
        View again = grid.getAdapter().getView(grid.getPositionForView(kept) + 1, kept, grid);
        assertTrue(texts(again).contains("鱼香肉丝"));
        assertFalse(((CheckBox) again.findViewById(R.id.pd_check)).isChecked());
    }

    @Test
    public void theChooserLeavesOutTheComboCategoryWhereverItComes() {
        // The category reply is replaced so that category -2 comes first.
        answer("/api/product/category/findAll", "{\"code\":0,\"msg\":\"成功\",\"data\":[{\"id\":-2,\"name\":\"套餐\"},"
                + "{\"id\":1,\"name\":\"热菜\"},{\"id\":2,\"name\":\"凉菜\"}]}");
        ChoicePdActivity choice = start(ChoicePdActivity.class);
        row(choice.getWindow().getDecorView(), R.id.gridView_depot_food, "宫保鸡丁");
        ListView categories = (ListView) choice.findViewById(R.id.listView_depot);
        // Three categories are sent and two are listed, so only -2 was left out.
        assertEquals(2, categories.getChildCount());
        assertFalse(texts(categories).contains("套餐"));
    }
}
