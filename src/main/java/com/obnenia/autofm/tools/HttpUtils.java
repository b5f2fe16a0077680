/*
 * Sends the app's HTTP calls through OkHttp: asynchronous GETs with query parameters, form-encoded
 * POSTs and single-image multipart uploads, each answered through MyCallback. GET and POST share
 * one client built by getInstance, which stores cookies in SharedPreferences and follows
 * redirects. Every request carries a token header when one is stored, a version header when known,
 * and, for GET and POST, the app's own User-Agent. API_HOST sits on both this client and the
 * upload client, so the autofm.api setting can move all traffic to another scheme, host and port.
 */
package com.obnenia.autofm.tools;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    /**
     * Shared by get and post, so cookies set by one response go out with later requests and
     * survive restarts through SharedPreferences.
     */
    private OkHttpClient client;
    private Context context;
    /**
     * Created once; the context from the first getInstance call is kept for the cookie store.
     */
    private static HttpUtils mClient;

    private HttpUtils(Context context){
        this.context=context;
        client=new OkHttpClient
                .Builder()
                .cookieJar(new PersistentCookieJar(new SetCookieCache(),new SharedPrefsCookiePersistor(this.context)))
                .followRedirects(true)
                .followSslRedirects(true)
                .addInterceptor(API_HOST)
                .build();
    }

    // With the autofm.api setting, every request goes to that host, keeping its path and query.
    private static final Interceptor API_HOST = chain -> {
        Request request = chain.request();
        // A setting that HttpUrl cannot parse also yields null, so a malformed value leaves
        // requests unchanged instead of failing.
        HttpUrl api = Config.getApiHost() == null ? null : HttpUrl.parse(Config.getApiHost());
        if (api == null) {
            return chain.proceed(request);
        }
        // Only scheme, host and port are replaced; any path in the setting is ignored. A setting
        // with scheme http and port 8080 turns an https request into http on port 8080, while the
        // original path and query stay. When the setting gives no port, HttpUrl supplies the
        // scheme's default.
        HttpUrl url = request.url().newBuilder().scheme(api.scheme()).host(api.host()).port(api.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    };

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static HttpUtils getInstance(Context context){
        if(mClient==null){
            mClient=new HttpUtils(context);
        }
        return mClient;
    }

    /**
     * params must not be null, since isEmpty is called on it directly. Entry order in the query
     * follows HashMap iteration, which is unspecified.
     */
    public void get(String url, HashMap<String,String> params, final MyCallback callback){
        if(!params.isEmpty()){
            StringBuffer paramUrl=new StringBuffer(url);
            char querySeparator='?';
            char paramSeparator='&';
            // Always appends '?', so a url that already has a query gets a second one. Values are
            // URL-encoded, keys are appended as they are.
            paramUrl.append(querySeparator);
            for(Map.Entry<String,String> entry: params.entrySet()){

                paramUrl.append(entry.getKey());
                paramUrl.append('=');
                paramUrl.append(Uri.encode(entry.getValue()));
                paramUrl.append(paramSeparator);
            }

            // Drops the trailing '&' left by the loop, e.g. params {q: "a b"} on ".../list" yields
            // ".../list?q=a%20b".
            paramUrl.deleteCharAt(paramUrl.length()-1);

            url=paramUrl.toString();


        }

        Request.Builder requestBuilder=new Request.Builder().url(url);
        Request request = requestBuilder.method("GET",null).build();
        final Request.Builder builder = request.newBuilder();
        String token = SPUtils.getToken();
        if(!BaseTool.isEmpty(token)){
            builder.addHeader("token",token);
        }
        String version = BaseTool.getVersionName();
        if(!BaseTool.isEmpty(version)){
            builder.addHeader("version",version);
        }
        String userAgent = BaseTool.getAppAgent();
        // Removing first keeps exactly one User-Agent header with the app's value.
        builder.removeHeader("User-Agent").addHeader("User-Agent",userAgent);
        Request mRequest = builder.build();
        // OkHttp runs these callbacks on its own worker thread, not the main thread; the Response
        // is handed on unread and unclosed.
        client.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.failed(e);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.success(response);
                }
            }
        });
    }

    public void get(String url,final MyCallback callback){
        get(url,new HashMap<String,String>(),callback);
    }

    /**
     * params must not be null; an empty map still sends a POST with an empty form body.
     */
    public void post(String url, HashMap<String,String> params, final MyCallback callback){
        Log.i("***********post", url);
        FormBody.Builder formBuilder=new FormBody.Builder();

        FormBody formBody;
        if(!params.isEmpty()){
            for(Map.Entry<String,String> entry: params.entrySet()){
                formBuilder.add(entry.getKey(),entry.getValue());
            }

        }

        formBody=formBuilder.build();
        final Request.Builder requestBuilder=new Request.Builder();
        String token = SPUtils.getToken();
        if(!BaseTool.isEmpty(token)){
            requestBuilder.addHeader("token",token);
        }
        String version = BaseTool.getVersionName();
        if(!BaseTool.isEmpty(version)){
            requestBuilder.addHeader("version",version);
        }
        String userAgent = BaseTool.getAppAgent();
        requestBuilder.removeHeader("User-Agent").addHeader("User-Agent",userAgent);
        // The body is form-urlencoded; keys and values are encoded by FormBody.
        Request request=requestBuilder.post(formBody).url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.failed(e);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.success(response);
                }
            }
        });


    }

    //上传图片
    public void uploadFile(String url,File file,final MyCallback callback) {
        // Uses its own client with only the host interceptor, so this request has no cookie jar
        // and OkHttp's default redirect settings.
        final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(API_HOST).build();
        // The file is always sent as image/png under the form field "file", with a name made
        // unique by the current time in milliseconds.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)

                .addFormDataPart("file", "wechat_qrcode_"+System.currentTimeMillis()+".png", fileBody)
                .build();
        final Request.Builder requestBuilder = new Request.Builder();
        final String token = SPUtils.getToken();
        if (!BaseTool.isEmpty(token)) {
            requestBuilder.addHeader("token", token);
        }
        String version = BaseTool.getVersionName();
        if (!BaseTool.isEmpty(version)) {
            requestBuilder.addHeader("version", version);
        }
        Request request = requestBuilder.url(url).post(multipartBody).build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.success(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(e);
            }
        });
    }


    public interface MyCallback{

        /**
         * May throw IOException; from onResponse that exception passes back to OkHttp's callback
         * thread.
         */
        void success(Response response) throws IOException;
        void failed(IOException e);

    }
}
