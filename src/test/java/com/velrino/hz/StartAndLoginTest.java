/*
 * Covers how the app starts and how a merchant logs in. LeadActivity shows the guide pager on a
 * first start, or passes through WelcomeActivity once the "isFrist" flag is set.
 * VerificationActivity sends an SMS code, checks the form and routes by store status: an open
 * store goes to MainActivity and a new user goes to certification. A stored token skips the form,
 * and the Application's onCreate refreshes the stored store status. The session is kept through
 * SPUtils under the keys "token", "storeStatus" and "userId".
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hz.DBUtils.SPUtils;
import com.hz.base.AliCloudPushApplication;
import com.hz.velrino.AuthenticationActivity;
import com.hz.velrino.MainActivity;
import com.hz.velrino.PayMethodActivity;
import com.hz.velrino.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The guide on a first start, the welcome screen later, login by SMS code, the Application's start. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Test
    public void firstStartShowsTheGuideAndSkipOpensTheLogin() {
        LeadActivity lead = start(LeadActivity.class);
        ViewPager pager = (ViewPager) lead.findViewById(R.id.pager);
        // The guide has exactly three pages.
        assertEquals(3, pager.getAdapter().getCount());
        lead.findViewById(R.id.tv_skip).performClick();
        assertEquals(VerificationActivity.class.getName(), nextStartedClass(lead));
        assertTrue(lead.isFinishing());
    }

    @Test
    public void theGuideComesBackWithItsPagesWhenRecreated() {
        // recreate destroys and rebuilds the activity, so the pages checked below are the
        // fragments the FragmentManager restored.
        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class).setup().recreate().get();
        int pages = 0;
        for (Fragment page : lead.getSupportFragmentManager().getFragments()) {
            if (page instanceof BlankFragment) {
                assertNotNull(((ImageView) page.getView().findViewById(R.id.img_banner)).getDrawable());
                pages++;
            }
        }
        // At least one restored page has to be found, or the loop above would pass without
        // checking anything.
        assertTrue(pages > 0);
    }

    @Test
    public void laterStartGoesThroughWelcomeToTheLogin() {
        // With "isFrist" stored as true, LeadActivity skips the guide and opens the welcome
        // screen.
        SPUtils.put(app(), "isFrist", true);
        LeadActivity lead = start(LeadActivity.class);
        Activity welcome = next(lead);
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(texts(welcome.getWindow().getDecorView()).contains("0.6.6"));
        // Waiting two seconds lets the welcome screen's delayed move to the login run.
        settle(2000);
        Intent login = shadowOf(welcome).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), login.getComponent().getClassName());
        // The welcome screen forwards its version to the login as the "versionName" extra.
        assertEquals("0.6.6", login.getStringExtra("versionName"));
    }

    @Test
    public void loginBySmsCodeStoresTheSessionAndOpensTheMainScreen() {
        final VerificationActivity login = start(VerificationActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.edit_phone);
        EditText code = (EditText) login.findViewById(R.id.edit_verifi);
        final TextView send = (TextView) login.findViewById(R.id.tv_code);
        phone.setText(OPEN_PHONE);
        send.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the code has been issued and a toast has been shown, so the
                // countdown checked below has started.
                return smsCode(OPEN_PHONE) != null && ShadowToast.getLatestToast() != null;
            }
        });
        // After sending, the button shows a countdown instead of its label.
        assertTrue(send.getText().toString().startsWith("剩余"));

        // Picks a code certain to be wrong: "1111" when the issued code is "0000", and "0000"
        // otherwise.
        code.setText("0000".equals(smsCode(OPEN_PHONE)) ? "1111" : "0000");
        // Calls the button's click handler directly, with a null view.
        login.userRegist(null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends on a toast other than the sent-code one, which is the reply to the
                // wrong code.
                return ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().contains("验证码已发送");
            }
        });
        assertFalse(login.isFinishing());
        // A refused code stores no token, so the default "" comes back.
        assertEquals("", SPUtils.get(app(), "token", ""));

        code.setText(smsCode(OPEN_PHONE));
        login.userRegist(null);
        assertEquals(MainActivity.class.getName(), nextStartedClass(login));
        assertTrue(((String) SPUtils.get(app(), "token", "")).length() > 0);
        // An open store's status is above 20.
        assertTrue((Integer) SPUtils.get(app(), "storeStatus", 0) > 20);
        // The user id saved for OPEN_PHONE is 1.
        assertEquals(1, SPUtils.get(app(), "userId", 0));
    }

    @Test
    public void anUnknownPhoneRegistersWithoutAStore() {
        VerificationActivity login = start(VerificationActivity.class);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13600136000");
        login.findViewById(R.id.tv_code).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return smsCode("13600136000") != null;
            }
        });
        ((EditText) login.findViewById(R.id.edit_verifi)).setText(smsCode("13600136000"));
        login.userRegist(null);
        assertEquals(AuthenticationActivity.class.getName(), nextStartedClass(login));
        // The default -1 tells a stored 0, meaning no store, apart from a missing key.
        assertEquals(0, SPUtils.get(app(), "storeStatus", -1));
    }

    @Test
    public void theFormRefusesEmptyFieldsAndMalformedCodes() {
        VerificationActivity login = start(VerificationActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.edit_phone);
        EditText code = (EditText) login.findViewById(R.id.edit_verifi);
        // Sending with an empty phone marks the phone field instead of requesting a code.
        login.findViewById(R.id.tv_code).performClick();
        assertNotNull(phone.getError());
        login.userRegist(null);
        assertNotNull(phone.getError());
        phone.setText(OPEN_PHONE);
        login.userRegist(null);
        assertEquals("请输入验证码", code.getError().toString());
        // The refused codes are too short (3 digits), too long (7 digits) and not all digits, so
        // only 4 to 6 digits pass.
        for (String bad : new String[]{"123", "1234567", "12a4"}) {
            // Clearing the error first makes each pass check the error set by that submit.
            code.setError(null);
            code.setText(bad);
            login.userRegist(null);
            assertEquals("请输入4-6位数验证码", code.getError().toString());
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStoredSessionSkipsTheLoginAndReportsTheDevice() {
        loggedIn(OPEN_TOKEN, 1, 30);
        // Baseline of successful device reports, so the wait below needs a new one.
        final int reports = logCount("[req] /api/merchant/device/update code=0");
        // A stored token makes the login skip its form and forward "versionName" to MainActivity.
        VerificationActivity login = start(VerificationActivity.class, new Intent(app(), VerificationActivity.class).putExtra("versionName", "0.6.6"));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0.6.6", main.getStringExtra("versionName"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logCount("[req] /api/merchant/device/update code=0") > reports;
            }
        });
    }

    @Test
    public void theAgreementLinkOpensItsPage() {
        VerificationActivity login = start(VerificationActivity.class);
        login.findViewById(R.id.tv_xieyi).performClick();
        Activity page = next(login);
        assertTrue(page instanceof PayMethodActivity);
        assertEquals("商户协议", ((TextView) page.findViewById(R.id.tv_paymethod_title)).getText().toString());
        assertEquals("http://m.merchant-site.example/pact", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_pay)).getLastLoadedUrl());
    }

    @Test
    public void theApplicationRefreshesTheStoreStatusOfAStoredSession() {
        // A stale status of 99 is stored, so only a refresh from the backend can turn it into 10.
        loggedIn(REVIEW_TOKEN, 2, 99);
        ((AliCloudPushApplication) app()).onCreate();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.valueOf(10).equals(SPUtils.get(app(), "storeStatus", 0));
            }
        });
        // The Application's start has set its static sApi.
        assertNotNull(AliCloudPushApplication.sApi);
    }
}
