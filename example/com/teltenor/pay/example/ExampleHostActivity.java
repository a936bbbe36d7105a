/*
 * Chains three requests through one callback: onCreate starts login, and each answer's option
 * picks the next step, so login leads to pay, pay leads to logout, and logout ends in finish.
 * Every answer is printed first, whatever its outcome, so pay still runs after a failed login.
 */
package com.teltenor.pay.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.teltenor.pay.lib.ICallback;
import com.teltenor.pay.lib.NduoPay;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A host app's Activity: it signs in, pays, signs out, and prints each answer.
 */
public class ExampleHostActivity extends Activity implements ICallback {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      NduoPay.showLogin(this, this);
   }

   @Override
   public void onCallback(Context context, String option, HashMap<String, Serializable> params, boolean success, int status, String message) {
      System.out.println(option + ": success=" + success + " status=" + status + " message=" + message + " params=" + params);
      if ("option_login".equals(option)) {
         NduoPay.pay(this, "token-1", "alice", "gems", "100 gems", 600, "key-1", "trade-1", 1, "server one", this);
      } else if ("option_pay".equals(option)) {
         NduoPay.logout(this, "token-1", "alice", this);
      } else if ("option_logout".equals(option)) {
         finish();
      }
   }

   @Override
   protected void onDestroy() {
      // Runs before super.onDestroy so that NduoPay can drop its service binding while this
      // Context is still alive.
      NduoPay.onDestroy(this);
      super.onDestroy();
   }
}
