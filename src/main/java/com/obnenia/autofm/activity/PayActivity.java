/*
 * Shows the item being bought and pays for it through WeChat. pay checks that WeChat is installed,
 * posts id and typ to the order endpoint, and turns the data object of a code-1 reply into a
 * PayReq sent through MainApplication.iwxapi. The outcome arrives later as the local broadcast
 * handled by payReceiver. That receiver is registered in onCreate and unregistered in onDestroy,
 * so it acts only while this page exists. Only a success result closes the page; fail and cancel
 * leave it open for another try.
 */
package com.obnenia.autofm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.obnenia.autofm.R;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PayActivity - 支付: shows what is bought (extras id, typ "vip"/"album", money, info), creates the
 * order and pays it through WeChat. WXPayEntryActivity reports the outcome as the local broadcast
 * "WX_PAY_RESULT" with the extra result = success / fail / cancel.
 */
public class PayActivity extends AuthActivity {

    TextView tv_pay_status;
    /**
     * Item id from the "id" extra, 0 when the extra is missing; it is sent as a decimal string, so
     * 12 becomes "12".
     */
    int id;
    String typ;

    /**
     * As a LocalBroadcastManager receiver it runs on the main thread, so it may update
     * tv_pay_status directly.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String text;
            if ("success".equals(result)) {
                text = "支付成功";
            } else if ("cancel".equals(result)) {
                text = "支付已取消";
            } else {
                // Any result other than success or cancel, including a missing extra, is reported
                // as a failure.
                text = "支付失败";
            }
            tv_pay_status.setText(text);
            BaseTool.toast(text);
            if ("success".equals(result)) {
                BaseTool.closeSence(PayActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        typ = intent.getStringExtra("typ");
        String money = intent.getStringExtra("money");
        // A missing money extra becomes an empty string, so the label then shows just "￥".
        if (money == null) money = "";
        // AlbumActivity passes the price as shown ("￥..."), MyActivity the bare amount.
        if (!money.startsWith("￥")) money = "￥" + money;

        ((TextView) findViewById(R.id.tv_title)).setText("支付");
        ((TextView) findViewById(R.id.tv_pay_info)).setText(intent.getStringExtra("info"));
        ((TextView) findViewById(R.id.tv_pay_money)).setText(money);
        tv_pay_status = findViewById(R.id.tv_pay_status);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTool.closeSence(PayActivity.this);
            }
        });
        findViewById(R.id.tv_pay_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, new IntentFilter("WX_PAY_RESULT"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps a late pay result from reaching a destroyed
        // page.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    private void pay() {
        // Checked before any request, so no order is created when WeChat cannot open, and the user
        // is told why.
        if (!MainApplication.iwxapi.isWXAppInstalled()) {
            BaseTool.toast("您的设备未安装微信客户端");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + id);
        map.put("typ", typ);
        HttpUtils.getInstance(this).post("https://api.app.example//api/v1.pay/order", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() != 200) {
                    BaseTool.runOnUiToast(PayActivity.this, response.message());
                    return;
                }
                String body = response.body().string();
                if (BaseTool.isEmpty(body)) return;
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject data = json.optJSONObject("data");
                    // A refusal shows the server's msg, or 下单失败 when there is none; a reply
                    // without data gets the same handling.
                    if (json.optInt("code") != 1 || data == null) {
                        BaseTool.runOnUiToast(PayActivity.this, json.optString("msg", "下单失败"));
                        return;
                    }
                    // Each PayReq field is copied from the same-named key of data, with package
                    // going into packageValue; absent keys become empty strings through optString.
                    PayReq req = new PayReq();
                    req.appId = data.optString("appid");
                    req.partnerId = data.optString("partnerid");
                    req.prepayId = data.optString("prepayid");
                    req.packageValue = data.optString("package");
                    req.nonceStr = data.optString("noncestr");
                    req.timeStamp = data.optString("timestamp");
                    req.sign = data.optString("sign");
                    // sendReq hands the request to the WeChat app; nothing here waits for the
                    // result, which arrives only through payReceiver.
                    MainApplication.iwxapi.sendReq(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseTool.runOnUiToast(PayActivity.this, e.getMessage());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(PayActivity.this, e.getMessage());
            }
        });
    }
}
