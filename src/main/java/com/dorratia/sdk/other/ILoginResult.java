/*
 * Callback that receives the parsed login response.
 */
package com.dorratia.sdk.other;

import com.dorratia.sdk.login.dao.LoginRep;

public interface ILoginResult {
    void onLoginResult(LoginRep loginRep);
}
