/*
 * Parameter-map key names; two of them match keys that NduoPay writes into option params.
 */
package com.teltenor.pay.lib;

public interface PublicConstants {
   String KEY_LOGIN_CHECK_CODE = "loginCheckCode";
   String KEY_USER_NAME = "username";
   String KEY_USER_TOKEN = "userToken";
}
