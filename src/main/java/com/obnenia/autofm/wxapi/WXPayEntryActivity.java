/*
 * Receives WeChat's payment result and relays it inside the app. onCreate stores a fresh API
 * object in MainApplication and hands it the intent, which calls onResp. A response of type 5
 * becomes a local "WX_PAY_RESULT" broadcast whose "result" extra is success, fail or cancel, and
 * the activity then finishes; other types leave it open.
 */
package com.obnenia.autofm.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnenia.autofm.app.MainApplication;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MainApplication.iwxapi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false);
        MainApplication.iwxapi.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("******wxresp",resp.getType()+"");
        if(resp.getType() == 5){
            Intent intent = new Intent("WX_PAY_RESULT");
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    intent.putExtra("result","success");
                    break;
                default:
                    intent.putExtra("result","fail");
                    break;
                // Case order doesn't change matching: ERR_USER_CANCEL still maps to cancel though
                // it follows default, and every code other than ERR_OK and ERR_USER_CANCEL maps to
                // fail.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    intent.putExtra("result","cancel");
                    break;
            }
            // LocalBroadcastManager delivers only to receivers registered in this process, which
            // must listen for that action and read the "result" extra.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }
}
