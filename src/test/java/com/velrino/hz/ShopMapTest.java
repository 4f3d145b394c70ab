/*
 * Tests the shop settings screen, its Baidu map place picker and merchant certification.
 * ShopSetActivity starts BaiduMapActivity for a result, passing the store's current location. The
 * map saves the picked location itself, and ShopSetActivity saves the address once the result
 * comes back. The store helper reads the store record straight from the backend so that saved
 * values can be compared with it. deviceAtTheEastStation and the location permissions decide where
 * the map centres when the store has no point.
 */
package com.velrino.hz;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.hz.velrino.AuthenticationActivity;
import com.hz.velrino.BaiduMapActivity;
import com.hz.velrino.ShopSetActivity;
import com.hz.view.ProgressDialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Shop settings with the map picker, and merchant certification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough for all eight places
public class ShopMapTest {
    /**
     * The two permissions are passed in this order to onRequestPermissionsResult, and the grant
     * arrays line up with it.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Returns the first store in the detail reply's data array for the token.
     */
    private static JSONObject store(String token) {
        JSONObject body = new JSONObject();
        body.put("token", token);
        return call("/api/store/det", body).getJSONArray("data").getJSONObject(0);
    }

    /** The device stands at Hangzhou East station. */
    private static void deviceAtTheEastStation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2960);
        here.setLongitude(120.2190);
        // Sets the GPS provider's last known fix, which the map gets when it asks LocationManager
        // for the device's position.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static LatLng centre(BaiduMapActivity map) {
        // The map's current centre is the target of its MapStatus.
        return ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
    }

    @Test
    public void aPlacePickedOnTheMapBecomesTheStoreAddressAndLocation() {
        loggedIn(OPEN_TOKEN, 1, 30);
        ShopSetActivity shop = start(ShopSetActivity.class);
        TextView address = (TextView) shop.findViewById(R.id.tv_shopset_address);
        // The address is empty until the store detail arrives, so waiting for it means the form
        // has been filled.
        waitUntil(() -> address.getText().length() > 0);
        JSONObject before = store(OPEN_TOKEN);
        assertEquals(before.getString("name"), ((TextView) shop.findViewById(R.id.tv_shopset_name)).getText().toString());
        assertEquals(before.getString("phone"), ((TextView) shop.findViewById(R.id.tv_shopset_phone)).getText().toString());
        assertEquals(before.getString("address"), address.getText().toString());

        shop.findViewById(R.id.layout_shopset_address).performClick();
        // getNextStartedActivityForResult confirms the map was started for a result, which is why
        // that result is later handed back with receiveResult.
        Intent toMap = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(BaiduMapActivity.class.getName(), toMap.getComponent().getClassName());
        // The store's saved point is passed as the "location" extra so the map can centre on it.
        assertEquals(before.getString("location"), toMap.getStringExtra("location"));

        // Granting before the start means the map gets location access at once, without a
        // permission request.
        shadowOf((Application) app()).grantPermissions(LOCATION);
        deviceAtTheEastStation();
        BaiduMapActivity map = start(BaiduMapActivity.class, toMap);
        ListView places = (ListView) map.findViewById(R.id.listview_map);
        // getChildCount counts only the rows laid out, which is why the class asks for h1200dp,
        // tall enough for all eight.
        waitUntil(() -> places.getChildCount() == 8);
        // the store's own point, not the device's, is the centre: the nearest place to it comes first
        assertEquals("浙江大学玉泉校区", text(places.getChildAt(0), R.id.tv_adName));
        assertEquals("武林广场", text(places.getChildAt(1), R.id.tv_adName));
        places.performItemClick(places.getChildAt(1), 1, 0);
        assertTrue(map.isFinishing());
        // The map finishes with result code 6, and the same code is passed back to ShopSetActivity
        // below.
        assertEquals(6, shadowOf(map).getResultCode());
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals("杭州市下城区体育场路", picked.getStringExtra("address"));
        // The "LatLng" extra is latitude and longitude joined by a comma.
        assertEquals("30.278,120.17", picked.getStringExtra("LatLng"));
        // The store's location changes before any result is handed back, so the map screen saves
        // the point itself.
        waitUntil(() -> "30.278,120.17".equals(store(OPEN_TOKEN).getString("location")));

        // Only after this result does the shop screen show and save the new address.
        shadowOf(shop).receiveResult(toMap, 6, picked);
        assertEquals("杭州市下城区体育场路", address.getText().toString());
        waitUntil(() -> "杭州市下城区体育场路".equals(store(OPEN_TOKEN).getString("address")));
    }

    @Test
    public void withoutAStorePointTheDeviceCentresTheMapAndTheSearchBoxMovesIt() {
        loggedIn(OPEN_TOKEN, 1, 30);
        deviceAtTheEastStation();
        // An empty "location" extra means the store has no point, so the map falls back to the
        // device's fix.
        BaiduMapActivity map = start(BaiduMapActivity.class, new Intent(app(), BaiduMapActivity.class).putExtra("location", ""));
        // Without a grant the map asks for location access with request code 0.
        assertEquals(0, shadowOf(map).getLastRequestedPermission().requestCode);
        map.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("访问被拒绝！", ShadowToast.getTextOfLatestToast());
        // without access, and then before the first fix, the buttons do nothing
        map.searchButtonProcess(null);
        map.Tolocation(null);
        map.btnSure(null);
        assertFalse(map.isFinishing());
        // Granting through the callback and then pressing locate makes the map centre on the
        // device, with the nearest place listed first.
        map.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        map.Tolocation(null);
        ListView places = (ListView) map.findViewById(R.id.listview_map);
        waitUntil(() -> places.getChildCount() == 8);
        assertEquals("杭州东站", text(places.getChildAt(0), R.id.tv_adName));
        // The centre matches the device's latitude to within 1e-9.
        assertEquals(30.2960, centre(map).latitude, 1e-9);

        EditText key = (EditText) map.findViewById(R.id.searchkey);
        key.setText("天目山路");
        map.searchButtonProcess(null);
        // Waits for both the centre and the first row to change, because a search moves the map
        // and reloads the places.
        waitUntil(() -> centre(map).latitude == 30.2720 && "西溪湿地".equals(text(places.getChildAt(0), R.id.tv_adName)));
        assertEquals(120.0700, centre(map).longitude, 1e-9);

        key.setText("没有这个地方");
        map.searchButtonProcess(null);
        waitUntil(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
        // A search that finds nothing shows a toast and leaves the centre where the last search
        // put it.
        assertEquals(30.2720, centre(map).latitude, 1e-9);
    }

    @Test
    public void certificationRefusesEmptyFieldsInOrderThenAppliesAndWaits() {
        // A new phone number gives a fresh user whose storeStatus is 0, meaning no store yet.
        JSONObject own = session("13500135000");
        String token = own.getString("token");
        assertEquals(0, own.getIntValue("storeStatus"));
        loggedIn(token, own.getIntValue("id"), 0);
        AuthenticationActivity auth = start(AuthenticationActivity.class);
        // The screen shows a shared progress dialog while it loads, and the form is used only
        // after that dialog has closed.
        waitUntil(() -> !ProgressDialogUtils.progressDialog.isShowing());
        EditText name = (EditText) auth.findViewById(R.id.edit_auth_name);
        EditText address = (EditText) auth.findViewById(R.id.edit_auth_address);
        EditText phone = (EditText) auth.findViewById(R.id.edit_auth_phone);
        // Each submit marks only the first empty field, in the order name, address, phone, so
        // filling one field at a time walks through all three errors.
        auth.findViewById(R.id.btn_auth_submit).performClick();
        assertEquals("不能为空", name.getError().toString());
        name.setText("小李面馆");
        auth.findViewById(R.id.btn_auth_submit).performClick();
        assertEquals("不能为空", address.getError().toString());
        address.setText("杭州市西湖区文一路8号");
        auth.findViewById(R.id.btn_auth_submit).performClick();
        assertEquals("不能为空", phone.getError().toString());
        // The store status is still 0 after three refused submits, so none of them reached the
        // backend.
        assertEquals(0, store(token).getIntValue("status"));

        phone.setText("0571-81112222");
        auth.findViewById(R.id.btn_auth_submit).performClick();
        assertEquals(WaitActivity.class.getName(), nextStartedClass(auth));
        assertTrue(auth.isFinishing());
        JSONObject applied = store(token);
        // Status strictly between 0 and 20 is the band that REVIEW_TOKEN's 10 falls in, meaning
        // the application is awaiting review.
        assertTrue(applied.getIntValue("status") > 0 && applied.getIntValue("status") < 20);
        assertEquals("小李面馆", applied.getString("name"));
    }
}
