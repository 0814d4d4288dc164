/*
 * Tests MainActivity, whose public methods Unity's scripts call, by reading what it sends back
 * through UnityPlayer.UnitySendMessage, which here writes each message as one log line under
 * UnityPlayer.TAG. The static helpers split those lines into receiver, method and message, so a
 * test can read the latest reply as a string or as a JSON map; GooglePlayBillingServiceTest reuses
 * them. Each test gets a fresh activity from start().
 */
package net.vellario.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs the whole launch lifecycle, and the first test expects
        // UnityPlayer.currentActivity to be this activity once it returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What Unity would get so far, one {receiver, method, message} each, from the Unity stand-in's log. */
    public static List<String[]> unityMessages(String method) {
        List<String[]> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // The limit of 3 keeps any tab inside the message in the third part, so
            // "GameBridge\t__fromAndroid_pong\tcall back hi" gives {"GameBridge",
            // "__fromAndroid_pong", "call back hi"}.
            String[] message = item.msg.split("\t", 3);
            if (message[1].equals(method)) {
                messages.add(message);
            }
        }
        return messages;
    }

    public static String lastMessage(String method) {
        List<String[]> messages = unityMessages(method);
        // With no reply for the method yet, the list is empty and get(-1) throws
        // IndexOutOfBoundsException.
        return messages.get(messages.size() - 1)[2];
    }

    public static Map<?, ?> lastJson(String method) {
        // JSON strings come back as Java Strings, so the tests can compare the result with a
        // Map.of of strings.
        return new Gson().fromJson(lastMessage(method), Map.class);
    }

    @Test
    public void startsAsLauncherAndAnswersPingToDefaultReceiver() {
        // The launch intent resolving to MainActivity shows that the manifest declares it as the
        // launcher.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, UnityPlayer.currentActivity);

        ((MainActivity) UnityPlayer.currentActivity).ping("hello");

        // Without initUnityMessageReceiver, replies go to "AndroidUnityPlugin", and ping answers
        // "call back " followed by its argument.
        assertArrayEquals(new String[] {"AndroidUnityPlugin", "__fromAndroid_pong", "call back hello"},
                unityMessages("__fromAndroid_pong").get(0));
    }

    @Test
    public void initUnityMessageReceiverSendsLaterMessagesThere() {
        activity.initUnityMessageReceiver("GameBridge");
        activity.ping("hi");

        // The new receiver name applies to messages sent after the call.
        assertEquals("GameBridge", unityMessages("__fromAndroid_pong").get(0)[0]);
    }

    @Test
    public void initGooglePlayBillingReportsReady() {
        activity.initGooglePlayBilling();

        // The billing client here reports OK at once, so the reply is the string "true".
        assertEquals("true", lastMessage("__fromAndroid_initResult"));
    }

    @Test
    public void queryProductDetailFindsAnIdButNotABlankOne() {
        activity.initGooglePlayBilling();

        activity.queryProductDetail("gem_pack");
        assertEquals("true", lastMessage("__fromAndroid_onQueryProductDetails"));

        activity.queryProductDetail("");
        // An empty id finds no product, so the reply turns to "false".
        assertEquals("false", lastMessage("__fromAndroid_onQueryProductDetails"));
    }

    @Test
    public void buyProductLeavesTheQueriedProductPendingAndIgnoresOthers() {
        activity.initGooglePlayBilling();
        activity.queryProductDetail("gem_pack");

        activity.buyProduct("gem_pack");
        // Buying the queried product gets back a pending purchase, so the result is false with
        // PURCHASE_PENDING.
        assertEquals(Map.of("result", "false", "message", "PURCHASE_PENDING"), lastJson("__fromAndroid_onBuyProduct"));

        activity.buyProduct("sword");
        // "sword" was never queried, so buying it sends no reply and the count stays at 1.
        assertEquals(1, unityMessages("__fromAndroid_onBuyProduct").size());
    }

    @Test
    public void consumeProductReportsFailureWithTheTransactionId() {
        activity.initGooglePlayBilling();

        activity.consumeProduct("order-1", "token-1");

        // Consuming always fails here, and the reply echoes the first argument as transactionId.
        assertEquals(Map.of("result", "false", "transactionId", "order-1"),
                lastJson("__fromAndroid_onConsumeProduct"));
    }
}
