/*
 * Sends the SDK's payment requests to the server and unpacks the replies. Each public request
 * method builds a JSON or key=value payload from CCPayUtils and CCChannel values, then scrambles
 * it with Base64 followed by ckEncode and posts it through CCSDKHttpEnginer. Replies to getPayList
 * and makePayment are unscrambled with the same ckEncode before Base64 decoding and are passed to
 * the caller's handler. The static randstr is rewritten by every getRandStr call, and
 * rsaSignatureVerification checks a signature against whichever value was written last.
 */
package com.valnetec.sdk.pay.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdk.pay.channel.CCWeChat;
import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.entity.CCPayConstant;
import com.valnetec.sdk.pay.entity.CCPayInfo;
import com.valnetec.sdk.pay.entity.CCPayType;
import com.valnetec.sdk.pay.entity.CCPayUrls;
import com.valnetec.sdk.pay.util.CCPayResult;
import com.valnetec.sdk.pay.util.CCPayUtils;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;
import com.valnetec.sdkmodel.util.CCBase64;
import com.valnetec.sdkmodel.util.CCDateStatistical;
import com.valnetec.sdkmodel.util.CCMD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CCPayModel {
	public static final String	TAG		= "CCPayModel";
	/**
	 * Shared across all requests: makePayment, getPayList and queryWXPayResult each overwrite it
	 * through getRandStr, so a signature must be verified before another of these requests starts.
	 */
	public static String		randstr	= "";

	/**
	 * Shows a loading dialog that only the response callback dismisses, so every path through the
	 * callback must call loadingDismiss.
	 */
	public static void getPayList(final CCISDKHttpCallBackHandler handler, Context context) {
		CCDialogOneUtils.loading("加载支付方式...");
		JSONObject baseData = CCDateStatistical.Statistical(context);

		try {
			baseData.put("5", "2.0.0");
			baseData.put("app_id", encodeUri(CCPayUtils.getAppid()));
			baseData.put("channel_id", encodeUri(CCPayUtils.getChannelid()));
			baseData.put("rndstr", getRandStr());
			baseData.put("user_id", encodeUri(CCPayUtils.getUid()));
			// Adds keys 67, 68 and 69 only when the matching CCChannel value is non-empty, so the
			// payload's key set varies.
			addSubChannel(baseData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CCLog.i("basedata = " + baseData);
		// 加密
		final String encryption = ckEncode(CCBase64.encode(baseData.toString().getBytes()));
		JSONObject object = new JSONObject();
		try {
			object.put("data", encryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCPayUrls.URL_GETPAYLIST, object),
				new CCBaseSDKResponseHandler() {

					@Override
					public void onCallBack(int returnCode, String returnMessage) {
						CCDialogOneUtils.loadingDismiss();
						if (returnCode != 0) {
							CCPayResult.payCallbackFail("网络或参数错误");
						} else {
							CCLog.d("get pay list return code=" + returnMessage);
							// 解密返回数据
							String result = ckEncode(returnMessage);
							String payList = new String(CCBase64.decode(result));
							CCLog.d("get pay list return decode=" + payList);
							handler.onCallBack(payList);
						}

					}

				});

	}

	/**
	 * COCO支付
	 * 
	 * @param sn
	 * @param subject
	 * @param handler
	 */

	public static void payCoco(String sn, String subject, final CCISDKHttpCallBackHandler handler) {
		CCDialogOneUtils.loading("支付中...");
		// Array order fixes the order of fields in the signed form string built below, and index
		// 18 ("99") is the key for the MD5 signature.
		String[] para = { "4", "5", "6", "7", "9", "24", "26", "28", "29", "30", "31", "32", "time", "47", "48",
				"49", "50", "52", "99", "67", "68", "69" };
		String baseData = "{" + "\"" + para[0] + "\":\"" + "xxxxx" + "\",";
		baseData += "\"" + para[1] + "\":\"" + "2.0.0" + "\",";
		baseData += "\"" + para[2] + "\":\"" + "0" + "\",";
		baseData += "\"" + para[3] + "\":\"" + encodeUri(CCPayUtils.getAppid()) + "\",";
		baseData += "\"" + para[4] + "\":\"" + encodeUri(CCPayUtils.getChannelid()) + "\",";
		baseData += "\"" + para[5] + "\":\"" + encodeUri(subject) + "\",";
		baseData += "\"" + para[6] + "\":\"" + "xxxxx" + "\",";
		baseData += "\"" + para[7] + "\":\"" + encodeUri(CCPayUtils.getUid()) + "\",";
		baseData += "\"" + para[8] + "\":\"" + sn + "\",";
		baseData += "\"" + para[9] + "\":\"" + "1" + "\",";
		baseData += "\"" + para[10] + "\":\"" + "1" + "\",";
		baseData += "\"" + para[11] + "\":\"" + "1" + "\",";
		baseData += "\"" + para[12] + "\":\"" + CCPayUtils.getTime() + "\",";
		baseData += "\"" + para[13] + "\":\"" + "xxxxx" + "\",";
		baseData += "\"" + para[14] + "\":\"" + "xxxxx" + "\",";
		baseData += "\"" + para[15] + "\":\"" + "xxxxx" + "\",";
		baseData += "\"" + para[16] + "\":\"" + "xxxxx" + "\",";
		baseData += "\"" + para[17] + "\":\"" + "xxxxx" + "\",";
		// Indices 19 to 21 are appended only when non-empty, while index 18 is never written here;
		// it is added after the MD5 is computed.
		if(!TextUtils.isEmpty(CCChannel.getSubChannel())){
			baseData+="\"" + para[19] + "\":\"" + CCChannel.getSubChannel() + "\",";
		}
		if(!TextUtils.isEmpty(CCChannel.getAdditional())){
			baseData+="\"" + para[20] + "\":\"" + CCChannel.getAdditional() + "\",";
		}
		if(!TextUtils.isEmpty(CCChannel.getTAG())){
			baseData+="\"" + para[21] + "\":\"" + CCChannel.getTAG() + "\",";
		}
		// Removes the trailing comma left by the last appended field before closing the object.
		baseData = baseData.substring(0, baseData.length() - 1);
		baseData += "}";

		// The digest covers this exact hand-built string, including its field order, not the
		// JSONObject's later serialisation.
		String signature = CCMD5.getMessageDigest(baseData.getBytes());
		JSONObject object = null;
		try {
			object = new JSONObject(baseData);
			object.put(para[18], signature);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String finaldata = "";
		// Keys missing from the object (empty sub-channel fields) throw JSONException and are
		// skipped. Every pair ends with "&", so the result keeps a trailing "&", for example
		// "4=xxxxx&5=2.0.0&...".
		for (int i = 0; i < para.length; i++) {
			try {
				finaldata += para[i] + "=" + object.getString(para[i]) + "&";
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (!"".equals(finaldata)) {
			// 加密
			finaldata = ckEncode(CCBase64.encode(finaldata.getBytes()));
		}

		JSONObject objectcoco = new JSONObject();
		try {
			objectcoco.put("data", finaldata);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCPayUrls.URL_PAYCOCO, objectcoco),
				new CCBaseSDKResponseHandler() {

					@Override
					public void onCallBack(int returnCode, String returnMessage) {
						CCDialogOneUtils.loadingDismiss();
						if (returnCode != 0) {
							CCPayManager.getInstance().goPayFail("网络或参数错误");
						} else {
							CCLog.d("pay coco return decode=" + returnMessage);
							// Unlike getPayList, the reply is passed on without ckEncode or Base64
							// decoding.
							handler.onCallBack(returnMessage);
						}

					}

				});
	}

	/**
	 * Builds a plain outer object (v, encrypt) that wraps a scrambled inner object holding the
	 * order fields. The card number and password are sent only for COCO_SMS_CARD and
	 * COCO_GAME_CARD types.
	 */
	public static void makePayment(CCPayInfo payInfo, CCPayType payType, String cardNo, String cardPwd,
			final CCISDKHttpCallBackHandler handler) {
		CCDialogOneUtils.loading("获取订单中");
		// 最外层参数
		JSONObject baseData = new JSONObject();
		try {
			baseData.put("v", "4");
			baseData.put("encrypt", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 内层参数
		JSONObject data = new JSONObject();
		try {
			data.put("v", "4");
			data.put("method", encodeUri("billing.makePayment"));
			data.put("includeReceipt", "1");
			data.put("product_id", encodeUri(""));
			data.put("merchant_id", encodeUri(CCPayUtils.getMerchantId()));
			data.put("user_id", encodeUri(CCPayUtils.getUid()));
			data.put("is_third_user", encodeUri( CCPayUtils.getThirdUser() + ""));
			data.put("subject", encodeUri(payInfo._name));
			data.put("body", encodeUri(payInfo._desc));
			data.put("total_fee", encodeUri(payInfo._money));
			data.put("expand_info_01", payInfo._ext);
			data.put("expand_info_02", "");
			data.put("expand_info_03", "");
			data.put("expand_info_04", "");
			// Stored in randstr so that rsaSignatureVerification can later check the server's
			// signature over this value.
			randstr = getRandStr();
			data.put("rndstr", randstr);

			// For card payments, payment_type is fixed to prepaid_card and payType._type becomes
			// the card type. For other payments, payType._type is sent as payment_type.
			if (payType._cocoType == CCPayConstant.COCO_TYPE.COCO_SMS_CARD
					|| payType._cocoType == CCPayConstant.COCO_TYPE.COCO_GAME_CARD) {
				data.put("payment_type", encodeUri("prepaid_card"));
				data.put("cardtype", encodeUri(payType._type));
				data.put("cardnum", encodeUri(cardNo));
				data.put("cardpass", encodeUri(cardPwd));
				data.put("cardAmt", encodeUri(payInfo._amt));
			} else {
				data.put("payment_type", encodeUri(payType._type));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CCLog.d(TAG + data.toString());

		final String encryption = ckEncode(CCBase64.encode(data.toString().getBytes()));

		try {
			baseData.put("data", encryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CCLog.i(TAG + baseData.toString());
		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCPayUrls.URL_MAKEPAYENT, baseData),
				new CCBaseSDKResponseHandler() {

					@Override
					public void onCallBack(int returnCode, String returnMessage) {
						CCDialogOneUtils.loadingDismiss();
						if (returnCode != 0) {
							CCPayManager.getInstance().goPayFail("网络或参数错误");
						} else {
							CCLog.d("make payment return code=" + returnMessage);
							// 解密返回数据
							String result = ckEncode(returnMessage);
							String payList = new String(CCBase64.decode(result));
							CCLog.i("zxb make payment return decode=" + payList);
							handler.onCallBack(payList);
						}
					}
				});
	}

	/**
	 * Checks only the outer brackets after trimming: "{abc}" returns true even though it is not
	 * valid JSON, and null or "" return false.
	 */
	public static boolean isJSON(String str) {

		if (TextUtils.isEmpty(str)) {
			return false;
		}

		str = str.trim();

		if (str.startsWith("{") && str.endsWith("}")) {
			return true;
		} else if (str.startsWith("[") && str.endsWith("]")) {
			return true;
		}

		return false;
	}

	/**
	 * Posts the Base64-then-ckEncode form of the order id. The reply is ignored, so success and
	 * failure look the same to the caller.
	 */
	public static void succOrder(String oid) {
		CCLog.d("CCPayModelpost the succ order id");
		String encode = ckEncode(CCBase64.encode(oid.getBytes()));
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("order_id", encode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCPayUrls.URL_ORDERPUSH, dataObject),
				new CCBaseSDKResponseHandler() {

					@Override
					public void onCallBack(int returnCode, String returnMessage) {

					}
				});
	}

	/**
	 * @return 12位随机数字串，同时保存到 randstr
	 */
	private static String getRandStr() {
		// Each of the 12 digits comes from nextInt(10), so the result is always 12 characters in
		// 0-9 and can start with 0, for example "042918375160".
		String str = "";
		StringBuffer sb = new StringBuffer();
		int[] array = new int[12];
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 12; i++) {
			array[i] = random.nextInt(10);
			sb.append(array[i]);
		}
		str = sb.toString();
		randstr = str;
		return randstr;
	}

	/**
	 * Returns UTF-8 percent-encoding, where a space becomes "+" and "&" becomes "%26". If the
	 * encoding is unsupported, the input is returned unchanged.
	 */
	private static String encodeUri(String str) {
		String encodestr = str;
		try {
			encodestr = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodestr;
	}

	/**
	 * Swaps adjacent byte pairs from the start and leaves a tail of 4 or 5 bytes alone. Because
	 * the positions depend only on length, running it twice returns the input. The bytes are
	 * swapped in place in the array from getBytes, then rebuilt into a String.
	 */
	public static String ckEncode(String info) {
		byte[] bs = info.getBytes();
		byte[] nbs = null;
		int e = 4;
		// Even lengths keep a 5-byte tail and odd lengths keep a 4-byte tail. For length 10, e=5
		// and i takes 0, 2 and 4, so bytes 0-5 are swapped in pairs and bytes 6-9 stay. For length
		// 9, e=4 and i takes 0, 2 and 4, swapping bytes 0-5 and leaving bytes 6-8.
		if (bs.length % 2 == 0) {
			e = 5;
		}
		for (int i = 0; i < bs.length - e; i += 2) {
			nbs = bs;
			byte temp = nbs[i];
			nbs[i] = nbs[i + 1];
			nbs[i + 1] = temp;
		}
		// nbs stays null when the loop never runs, which happens for inputs of e bytes or fewer,
		// so short strings come back unchanged.
		if (nbs != null) {
			info = new String(nbs);
		}
		return info;
	}

	/**
	 * Verifies a Base64 SHA1withRSA signature over the current randstr bytes with the embedded
	 * X.509 public key. A malformed key, a malformed signature or a bad Base64 string all end in
	 * false rather than an exception.
	 */
	public static boolean rsaSignatureVerification(String signature) {
		try {
			String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwVbVVQzYeXINWtFoZg+to1W6feKZnGMcFqAKjtsZwTLuKmL+d2DgDRTI1mGCS9/gTqXCOj0VY7Q9GGVPIvCY12Jcx4xWmNrWOLydhkSIxBMqMU9ZG+bmloaeppk4znPQy8oxTOP0dl/psxPnDXmdzD/WpNxxSjD81i9If26Q4nQIDAQAB";
			// Base64.DEFAULT decoding expects standard Base64; a bad character raises
			// IllegalArgumentException, which is caught below.
			byte[] keybyte = Base64.decode(publickey, Base64.DEFAULT);
			X509EncodedKeySpec keyspec = new X509EncodedKeySpec(keybyte);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(keyspec);
			java.security.Signature sig = java.security.Signature.getInstance("SHA1WithRSA");

			sig.initVerify(key);
			// 写入被签名的数据
			sig.update(randstr.getBytes());
			// 验证签名是否正常
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Uses the same 67/68/69 keys and the same skip-on-empty rule as the hand-built payload in
	 * payCoco.
	 */
	private static void addSubChannel(JSONObject jsonObject){
		try{
			if(!TextUtils.isEmpty(CCChannel.getSubChannel())){
				jsonObject.put("67", CCChannel.getSubChannel());
			}
			if(!TextUtils.isEmpty(CCChannel.getAdditional())){
				jsonObject.put("68", CCChannel.getAdditional());
			}
			if(!TextUtils.isEmpty(CCChannel.getTAG())){
				jsonObject.put("69", CCChannel.getTAG());
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询微信支付结果
	 * @param orderId
	 * @param callBackHandler
	 */
	public static void queryWXPayResult(String orderId, final CCISDKHttpCallBackHandler callBackHandler) {
		JSONObject baseData = new JSONObject();
		try {
			baseData.put("5", "2.0.0");
			baseData.put("app_id", encodeUri(CCPayUtils.getAppid()));
			baseData.put("channel_id", encodeUri(CCPayUtils.getChannelid()));
			baseData.put("rndstr", getRandStr());
			baseData.put("user_id", encodeUri(CCPayUtils.getUid()));
			baseData.put("order_id",encodeUri(orderId));
			baseData.put("rand_str",encodeUri(CCUtil.getRandomString(32)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 加密
		final String encryption = ckEncode(CCBase64.encode(baseData.toString().getBytes()));
		JSONObject object = new JSONObject();
		try {
			object.put("data", encryption);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCPayUrls.URL_QUERYWXRESULT, object),
				new CCBaseSDKResponseHandler() {
					@Override
					public void onCallBack(int returnCode, String returnMessage) {
						if (returnCode != 0) {
							// On a request failure it cancels CCWeChat.timer and does not call the
							// handler, so the caller gets no callback.
							CCWeChat.timer.cancel();
						} else {
							CCLog.d("queryWXPayResult return code=" + returnMessage);
							CCLog.d("queryWXPayResult return decode=" + returnMessage);
							// The reply is forwarded as received, without the ckEncode and Base64
							// decoding applied in getPayList and makePayment.
							callBackHandler.onCallBack(returnMessage);
						}
					}
				});

	}

}
