/*
 * Drives the app's paid-service and shop screens under Robolectric against a backend that TestApp
 * starts before each test and stops after, checking that every payment path ends unpaid while
 * order, invoice and door-data flows change what the screens show. Each test clicks through real
 * views, takes the Intent the current screen started and hands it to TestApp.open, so every step
 * depends on the previous screen having started something. Backend replies arrive asynchronously,
 * so checks poll through TestApp.waitUntil. Rows are located by scrolling RecyclerViews and idling
 * the main looper so items get bound. Web pages are driven by invoking the bridge object
 * registered on their WebView.
 */
package com.brimetix.littlesnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.shoppermall.OrderDetailActivity;
import com.brimetix.littlesnail.shoppermall.OrderInputAllActivity;
import com.brimetix.littlesnail.shoppermall.OrderInvoiceActivity;
import com.brimetix.littlesnail.shoppermall.OrderManageActivity;
import com.brimetix.littlesnail.shoppermall.PayOrderActivity;
import com.brimetix.littlesnail.shoppermall.ShoppingMallWebActivity;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.uiservice.FacePhotoPayActivity;
import com.brimetix.littlesnail.wxapi.WXPayEntryActivity;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying the face-recognition service and the smart-lock shop's orders against the backend
 * stand-in: every payment stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Compared with equals against the latest toast, so the app must show exactly this wording for
     * any payment test to pass.
     */
    private static final String UNPAID = "Online payment is not available here; the order stays unpaid";

    @Before
    public void setUp() {
        // Every test needs the backend, since login and every screen load go through it.
        TestApp.startBackend();
    }

    @After
    public void tearDown() {
        // Runs even when a test has already stopped the backend itself.
        TestApp.stopBackend();
    }

    @Test
    public void buyingTheFaceServiceByWeChatStaysUnpaid() {
        MainActivity main = TestApp.logIn();
        // openService returns the Intent the grid item started, and TestApp.open builds the face
        // screen from it.
        FacePhotoPayActivity face = TestApp.open(openService(main, R.string.ver_face_open));
        assertEquals("One year", text(face, R.id.tv_btn));
        face.findViewById(R.id.layout_pay).performClick();
        // The confirmation dialog is identified by the id of its confirm button, which is clicked
        // below.
        Dialog confirm = TestApp.shownDialog(R.id.bt_title_message_confirm);
        assertTrue(text(confirm.findViewById(R.id.tv_title_message_msg)).contains(face.getString(R.string.face_pay_dialog_hint21)));
        confirm.findViewById(R.id.bt_title_message_confirm).performClick();

        // Confirming starts the pay screen; the test pins the order type the face screen puts on
        // that Intent.
        Intent pay = TestApp.nextStarted(face);
        assertEquals(1, pay.getIntExtra("order_type", 0));
        PayOrderActivity payOrder = TestApp.open(pay);
        // Advancing the main looper clock by two seconds lets the pay screen update its time text
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(payOrder, R.id.payorder_time).contains(payOrder.getString(R.string.paytherest)));

        payOrder.findViewById(R.id.payorder_submit).performClick();
        // waitUntil polls because the refusal arrives only after the backend answers the submit.
        TestApp.waitUntil(() -> UNPAID.equals(ShadowToast.getTextOfLatestToast()));

        // WeChat itself reports success: the server's pay state still says unpaid.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // errCode 0 is the SDK's success code; onResp is called directly, so no payment app has to
        // run.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // A success response closes the pay screen even though the server never marked the order
        // paid.
        TestApp.waitUntil(payOrder::isFinishing);
        // The face screen has the home data refreshed (its loading dialog closes when that is done).
        TestApp.waitUntil(() -> {
            // Keeps the last LoadingDialog among all shown dialogs, so the wait is on the most
            // recently opened one finishing.
            Dialog loading = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                loading = d instanceof LoadingDialog ? d : loading;
            }
            return !loading.isShowing();
        });
        // Pay options still shown and order state hidden means the screen still offers the
        // purchase.
        assertEquals(View.VISIBLE, face.findViewById(R.id.layout_pay_type).getVisibility());
        assertEquals(View.GONE, face.findViewById(R.id.layout_order_state_info).getVisibility());
        // The stored expiry keeps its default of 0, so nothing recorded a bought service.
        assertEquals(0L, LSSpUtil.get("def_room_face_expire_time", 0L));
    }

    @Test
    public void boughtFaceServiceWithoutPhotoAsksForOneAndOffersRenewal() {
        // Logs in through the login screen with another number, whose backend data has the service
        // bought but no photo yet.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.enterPhoneAndCode(login, "13800000002");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = TestApp.open(TestApp.nextStarted(login));
        FacePhotoPayActivity face = TestApp.open(openService(main, R.string.ver_face_open));

        // The add-photo section appears only after the backend reply, so the wait comes before the
        // other visibility checks.
        TestApp.waitUntil(() -> face.findViewById(R.id.layout_add_photo).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, face.findViewById(R.id.layout_order_state_info).getVisibility());
        assertEquals(View.GONE, face.findViewById(R.id.layout_pay_type).getVisibility());
        assertEquals(View.GONE, face.findViewById(R.id.layout_face_photo_info).getVisibility());

        face.findViewById(R.id.tv_renewal).performClick();
        // Renewal opens a dialog holding the pay layout, offering the same one-year plan.
        assertEquals("One year", text(TestApp.shownDialog(R.id.layout_pay).findViewById(R.id.tv_btn)));
    }

    @Test
    public void orderListShowsTheTrialAndCancellingTakesTheLockDown() {
        OrderManageActivity orders = openOrders();
        // The row is found by its goods name; state and trial days come from the same item.
        View row = waitForRow(orders, R.id.recy_ordermanage, "Iris lock H1");
        assertEquals(orders.getString(R.string.lockstate_inthetrial), text(row, R.id.item_ordermanag_state));
        // The remaining trial days are shown as the bare number.
        assertEquals("9", text(row, R.id.item_ordermanag_tv_timeout));

        row.performClick();
        OrderDetailActivity detail = TestApp.open(TestApp.nextStarted(orders));
        // The empty view is hidden once the detail data has loaded; reading fields earlier would
        // see unfilled text.
        TestApp.waitUntil(() -> detail.findViewById(R.id.empty_ordermanage).getVisibility() == View.GONE);
        assertEquals(orders.getString(R.string.lockstate_inthetrial), text(detail, R.id.orderdet_tv_type));
        assertEquals("9", text(detail, R.id.orderdet_lin_goodstry_day));

        detail.findViewById(R.id.orderdetail_cancle).performClick();
        Dialog dialog = TestApp.shownDialog(R.id.orderdetailcancle_tv);
        // The cancel dialog for a trial order warns that the lock will be taken down.
        assertEquals(detail.getString(R.string.splitlock), text(dialog.findViewById(R.id.orderdetailcancle_tv)));
        dialog.findViewById(R.id.bt_dialog_allkey_det_confirm).performClick();
        TestApp.waitUntil(detail::isFinishing);
        assertEquals(detail.getString(R.string.ordercancel_succ), ShadowToast.getTextOfLatestToast());
        // The list reloads after the detail closes; the same order now shows the to-be-dismantled
        // state.
        waitForRow(orders, R.id.recy_ordermanage, orders.getString(R.string.lockstate_tobedismantled));
    }

    @Test
    public void orderDetailThatFailedToLoadIgnoresItsButtons() {
        OrderManageActivity orders = openOrders();
        waitForRow(orders, R.id.recy_ordermanage, "Iris lock H1").performClick();
        Intent intent = TestApp.nextStarted(orders);
        // The backend is stopped after the Intent is captured but before the detail screen starts,
        // so its load request fails.
        TestApp.backend.stop();
        OrderDetailActivity detail = TestApp.open(intent);
        // The toast dialog confirms the failure before the button is tried.
        TestApp.shownDialog(R.id.toast);   // the request failed
        detail.findViewById(R.id.orderdetail_submit).performClick();
        // With no detail data, submit starts no screen at all.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void payingAShopOrderByAlipayStaysUnpaid() {
        OrderManageActivity orders = openOrders();
        View row = waitForRow(orders, R.id.recy_ordermanage, "Iris lock H1");
        row.findViewById(R.id.item_ordermanag_gopay).performClick();
        PayOrderActivity payOrder = TestApp.open(TestApp.nextStarted(orders));
        // Selects the second payment option before submitting.
        payOrder.findViewById(R.id.payorder_relat_zhifubao).performClick();
        payOrder.findViewById(R.id.payorder_submit).performClick();
        TestApp.waitUntil(() -> UNPAID.equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the success response in the face test, a refusal leaves the pay screen open.
        assertFalse(payOrder.isFinishing());
    }

    @Test
    public void doorSizeAndPhotoAreSentOnlyWhenAllAreGiven() throws IOException {
        OrderManageActivity orders = openOrders();
        String awaitingInstallation = orders.getString(R.string.lockstate_payinstallation);
        // Only orders in the awaiting-installation state show the door-data button used here.
        waitForRow(orders, R.id.recy_ordermanage, awaitingInstallation).findViewById(R.id.item_ordermanag_inputdata).performClick();
        OrderInputAllActivity input = TestApp.open(TestApp.nextStarted(orders));
        // The submit button starts disabled and stays so until sizes and a photo are all given.
        assertFalse(input.findViewById(R.id.orderinputall_btn).isClickable());

        input.findViewById(R.id.orderinputall_tv_parameter).performClick();
        // Tapping the parameter field opens a dialog; waiting for it proves the tap worked.
        TestApp.shownDialog(R.id.bt_dialog_orderinputall_confirm);

        ((EditText) input.findViewById(R.id.orderinputall_edit_updata1)).setText("2000");
        ((EditText) input.findViewById(R.id.orderinputall_edit_updata2)).setText("900");
        ((EditText) input.findViewById(R.id.orderinputall_edit_updata3)).setText("50");
        // Three sizes alone, entered just above, do not enable the button.
        assertFalse(input.findViewById(R.id.orderinputall_btn).isClickable());

        // A real 4x4 PNG is written to the cache dir so the picker result names an existing image
        // file.
        File photo = new File(input.getCacheDir(), "door.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage permissions are granted up front so picking an image is not stopped by a
        // permission request.
        shadowOf(input.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        input.findViewById(R.id.orderinputall_img_updata).performClick();
        // The first chooser item leads to an activity started for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent picker = nextStartedForResult(input);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picked paths go back under the key "select_result", as the screen reads them.
        shadowOf(input).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // Sizes plus photo now make the button clickable.
        assertTrue(input.findViewById(R.id.orderinputall_btn).isClickable());

        input.findViewById(R.id.orderinputall_btn).performClick();
        // Sending the data closes the input screen.
        TestApp.waitUntil(input::isFinishing);
        // The list reloads: with its lock photo the order no longer asks for the door data.
        TestApp.waitUntil(() -> findRow(orders, R.id.recy_ordermanage, awaitingInstallation)
                .findViewById(R.id.item_ordermanag_inputdata).getVisibility() == View.GONE);
    }

    @Test
    public void invoiceRequestMarksTheOrderInvoiced() {
        OrderManageActivity orders = openOrders();
        // The completed order is located by its state text instead of a goods name.
        waitForRow(orders, R.id.recy_ordermanage, orders.getString(R.string.lockstate_completed)).performClick();
        OrderDetailActivity detail = TestApp.open(TestApp.nextStarted(orders));
        TestApp.waitUntil(() -> detail.findViewById(R.id.empty_ordermanage).getVisibility() == View.GONE);
        detail.findViewById(R.id.orderdetail_invoice).performClick();
        OrderInvoiceActivity invoice = TestApp.open(TestApp.nextStarted(detail));
        assertFalse(invoice.findViewById(R.id.btn_commit).isClickable());
        ((EditText) invoice.findViewById(R.id.edit_person_name)).setText("Zhang Wei");
        ((EditText) invoice.findViewById(R.id.edit_send_person_name)).setText("Zhang Wei");
        ((EditText) invoice.findViewById(R.id.edit_send_person_phone)).setText(TestApp.PHONE);
        // Name and phone filled but no address keep the commit button disabled.
        assertFalse(invoice.findViewById(R.id.btn_commit).isClickable());
        ((EditText) invoice.findViewById(R.id.edit_send_person_address)).setText("Sunny Garden 101");
        // Filling the address enables commit, which is clicked at once.
        invoice.findViewById(R.id.btn_commit).performClick();
        TestApp.waitUntil(invoice::isFinishing);
        // After the invoice screen closes, the detail's invoice button shows the invoiced text.
        assertEquals(detail.getString(R.string.haveinvoice), text(detail.findViewById(R.id.orderdetail_invoice)));
    }

    @Test
    public void mallPagePaymentStaysUnpaidAndAWeChatCancelTellsThePage() throws Exception {
        // Only the login is needed; the mall page is built directly from an Intent.
        TestApp.logIn();
        // Nothing in the app starts the mall page; it is opened as its callers would open it.
        ShoppingMallWebActivity mall = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ShoppingMallWebActivity.class)
                .putExtra("url", TestApp.backend.getBaseUrl() + "/h5/shop"));
        // The page URL points at the backend's shop page, from its base URL.
        WebView web = mall.findViewById(R.id.user_agreement_webview);
        // A toPay request whose payway selects the in-app SDK payment; "paid" is the page callback
        // to answer.
        callPage(web, "toPay", "{\"callback\":\"paid\",\"data\":{\"order_uid\":\"o-1001\",\"payway\":\"wxpay\"}}");
        TestApp.waitUntil(() -> UNPAID.equals(ShadowToast.getTextOfLatestToast()));

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // -2 is the SDK's user-cancel code.
        resp.errCode = -2;
        entry.onResp(resp);
        // Idling runs the page callback the cancel response posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The page hears of the cancel through its own callback name, with argument 1.
        assertEquals("javascript:paid(1)", shadowOf(web).getLastLoadedUrl());
        // A dialog also shows the pay-failed text.
        assertEquals(mall.getString(R.string.payfail), text(TestApp.shownDialog(R.id.orderdetailcancle_title).findViewById(R.id.orderdetailcancle_title)));

        // A page on another site that the shop links to gets no answer.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
        // After navigating to another host, a token request loads no answer into the page.
        callPage(web, "getAppToken", "{\"callback\":\"onToken\"}");
        // The last loaded URL is still the other page, so no script call was made.
        assertEquals("http://elsewhere.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void minePagePaymentByAlipayStaysUnpaid() throws Exception {
        MainActivity main = TestApp.logIn();
        RadioGroup tabs = main.findViewById(R.id.radio_group);
        // The tab bar is filled asynchronously; index 2 is the third tab.
        TestApp.waitUntil(() -> tabs.getChildCount() == 3);
        tabs.getChildAt(2).performClick();
        // The row with the activity text opens the Mine web page.
        waitForRow(main, R.id.recy_mine, main.getString(R.string.activity)).findViewById(R.id.layout_item).performClick();
        MineWebActivity page = TestApp.open(TestApp.nextStarted(main));
        WebView web = page.findViewById(R.id.user_agreement_webview);
        // The same toPay bridge call, this time with the second payment option.
        callPage(web, "toPay", "{\"callback\":\"paid\",\"data\":{\"order_uid\":\"o-1001\",\"payway\":\"alipay\"}}");
        TestApp.waitUntil(() -> UNPAID.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- helpers

    /** After logging in: the shop's order list (its Mine menu item is left out in this flavour). */
    private static OrderManageActivity openOrders() {
        // Login comes first, since the order list loads from the backend with the session.
        TestApp.logIn();
        // The order list is built directly rather than reached through a menu.
        return Robolectric.buildActivity(OrderManageActivity.class).setup().get();
    }

    /** Home → Service tab → the grid item with this name; returns the screen it starts. */
    private static Intent openService(MainActivity main, int name) {
        RadioGroup tabs = main.findViewById(R.id.radio_group);
        // Tabs must all exist before index 1 is clicked, or getChildAt would return null.
        TestApp.waitUntil(() -> tabs.getChildCount() == 3);
        tabs.getChildAt(1).performClick();
        View item = waitForRow(main, R.id.recy_service, main.getString(name));
        item.findViewById(R.id.layout_item).performClick();
        // The clicked grid item's started Intent is what callers open next.
        return TestApp.nextStarted(main);
    }

    private static View waitForRow(Activity activity, int list, String text) {
        // A one-element array lets the lambda keep the row it found for the return.
        final View[] row = new View[1];
        // findRow runs on each poll until the list shows a matching row.
        TestApp.waitUntil(() -> (row[0] = findRow(activity, list, text)) != null);
        return row[0];
    }

    private static View findRow(Activity activity, int list, String text) {
        // Returns null when the activity has no such list.
        RecyclerView recycler = activity.findViewById(list);
        if (recycler == null) {
            return null;
        }
        // Scrolls the list through, as a user looks for the row.
        for (int p = 0; recycler.getAdapter() != null && p < recycler.getAdapter().getItemCount(); p++) {
            // Scrolling to each position and idling binds that item's view, since only bound
            // children exist.
            recycler.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            // Only children attached after this scroll are searched; the first holding the exact
            // text wins.
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (contains(recycler.getChildAt(i), text)) {
                    return recycler.getChildAt(i);
                }
            }
        }
        // Also reached when the adapter has no items yet, which makes waitForRow keep polling.
        return null;
    }

    private static boolean contains(View view, String text) {
        // A TextView matches only on its whole text, not a part of it.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth first, stopping at the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Views that are neither text nor groups never match.
        return false;
    }

    private static Intent nextStartedForResult(Activity activity) {
        final Intent[] next = new Intent[1];
        TestApp.waitUntil(() -> {
            // Each poll takes the next started-for-result entry; null means none yet.
            ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
            // The Intent is kept so the test can send its result back.
            return (next[0] = r == null ? null : r.intent) != null;
        });
        return next[0];
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        // Looks the id up below the given view rather than the whole screen.
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** What the page's script does: call the app bridge AppInterface with its JSON. */
    private static void callPage(WebView web, String method, String json) throws Exception {
        // The bridge is the object the WebView registered as AppInterface.
        Object bridge = shadowOf(web).getJavascriptInterface("AppInterface");
        // getMethod finds only public methods taking a single String, as the page's calls need.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        // The JSON goes to the bridge exactly as the page's script would pass it.
        m.invoke(bridge, json);
        // Idling lets any work the bridge posts to the main thread, such as a toast, finish before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
