/*
 * Shown for an account in its deletion cooling-off period. setParam keeps dtl, uid, the bind flag
 * and the login reply that led here, and init shows dtl. Confirming posts uid with device info to
 * the canceldel endpoint, and only a reply whose dtl is "ok" goes on. The stored login reply is
 * then saved as the logged-in user and cached. Finally the user is sent to phone binding or
 * reported to the game as logged in.
 */
package com.valnetec.sdk.ui.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCMyToast;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 账号注销冷静期页面：显示 dtl，确认后撤销注销并完成交来的登录，关闭（btn_back）返回上一页
 */
public class CCPageFrozen extends CCPage {

    private static CCPageFrozen mInstance;
    /**
     * Detail text from the bundle, shown on the page.
     */
    private String dtl;
    private String uid;
    /**
     * Bind state from the login; 0 means no phone is bound, 1 means one is, and other values
     * follow the rule in loginSave.
     */
    private int is_bind_phone;
    /**
     * The login reply that led here; it is completed once the cancellation is undone.
     */
    private String result;

    public static CCPageFrozen getInstance() {
        if (mInstance == null) {
            mInstance = new CCPageFrozen();
        }
        return mInstance;
    }

    @Override
    public void init() {
        super.init();
        TextView tv_dtl = mContentView.findViewById(mContext.getResources().getIdentifier("tv_dtl", "id", mContext.getPackageName()));
        // dtl must be set through setParam before init, because init only reads the field.
        tv_dtl.setText(dtl);
        mWidgetsToRelease.add(tv_dtl);
        setButtonListener("btn_confirm");
    }

    @Override
    protected void setParam(Bundle bundle) {
        // Calling super keeps name and process_type, so CCPage can still find the layout.
        super.setParam(bundle);
        dtl = bundle.getString("dtl");
        uid = bundle.getString("uid");
        is_bind_phone = bundle.getInt("is_bind_phone");
        result = bundle.getString("result");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handler runs first, so btn_back still returns to the previous page.
        if (CCUtil.getWidgetName(mContext, v.getId()).equals("btn_confirm")) {
            cancelDel();
        }
    }

    /**
     * 撤销注销状态，成功后完成登录
     */
    private void cancelDel() {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("uid", uid));
        // Device info fields are appended to the same list, so the request carries uid plus the
        // device fields.
        CCDeviceInfo.getInstance().setDeviceInfo(data);
        CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));
        CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.canceldel), data), new CCBaseSDKResponseHandler() {

            @Override
            public void onCallBack(int responseCode, String response) {
                CCDialogOneUtils.loadingDismiss();
                // It needs both a zero response code and a dtl of "ok"; anything else leaves the
                // account as it is and shows a retry toast.
                if (responseCode == 0 && "ok".equals(CCUtil.parseModelReturn(response).optString("dtl"))) {
                    loginSave();
                } else {
                    CCMyToast.showMessage(mContext, "删除注销状态失败，请重试");
                }
            }
        });
    }

    /**
     * Same rules as CCActivity.LoginSave: an unbound phone opens the bind page when bind_type is
     * on, any value other than 0 or 1 always opens it; otherwise the game gets the login.
     */
    private void loginSave() {
        // The login reply is saved first, so getLoginedUser returns the user built from it.
        CCSystem.getInstance().saveLoginedUser(result);
        CCUser user = CCSystem.getInstance().getLoginedUser();
        JSONObject data = CCUtil.parseModelReturn(result).optJSONObject("data");
        if (data != null) {
            // Only the data object is cached; a reply without data is still saved as the logged-in
            // user.
            CCCacheManager.getInstance(mContext).saveCacheUserOne(data);
        }

        // Trace: 0 with bind_type false skips binding, 0 with bind_type true binds, 1 skips, and 2
        // binds because it is neither 0 nor 1.
        if (is_bind_phone == 0 ? CCSystem.bind_type : is_bind_phone != 1) {
            Bundle params = new Bundle();
            // The bind page receives the uid of the user just saved.
            params.putString("uid", user.getUid());
            CCActivity.to("cc_page_phone_bind", params);
            return;
        }
        // The shown name falls back to the phone number when the user name is empty.
        String name = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
        CCResult.sdkCallBack("0", user);
        CCDialogUtil.success(name);
    }
}
