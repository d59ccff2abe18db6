/*
 * Static helpers that store the logged-in user in shared preferences under fixed string keys and
 * read some of them back. saveLogin writes the login flag, the remember choice, the password and
 * the account, then calls saveAccount for the profile fields. saveProfile and setLoggedIn later
 * rewrite parts of that same set of keys. The account_id key written here is the one
 * LocalVideoBean reads when it keys its rows.
 */
package com.garsano.faluzhushou.section.account;

import android.content.Context;
import android.text.TextUtils;

import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.entity.LoginEntity;

public class AccountStore {

    public static void saveLogin(Context context, String account, String password, boolean rem, boolean isLoggedIn, LoginEntity.Content content) {
        SharedPreferencesUtil.putBoolean(context, "is_login", isLoggedIn);
        SharedPreferencesUtil.putBoolean(context, "account_priv", rem);
        SharedPreferencesUtil.putString(context, "password", password);
        SharedPreferencesUtil.putString(context, "login_account", account);
        saveAccount(context, content);
    }

    /**
     * content must be non-null; a missing company is stored as an empty company id instead of
     * being skipped.
     */
    public static void saveAccount(Context context, LoginEntity.Content content) {
        String mobile = content.getMobile();
        String userId = content.getId();
        String account = content.getUserCode();
        String sex = content.getSex();
        String name = content.getRealname();
        String url = content.getPortrait();
        String company = content.getCompany() == null ? "" : content.getCompany().getId();
        boolean isAudit = content.isAudit();

        SharedPreferencesUtil.putString(context, "account_id", userId);
        SharedPreferencesUtil.putString(context, "account", account);
        SharedPreferencesUtil.putString(context, "account_sex", sex);
        SharedPreferencesUtil.putString(context, "account_name", name);
        SharedPreferencesUtil.putString(context, "account_url", url);
        SharedPreferencesUtil.putString(context, "mobile", mobile);
        SharedPreferencesUtil.putString(context, "account_company_id", company);
        SharedPreferencesUtil.putBoolean(context, "account_is_audit", isAudit);
        SharedPreferencesUtil.putString(context, "account_evidence_user_id", content.getEvidUserId());


    }

    /**
     * Rewrites only sex, name and, when url is non-empty, the portrait, so an empty url keeps the
     * portrait that saveAccount stored.
     */
    public static void saveProfile(Context mContext, String sex, String name, String url) {
        SharedPreferencesUtil.putString(mContext, "account_sex", sex);
        SharedPreferencesUtil.putString(mContext, "account_name", name);
        if (!TextUtils.isEmpty(url)){
            SharedPreferencesUtil.putString(mContext, "account_url", url);

        }

    }

    /**
     * Changes only the flag; account fields written earlier stay in place.
     */
    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        SharedPreferencesUtil.putBoolean(context, "is_login", isLoggedIn);
    }

    /**
     * One key holds the whole value, so each call replaces what getFaguiHistory returns.
     */
    public static void saveFaguiHistory(Context mContext, String keyWord) {
        SharedPreferencesUtil.putString(mContext, "fagui_history", keyWord);
    }

    public static String getFaguiHistory(Context mContext){
        return SharedPreferencesUtil.getString3(mContext, "fagui_history");
    }

    /**
     * The getters read with getString3, the same reader WebViewActivity uses for the token.
     */
    public static String getAccountId(Context mContext){
      return   SharedPreferencesUtil.getString3(mContext, "account_id");

    }

    public static String getAccount(Context mContext){
        return   SharedPreferencesUtil.getString3(mContext, "account");

    }


    public static String getAccountName(Context context) {
        return   SharedPreferencesUtil.getString3(context, "account_name");
    }

    public static String getPortraitUrl(Context mContext) {
        return   SharedPreferencesUtil.getString3(mContext, "account_url");
    }

    public static String getCompanyId(Context mContext) {
        return   SharedPreferencesUtil.getString3(mContext, "account_company_id");
    }
}
