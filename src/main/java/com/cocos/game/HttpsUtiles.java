/*
 * Sends account requests with OkHttp: an SMS code, registration, login, an ad revenue record and
 * identity verification. Every path is appended to a base URL taken from the account.server system
 * property. None of the methods return a result; their callbacks run on OkHttp worker threads and
 * write the server's code into named SharedPreferences files (RegisterCodes, LoginCodes, ShiMing)
 * that screens read back later. Login also fills the static token, which httpPostEcpm sends as a
 * Bearer header, so a login reply must arrive before a report carries one. Each call builds its
 * own OkHttpClient.
 */
package com.cocos.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsUtiles {
    private static final String GETPOSTURLZS = "";
    private static final String duanxinUrl = "/user/sendSmsCode";
    private static final String registerUrl = "/user/register";
    private static final String LOGINUrl = "/api/auth/login";
    private static final String ecpmNUrl = "/api/ad/record";
    private static final String SHIMING = "/verify/idcard";
    /**
     * Written only by handleResponselogin, on an OkHttp callback thread, when the login reply has
     * a non-null data object. httpPostEcpm reads it.
     */
    public static String token;
    /**
     * Read once when the class initializes. Setting the system property later has no effect on
     * requests.
     */
    private static  final String GETPOSTURLCS=System.getProperty("account.server", "http://203.0.113.10:8080");
//参数分别为当前activity，需要注册的手机号
    public static void httpPostDuanxin(Context context, String phone) {
        // The reply is only logged and nothing is stored, so callers cannot tell whether the code
        // was sent.
        OkHttpClient okHttpClient = new OkHttpClient();
        String url = GETPOSTURLCS + duanxinUrl;
        // Preparing the form data
        FormBody formBody = new FormBody.Builder()
                .add("phone", phone)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json")
                .post(formBody)
                .build();
        // enqueue returns immediately. onFailure covers only transport errors; HTTP error statuses
        // still arrive in onResponse.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("httpuu", "onjiliorchapHttp: " + e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("httpuu", "onResponse: " + response.body().string());
            }
        });
    }



    //注册信息
    public static   void  httpPostRegister(final Context context,String regusername,String regpassword,String regphone,String regncode,String regcode){

        /*
         * 把数据转回json格式
         * * */
        JSONObject jsonObject = new JSONObject();
        // A failed put is only printed. The request is still sent with whichever fields were added
        // before the failure.
        try{
            jsonObject.put("username",regusername);
            jsonObject.put("password",regpassword);
            jsonObject.put("phone",regphone);
            // The nickname is always the username.
            jsonObject.put("nickname",regusername);
            jsonObject.put("inviteCode",regncode);
            jsonObject.put("smsCode",regcode);
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i("httpuu", "httpPostRegister: "+regusername);
        /*
         *上传数据
         * */
        OkHttpClient okHttpClient = new OkHttpClient();
        final String url = GETPOSTURLCS + registerUrl;
        final MediaType JSON= MediaType.parse("application/json");
        // With no charset in the media type, OkHttp encodes the JSON text as UTF-8.
        RequestBody formBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json")
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("httpuu", "onjiliorchapHttp: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (responseBody != null) { // 检查 responseBody 是否非空
                        String responseText = responseBody.string();
                        Log.i("httpuu", "onResponse: " + responseText);
                        // This runs on the OkHttp thread. A null body skips handleResponse,
                        // leaving the previous regcodes value in place.
                        handleResponse(context,responseText);
                    }
                }
// try - with - resources 语句会自动关闭资源
            }
        });
    }

        /*
        * 注册后获取code
        * */

    private static void handleResponse(Context context,String responseText) {
        try {
            JSONObject responseJson = new JSONObject(responseText);

            // getInt throws JSONException when code is missing or not numeric. In that case
            // nothing is stored.
            int  code = responseJson.getInt("code");

            Log.i("httpuu", "onResponseregcode: " + code);

            SharedPreferences prefs = context.getSharedPreferences("RegisterCodes", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The code is kept as text; for example, code 200 is stored as "200" under
            // RegisterCodes/regcodes.
            editor.putString("regcodes", String.valueOf(code));
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("httpuu", "JSON parsing error: " + e.getMessage());
        }
    }

    /*
    * 登录
    * */
    public static   void  httpPostLogin(final Context context,String loginphone,String loginpassword){

    /*
     * 把数据转回json格式
     * * */
        JSONObject jsonObject = new JSONObject();
        try{
            // The phone number is sent under the key account, not phone.
            jsonObject.put("account",loginphone);
            jsonObject.put("password",loginpassword);
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i("httpuu", "httpPostRegister: "+loginphone);
    /*
     *上传数据
     * */
        OkHttpClient okHttpClient = new OkHttpClient();
        final String url = GETPOSTURLCS + LOGINUrl;
        final MediaType JSON= MediaType.parse("application/json");
        RequestBody formBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json")
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("httpuu", "onjiliorchapHttp: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (responseBody != null) { // 检查 responseBody 是否非空
                        String responseText = responseBody.string();
                        Log.i("httpuu", "onResponse: " + responseText);
                        handleResponselogin(context,responseText);
                    }
                }
// try - with - resources 语句会自动关闭资源
            }
        });
    }

    /*
    * 登录code
    * */

    private static void handleResponselogin(Context context,String responseText) {
        try {
            JSONObject responseJson = new JSONObject(responseText);
            int  code ;
            // 在 responseJson 对象中获取必要的数据
            if (responseJson.has("data") && !responseJson.isNull("data")) {
                JSONObject dataJson = responseJson.getJSONObject("data");
                token = dataJson.getString("token");
                code = responseJson.getInt("code");
            } else {
                Log.w("httpuu", "Data is null or missing");
                code = responseJson.getInt("code");
            }
            Log.i("httpuu", "onResponseregcode: " + code);
            Log.i("httpuu", "handleResponselogintoken: " + (token != null ? "received" : "none"));
            SharedPreferences prefs = context.getSharedPreferences("LoginCodes", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // LoginActivity reads this key one second after sending. A reply with code 200 and a
            // data token stores "200" and sets token.
            editor.putString("Logcodes", String.valueOf(code));
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("httpuu", "JSON parsing error: " + e.getMessage());
            // 处理 JSON 解析错误
        }
    }

    /*
    * 上报ecpm
    * */
    public static   void  httpPostEcpm(final Context context,String phone,int viewstatus,BigDecimal ecpm,String adname){

    /*
     * 把数据转回json格式
     * * */
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("phone",phone);
            jsonObject.put("viewStatus",viewstatus);
            // The BigDecimal is placed as a Number, so it is serialized as a JSON number, not a
            // string.
            jsonObject.put("ecpm",ecpm);
            jsonObject.put("adPositionName",adname);
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i("httpuu", "httpPostRegister: "+jsonObject.toString());
    /*
     *上传数据
     * */
        OkHttpClient okHttpClient = new OkHttpClient();
        final String url = GETPOSTURLCS + ecpmNUrl;
        final MediaType JSON= MediaType.parse("application/json");
        RequestBody formBody = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json")
                .addHeader("Authorization", "Bearer " + token)
                .post(formBody)

                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("httpuu", "onjiliorchapHttp: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (responseBody != null) { // 检查 responseBody 是否非空
                        String responseText = responseBody.string();
                        Log.i("httpuu", "onResponse: " + responseText);
                        handleResponseecpm(context,responseText);
                    }
                }
// try - with - resources 语句会自动关闭资源
            }
        });
    }

    /*
    * 获取ecpm code
    * */

    private static void handleResponseecpm(Context context,String responseText) {
        try {
            JSONObject responseJson = new JSONObject(responseText);

            // The code is only logged; no preferences are written for this request.
            int  code = responseJson.getInt("code");

            Log.i("httpuu", "onResponseregcode: " + code);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("httpuu", "JSON parsing error: " + e.getMessage());
        }
    }

    /*
    * 实名
    * */
    public  static  void  httpPostShi(Context context,String idCard,String name){
        // Unlike register and login, this request sends form fields rather than a JSON body.
        String url =GETPOSTURLCS+SHIMING;
        OkHttpClient client = new OkHttpClient();
        // Preparing the form data
        FormBody formBody = new FormBody.Builder()
                .add("idCard", idCard)
                .add("name", name)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e("httpuu", "onjiliorchapHttp: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx replies are parsed. Others are logged and the response is closed.
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    // Log the response data
                    Log.i("httpuu", "onResponse: " + responseData);

                    // Handle the response data
                    try {
                        JSONObject responseJson = new JSONObject(responseData);
                        // The result is read from data.error_code, not from a top-level code. If
                        // data is missing, the exception is caught and ShiMing stays unchanged.
                        JSONObject data = responseJson.getJSONObject("data"); // 获取 "data" 部分
                        int errorCode = data.getInt("error_code"); // 从 "data" 部分提取 "error_code"
                        Log.i("httpuu", "errorCode: " + errorCode);
                        SharedPreferences prefs = context.getSharedPreferences("ShiMing", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Stored as text under ShiMing/code; for example, an error_code of 0
                        // becomes "0".
                        editor.putString("code", String.valueOf(errorCode));
                        editor.apply();

                        Log.i("httpuu", "Code: " + errorCode);
                        Log.i("httpuu", "Is Message: " + errorCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Handle the case where the response is not successful
                    Log.i("httpuu", "Error: " + response.code() + " " + response.message());
                    response.close();
                }
            }
        });

    }
}
