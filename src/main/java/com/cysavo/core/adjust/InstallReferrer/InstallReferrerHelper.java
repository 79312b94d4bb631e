/*
 * Turns a raw install referrer string into an IRDecryptData. The string is URL-decoded and split
 * into query parameters. Then utm_content is read as JSON, and its source.data and source.nonce
 * hex strings are decrypted with AES-GCM under the static hex key. The known keys of the decrypted
 * JSON are copied into a UtmContentData. A null input, or any exception in the outer parse, gives
 * null. A decryption failure is only logged and leaves the empty UtmContentData built by the
 * IRDecryptData constructor.
 */
package com.cysavo.core.adjust.InstallReferrer;

import com.cysavo.core.log.LogHelper;
import com.cysavo.core.util.GsonHelper;
import com.cysavo.core.util.Util;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;

public class InstallReferrerHelper {

    // 秘钥
    private static String InstallReferrerDecryptionKey = "YOUR_INSTALL_REFERRER_DECRYPTION_KEY";

    /**
     * 解析installReferrer
     */

    public static IRDecryptData decrypt(String installReferrer, String tag) {
        // 原始日志数据
        LogHelper.i(String.format("%s: 开始解析installReferrer，原始数据：\n%s", tag, installReferrer));
        try {
            if (installReferrer == null) {
                LogHelper.i(String.format("%s: 解析installReferrer失败！installReferrer为null", tag));
                return null;
            }
            IRDecryptData irDecryptData = new IRDecryptData();
            // The whole referrer is decoded once, before splitting, so both decodeInstallReferrer
            // and the parameter map hold decoded text; a malformed percent escape throws here, and
            // the method returns null.
            String decodeInstallReferrer = URLDecoder.decode(installReferrer, "UTF-8");
            irDecryptData.decodeInstallReferrer = decodeInstallReferrer;
            LogHelper.i(String.format("%s: decodeInstallReferrer:%s", tag, decodeInstallReferrer));
            // 解析后的Params参数
            Map<String, String> referrerParamsString = new HashMap<>();
            // A repeated key keeps its last value: "a=1&a=2" gives a=2. An empty referrer yields
            // one entry whose key and value are both empty.
            for (String parameter : decodeInstallReferrer.split("&")) {
                String[] pair = parameter.split("=");
                String key = pair[0];
                // A parameter without a value ("b=" or "b") keeps its key with an empty value.
                String value = pair.length > 1 ? pair[1] : "";
                referrerParamsString.put(key, value);
                irDecryptData.referrerParams.put(key, value);
            }
            LogHelper.i(String.format("%s: referrerParamsString:%s", tag, GsonHelper.obj2Json(referrerParamsString)));

            // 取出Params中的utm_content
            String data = referrerParamsString.get("utm_content");

            // Without utm_content, the result still carries the decoded string and the parameters.
            if( Util.isNullOrEmpty(data)){
                LogHelper.i(String.format("%s: utm_content为null，取消解析utm_content", tag));
                return irDecryptData;
            }

            // utm_content must be JSON with a "source" object. Text that is not JSON, or that
            // lacks "source", throws here and makes the whole method return null, unlike a
            // decryption failure.
            JSONObject dataSource = new JSONObject(data).getJSONObject("source");

            // A missing data or nonce comes back as null, which decryptUtmContent turns into a
            // null result rather than an exception.
            String dataString = getStringFromJSONObject(dataSource, "data");
            String nonceString = getStringFromJSONObject(dataSource, "nonce");

            // 解密utm_content
            UtmContentData utmContentData = decryptUtmContent(dataString, InstallReferrerDecryptionKey, nonceString, tag);
            // An undecryptable utm_content keeps the empty UtmContentData, as a missing one does.
            if (utmContentData != null) {
                irDecryptData.utmContent = utmContentData;
            }
            return irDecryptData;
        } catch (Exception e) {
            // Any exception drops the partly built result, so callers get the same null as for a
            // null referrer.
            LogHelper.w(String.format("%s: 解析installReferrer失败！Crash原因：\n%s",tag, e.getMessage()));
            return null;
        }
    }

