/*
 * Single entry point through which the host learns the option, outcome, status, message and params
 * of each request.
 */
package com.teltenor.pay.lib;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Implemented by the host app; each request's result arrives here on the main thread.
 */
public interface ICallback {
   void onCallback(Context context, String option, HashMap<String, Serializable> params, boolean success, int status, String message);
}
