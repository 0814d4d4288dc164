/*
 * Drives GooglePlayBillingService directly by calling its onPurchasesUpdated callback with the
 * results the billing client would deliver, then reads the replies with MainActivityTest's log
 * helpers. setUp builds the service for a fresh activity, connects it and queries "gem_pack", so
 * later purchases are matched against that product.
 */
package net.vellario.android.billing.google_play;

import static net.vellario.android.MainActivityTest.lastJson;
import static net.vellario.android.MainActivityTest.unityMessages;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vellario.android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingServiceTest {

    private static final String BUY = "__fromAndroid_onBuyProduct";
    /**
     * One OK result with an empty debug message, shared by every test in this class.
     */
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

    private GooglePlayBillingService service;

    @Before
    public void setUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As MainActivity.initGooglePlayBilling makes it.
        service = new GooglePlayBillingService(activity);
        service.init(activity);
        // The query must follow init, since the purchase tests rely on "gem_pack" already being
        // known.
        service.queryProductDetails("gem_pack");
    }

    private static List<Purchase> paidPurchaseOf(String productId) throws Exception {
        List<Purchase> purchases = new ArrayList<>();
        // For "sword" this gives
        // {"productId":"sword","purchaseState":1,"purchaseToken":"token-1"}, because PURCHASED is
        // 1 in this Purchase.
        purchases.add(new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":" + Purchase.PurchaseState.PURCHASED
                + ",\"purchaseToken\":\"token-1\"}", "signature"));
        return purchases;
    }

    @Test
    public void closeLeavesLaterQueriesUnanswered() {
        // The count is taken before close, so the assertion checks only that no new reply arrives
        // after it.
        int answered = unityMessages("__fromAndroid_onQueryProductDetails").size();

        service.close();
        service.queryProductDetails("gem_pack");

        assertEquals(answered, unityMessages("__fromAndroid_onQueryProductDetails").size());
    }

    @Test
    public void failedPurchasesReportTheirCodeAndUnhandledCodesNothing() {
        int[] codes = {BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_ALREADY_OWNED,
                BillingResponseCode.DEVELOPER_ERROR};
        String[] names = {"USER_CANCELED", "ITEM_ALREADY_OWNED", "DEVELOPER_ERROR"};
        for (int i = 0; i < codes.length; i++) {
            // The purchase list is null for failure codes, so the service has to reply from the
            // code alone, naming it as the message.
            service.onPurchasesUpdated(new BillingResult(codes[i], ""), null);
            assertEquals(Map.of("result", "false", "message", names[i]), lastJson(BUY));
        }

        // ITEM_NOT_OWNED gets no reply, so the count stays at three.
        service.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, ""), null);
        assertEquals(codes.length, unityMessages(BUY).size());
    }

    @Test
    public void okPurchasesSucceedOnlyWhenPaidForTheQueriedProduct() throws Exception {
        // An empty list is reported before any product is matched.
        service.onPurchasesUpdated(OK, new ArrayList<>());
        assertEquals(Map.of("result", "false", "message", "EMPTY_PURCHASE_LIST"), lastJson(BUY));

        service.onPurchasesUpdated(OK, paidPurchaseOf("sword"));
        assertEquals(Map.of("result", "false", "message", "NOT_FOUND_PRODUCTS"), lastJson(BUY));

        List<Purchase> paid = paidPurchaseOf("gem_pack");
        service.onPurchasesUpdated(OK, paid);
        // On success the message is the purchase's original JSON, nested as a string value inside
        // the reply's JSON.
        assertEquals(Map.of("result", "true", "message", paid.get(0).getOriginalJson()), lastJson(BUY));
    }
}