    private static UtmContentData decryptUtmContent(String dataString, String keyString, String nonceString, String tag) {
        LogHelper.i(String.format("%s: 开始解析utm_content，\ndata：%s，\nnonce：%s",
                tag,
                dataString,
                nonceString));
        // These checks return before any hex decoding, so an empty input is logged by name instead
        // of surfacing as a decoder exception.
        if(Util.isNullOrEmpty(dataString)){
            LogHelper.i(String.format("%s: 取消解析utm_content，data为null", tag));
            return null;
        }
        if(Util.isNullOrEmpty(keyString)){
            LogHelper.i(String.format("%s: 取消解析utm_content，key为null", tag));
            return null;
        }
        if(Util.isNullOrEmpty(nonceString)){
            LogHelper.i(String.format("%s: 取消解析utm_content，nonce为null", tag));
            return null;
        }

        try {
            // decodeHex throws on an odd length or a non-hex character, which the catch below
            // turns into null.
            byte[] data = Hex.decodeHex(dataString);
            byte[] key = Hex.decodeHex(keyString);
            byte[] nonce = Hex.decodeHex(nonceString);
             // 加密方式
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES/GCM/NoPadding");
            // The nonce serves as the GCM IV. doFinal checks the authentication tag at the end of
            // data and throws when the data, key or nonce do not match.
            IvParameterSpec spec = new IvParameterSpec(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
            byte[] original = cipher.doFinal(data);
            String jsonString = new String(original);
            LogHelper.i(String.format("%s: 解析utm_content完毕，结果：\n%s", tag, jsonString));

            // Only the listed keys are copied. A key missing from the JSON, or a null object from
            // the parser, leaves that field null, while decryptString keeps the full plaintext.
            JSONObject jsonObject = GsonHelper.string2JSONObject(jsonString);
            UtmContentData utmContentData = new UtmContentData();
            utmContentData.decryptString = jsonString;
            utmContentData.ad_id = getStringFromJSONObject(jsonObject, "ad_id");
            utmContentData.adgroup_id = getStringFromJSONObject(jsonObject, "adgroup_id");
            utmContentData.adgroup_name = getStringFromJSONObject(jsonObject, "adgroup_name");
            utmContentData.campaign_id = getStringFromJSONObject(jsonObject, "campaign_id");
            utmContentData.campaign_name = getStringFromJSONObject(jsonObject, "campaign_name");
            utmContentData.campaign_group_id = getStringFromJSONObject(jsonObject, "campaign_group_id");
            utmContentData.campaign_group_name = getStringFromJSONObject(jsonObject, "campaign_group_name");
            utmContentData.account_id = getStringFromJSONObject(jsonObject, "account_id");
            utmContentData.ad_objective_name = getStringFromJSONObject(jsonObject, "ad_objective_name");
            utmContentData.is_instagram = getStringFromJSONObject(jsonObject, "is_instagram");
            utmContentData.publisher_platform = getStringFromJSONObject(jsonObject, "publisher_platform");
            utmContentData.platform_position = getStringFromJSONObject(jsonObject, "platform_position");
            return utmContentData;
        }catch (Exception e){
            LogHelper.i(String.format("%s: 解析utm_content失败！Crash原因：\n%s", tag, e.getMessage()));
            return null;
        }
    }

    /**
     * Gives null instead of throwing when the object is null or getString fails, e.g. for a
     * missing key, so optional fields can be read one after another.
     */
    private static String getStringFromJSONObject(JSONObject jsonObject, String key){
        if(jsonObject == null){
            return null;
        }
        try{
            return jsonObject.getString(key);
        }catch (Exception e){
            LogHelper.w(e.getMessage());
            return null;
        }
    }
}
