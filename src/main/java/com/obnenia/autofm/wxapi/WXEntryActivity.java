/*
 * Handles the result WeChat returns for a login request. onCreate stores a new API object in
 * MainApplication and passes it the launching intent, which calls back onResp. A granted
 * authorization's code is posted to the backend while a spinner shows, and a returned user-info
 * object is stored through SPUtils. Denial, cancel, any other error code and every server or
 * network failure end the activity instead, most of them with a toast.
 */
package com.obnenia.autofm.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.SPUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives WeChat callbacks for a login request; the activity has no layout and ends itself on
 * every handled outcome.
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    public static String SP_WX_USER_INFO = "wx_user_info";
    Context mContext;
    ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The API object is rebuilt on each launch and written to the static field in
        // MainApplication, replacing whatever object that field held; handleIntent then reads the
        // intent and calls onReq or onResp on this activity.
        MainApplication.iwxapi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false);
        MainApplication.iwxapi.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                // Only the success case casts to SendAuth.Resp, which assumes the callback answers
                // an auth request; its code field is what the backend receives.
                SendAuth.Resp newResp = (SendAuth.Resp) resp;
                //授权成功
                getUserInfo(newResp.code);
                return;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //拒绝授权微信登录
                this.finish();
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //取消授权微信登录
                this.finish();
                return;
            // Any other error code also ends the activity, with no message shown.
            default:
                this.finish();
        }
    }

    /**
     * 获取用户信息
     *
     * @param authorizationCode 微信授权authorizationCode
     */
    private void getUserInfo(String authorizationCode) {
        // The dialog is shown before the request and dismissed in onDestroy, once a finish call
        // has ended the activity.
        createProgressDialog();
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String,String> map = new HashMap<>();
        // The backend receives two form fields: platform set to wechat, and the authorization
        // code.
        map.put("platform","wechat");
        map.put("code",authorizationCode);
        httpUtils.post("https://api.backend.example//api/user/third", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if(response.code() == 200){
                    // The body is read once into a string; when BaseTool.isEmpty reports it empty,
                    // the activity ends with no toast.
                    String data = response.body().string();
                    if (BaseTool.isEmpty(data)) {
                        finish();
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        // optInt yields 0 when "code" is missing or not numeric, so such a reply
                        // takes the failure branch; only code 1 counts as success.
                        if(object.optInt("code") == 1){
                            //获取成功
                            JSONObject jsonObject = object.optJSONObject("data");
                            if(jsonObject != null){
                                JSONObject userInfo = jsonObject.optJSONObject("userinfo");
                                if (userInfo != null){
                                    //保存用户信息
                                    SPUtils.setWXUserInfo(userInfo.toString());
                                    finish();
                                }else{
                                    BaseTool.runOnUiToast((Activity) mContext,"获取用户信息失败");
                                    finish();
                                }
                            }else{
                                BaseTool.runOnUiToast((Activity) mContext,"授权失败");
                                finish();
                            }
                        }else{
                            // A failure with no "msg" shows nothing but still ends the activity.
                            if(!object.optString("msg").isEmpty()){
                                BaseTool.runOnUiToast((Activity) mContext,object.optString("msg"));
                            }
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that isn't valid JSON shows the parser's message as a toast.
                        BaseTool.runOnUiToast((Activity) mContext,e.getMessage());
                        finish();
                    }
                }else{
                    // Any HTTP status other than 200 shows the status message from the response
                    // line.
                    BaseTool.runOnUiToast((Activity) mContext,response.message());
                    finish();
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast((Activity) mContext,e.getMessage());
                finish();
            }
        });
    }

    private void createProgressDialog() {
        mContext = this;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key may dismiss the dialog, but that doesn't stop the request; the activity
        // still finishes when the callback runs.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕ProgressDialog不会消失
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage("登录中，请稍后");
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is created only after a successful authorization, so after a denial, a cancel
        // or another error it is still null here.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
