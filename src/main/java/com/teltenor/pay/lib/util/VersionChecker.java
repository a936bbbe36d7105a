/*
 * Asks a version endpoint for update and plugin details, given a JSON array of market package
 * names, and turns the reply into a VersionInfo. checkVersion calls postMarketPackages up to
 * twice. That helper builds an MD5-signed form body, posts it with a 5-second connection timeout
 * and parses the JSON response. Any network or parse failure makes the helper return null, so the
 * caller retries and finally returns null.
 */
package com.teltenor.pay.lib.util;

import android.util.Log;

import com.teltenor.pay.lib.VersionInfo;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VersionChecker {
    private static JSONObject postMarketPackages(String url, String marketPackageNameList) {
        Log.i("request", url);
        JSONObject root = null;
        try {
            JSONObject params = new JSONObject();
            // marketPackageNameList must be valid JSON array text; otherwise the JSONException is
            // caught below and null is returned.
            JSONArray marketPackages = new JSONArray(marketPackageNameList);
            params.put("market_package_name_list", marketPackages);

            // 使用POST方法
            HttpPost httpPost = new HttpPost(url);
            // The sign is the lowercase hex MD5 of the JSON text followed by a fixed salt string,
            // and the same JSON is sent URL-encoded as code.
            String sign = md5Hex((params.toString() + "SIGN_SALT_PLACEHOLDER").getBytes("utf-8"));
            String body = "sign=" + sign + "&code=" + URLEncoder.encode(params.toString(), "utf-8");
            ByteArrayEntity entity = new ByteArrayEntity(body.getBytes("utf-8"));
            entity.setContentType("application/x-www-form-urlencoded");
            httpPost.setEntity(entity);

            HttpClient httpClient = HttpClientFactory.getClient();
            final HttpParams httpParams = httpClient.getParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Non-200 replies and empty entities leave root null, and abort releases the
            // connection in both branches.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    String response = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                    root = new JSONObject(response);
                }
                httpPost.abort();
            } else {
                httpPost.abort();
            }
        } catch (Exception e) {
            Log.e("request", "request error!", e);
        }
        return root;
    }

    public static VersionInfo checkVersion(String marketPackageNameList) {
        for (int i = 0; i < 2; i++) {
            // The endpoint URL can be overridden with the nduopay.version.url system property.
            JSONObject jo = postMarketPackages(System.getProperty("nduopay.version.url", "http://pay.example/open/EntranceFree/index/action/version_pay"), marketPackageNameList);
            if (jo != null) {
                try {
                    int code = jo.getInt("code");
                    int version = 0;
                    String url = "";
                    JSONObject data;
                    String fileSign = "";
                    String pluginUrl = "";
                    String pluginSign = "";
                    int force = 0;
                    String pack = "";
                    String signal = "";
                    String channelId = "";
                    // A non-zero code still returns a VersionInfo with default fields, so only a
                    // missing reply or a missing code key leads to a retry.
                    if (code == 0) {
                        data = jo.optJSONObject("data");
                        if (data != null) {
                            version = data.optInt("version");
                            url = data.optString("url");
                            fileSign = data.optString("file_sign");
                            pluginUrl = data.optString("plugin_url");
                            pluginSign = data.optString("plugin_sign");
                            force = data.optInt("force");
                            pack = data.optString("package");
                            signal = data.optString("signal");
                            channelId = data.optString("channel_id");
                        }
                    }
                    // force equal to 1 is passed as false; any other value, including an absent
                    // one read as 0, is passed as true.
                    return new VersionInfo(code, version, url, fileSign,
                            pluginUrl, pluginSign, force != 1, pack, signal, channelId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private static String md5Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] d = md.digest();
            char[] str = new char[32];
            // Each of the 16 digest bytes becomes two hex characters, and masking with 0xf
            // discards sign extension, so the byte 0xAB gives 'a' then 'b'.
            for (int i = 0, k = 0; i < 16; i++) {
                byte b = d[i];
                str[k++] = HEX_DIGITS[(b >>> 4) & 0xf];
                str[k++] = HEX_DIGITS[b & 0xf];
            }
            return new String(str);
        } catch (Exception ignore) {
        }
        return null;
    }
}
