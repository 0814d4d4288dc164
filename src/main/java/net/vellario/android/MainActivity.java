/*
 * Bridges a Unity game to in-app billing: Unity calls the public methods on this activity, they
 * are forwarded to a billing service, and the service's results come back through the listener
 * callbacks as string messages to a named Unity receiver. onCreate publishes the activity in
 * static fields. initGooglePlayBilling must run before any product query, purchase or consume,
 * because the billing service field stays null until then.
 */
package net.vellario.android;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import net.vellario.android.billing.google_play.GooglePlayBillingService;
import net.vellario.android.billing.google_play.IBillingService;
import net.vellario.android.billing.google_play.IBillingServiceResultListener;

public class MainActivity extends UnityPlayerActivity implements IBillingServiceResultListener {

    public static String TAG = "PluginUser";

    /**
     * Set in onCreate; null before the activity is created.
     */
    public static MainActivity stMainActivity = null;

    /**
     * Every outgoing message targets the Unity object with this name until
     * initUnityMessageReceiver replaces it.
     */
    private String mUnityMessageReceiver = "AndroidUnityPlugin";

    private Gson mGson = new Gson();
    /**
     * Null until initGooglePlayBilling runs.
     */
    private IBillingService mBillingService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 안드로이드 변수 저장
        UnityPlayer.currentActivity = this;
        stMainActivity = this;
    }

    // 유니티에서 메세지를 전송받을 리시버 이름 설정
    public void initUnityMessageReceiver(String receiver) {
        mUnityMessageReceiver = receiver;
    }

    // 핑퐁 테스트
    public void ping(String msg) {
        Log.d(TAG, "ping");
        sendUnityMessage("__fromAndroid_pong", "call back " + msg);
    }

    // GooglePlay 빌링 초기화
    // Activity를 받아야 빌링 초기화가 가능해서 Activity를 인자로 전달
    public void initGooglePlayBilling() {
        // The activity is passed both to the constructor and to init; calling this again replaces
        // the existing service with a new one.
        mBillingService = new GooglePlayBillingService(this);
        mBillingService.init(this);
    }

    // 상품 id를 받아서 스토어에 상품 정보 요청
    public void queryProductDetail(String productName) {
        mBillingService.queryProductDetails(productName);
    }

    // 인앱 상품 구입
    public void buyProduct(String productName) {
        mBillingService.buyProduct(productName);
    }

    // 구매한 인앱 상품 소비
    // transactionId : 구매한 영수증 고유 id
    public void consumeProduct(String transactionId, String purchaseToken) {
        mBillingService.consumeProduct(transactionId, purchaseToken);
    }

    //유니티에 메세지 전송
    public void sendUnityMessage(String methodName, String value) {
        UnityPlayer.UnitySendMessage(mUnityMessageReceiver, methodName, value);
    }

    @Override
    public void initResult(boolean result) {
        // The boolean arrives in Unity as the text "true" or "false".
        sendUnityMessage("__fromAndroid_initResult", String.valueOf(result));
    }

    @Override
    public void onQueryProductDetails(boolean result) {
        sendUnityMessage("__fromAndroid_onQueryProductDetails", String.valueOf(result));
    }

    @Override
    public void onBuyProduct(boolean result, @NonNull String msg) {
        // Result true with message "ok" yields JSON with "result":"true" and "message":"ok", so
        // the result is sent as a string, not a JSON boolean.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("result", String.valueOf(result));
        map.put("message", msg);
        sendUnityMessage("__fromAndroid_onBuyProduct", mGson.toJson(map));
    }

    @Override
    public void onConsumeProduct(boolean result, @NonNull String msg) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("result", String.valueOf(result));
        // Here msg is sent under the key "transactionId", not "message" as in onBuyProduct.
        map.put("transactionId", msg);
        sendUnityMessage("__fromAndroid_onConsumeProduct", mGson.toJson(map));
    }
}
