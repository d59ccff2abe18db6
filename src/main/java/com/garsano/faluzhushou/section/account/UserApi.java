/*
 * Lazily created shared client that builds form-encoded bodies for user endpoints. Each body goes
 * to the inherited request together with its path, the callback and the entity class used to parse
 * the reply. Login replies parse as LoginEntity and all others as BaseEntity.
 */
package com.garsano.faluzhushou.section.account;

import android.content.Context;

import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseEntity;
import com.garsano.faluzhushou.section.entity.LoginEntity;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class UserApi extends ApiClient {

    static UserApi instance;

    public static UserApi getInstance() {
        return instance == null ? instance = new UserApi() : instance;
    }

    /**
     * The name argument is sent under the mobile field.
     */
    public void login(Context context, String name, String pass, int type, ResultCallback callback) {
        RequestBody body = new FormBody.Builder()
                .add("mobile", name)
                .add("password", pass)
                .build();
        request(context, "user/login", body, 1, callback, LoginEntity.class);
    }

    /**
     * The fixed key reset_password is sent along with the mobile, the same mobile that
     * resetPassword later sends with a validCode.
     */
    public void getValidCode(Context context, String mobile, ResultCallback callback) {
        RequestBody body = new FormBody.Builder()
                .add("mobile", mobile)
                .add("key", "reset_password")
                .build();
        request(context, "user/getValidCode", body, 1, callback, BaseEntity.class);
    }


    public void resetPassword(Context context, String mobile, String newPassword, String validCode, ResultCallback callback) {
        RequestBody body = new FormBody.Builder()
                .add("mobile", mobile)
                .add("password", newPassword)
                .add("validCode", validCode)
                .build();
        request(context, "user/resetPassword", body, 1, callback, BaseEntity.class);
    }

    /**
     * Posts an empty form body.
     */
    public void logout(Context context, ResultCallback callback) {
        RequestBody body = new FormBody.Builder()
                .build();
        request(context, "user/logout", body, 1, callback, BaseEntity.class);
    }
}
