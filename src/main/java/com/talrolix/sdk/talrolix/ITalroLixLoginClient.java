package com.talrolix.sdk.talrolix;

import com.talrolix.sdk.account.User;

/**
 * The SDK account's own login client: the web pages report through it, and it tells the
 * application handler.
 */
public interface ITalroLixLoginClient {

    void loginSuccess(User user);

    void logout();

    void inspectAccountSuccess();

    void inspectAccountFailed();

    /**
     * @param what 1 continue, 0 cancel
     */
    void guestLogoutComfirm(int what);
}
