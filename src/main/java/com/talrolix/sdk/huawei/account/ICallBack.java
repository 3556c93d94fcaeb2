package com.talrolix.sdk.huawei.account;

/**
 * Outcome of IDTokenParser.verify.
 */
public interface ICallBack {

    void onFailed();

    /**
     * The token is valid and carries no email.
     */
    void onSuccess();

    /**
     * The token is valid; email is the address it carries.
     */
    void onSuccess(String email);
}
