/*
 * Checks that NduoPayVo survives the Binder protocol in both directions. Each proxy is handed a
 * local stub as its remote binder, so every call still goes through parcel writing, transact and
 * onTransact. The service and callback stubs both store what reached them in the shared fields
 * that the tests then read back.
 */
package com.teltenor.pay.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderProtocolTest {
   /**
    * Set by whichever stub ran last; each test reads it right after a single call.
    */
   private NduoPayVo received;
   private INduoPayCallback receivedCallback;
   /** Both sides record what reached them. */
   private final INduoPayCallback$Stub callback = new INduoPayCallback$Stub() {
      @Override
      public void onCallback(NduoPayVo vo) {
         received = vo;
      }
   };
   private final INduoPayService$Stub service = new INduoPayService$Stub() {
      @Override
      public void process(NduoPayVo vo, INduoPayCallback cb) {
         received = vo;
         receivedCallback = cb;
      }
   };

   /**
    * Fills every field, with params holding both an Integer and a String, so any field that
    * writeToParcel or createFromParcel misses shows up as a mismatch.
    */
   private static NduoPayVo fullVo(String option, boolean success) {
      NduoPayVo vo = new NduoPayVo();
      vo.optionName = option;
      vo.pkgName = "com.example.host";
      vo.pkgVersion = 7;
      vo.success = success;
      vo.status = 42;
      vo.message = "msg";
      vo.params = new HashMap<String, Serializable>();
      vo.params.put("price", 600);
      vo.params.put("subject", "gems");
      return vo;
   }

   private static void assertSameVo(NduoPayVo expected, NduoPayVo actual) {
      // The received object must be a new one rebuilt from the parcel, not the instance that was
      // sent.
      assertNotSame(expected, actual);
      assertEquals(expected.optionName, actual.optionName);
      assertEquals(expected.pkgName, actual.pkgName);
      assertEquals(expected.pkgVersion, actual.pkgVersion);
      assertEquals(expected.success, actual.success);
      assertEquals(expected.status, actual.status);
      assertEquals(expected.message, actual.message);
      assertEquals(expected.params, actual.params);
   }

   @Test
   public void voCrossesParcelsBothWays() throws Exception {
      NduoPayVo request = fullVo("option_pay", false);
      new INduoPayServiceProxy(service).process(request, callback);
      assertSameVo(request, received);
      // The callback crosses as a binder; because it lives in this process, the receiving side
      // gets back the very same object rather than a proxy.
      assertSame(callback, receivedCallback);

      NduoPayVo result = fullVo("option_pay", true);
      new INduoPayCallbackProxy(callback).onCallback(result);
      assertSameVo(result, received);
   }

   @Test
   public void unparcelableParamsAreDroppedWithoutShiftingTheCallback() throws Exception {
      NduoPayVo request = fullVo("option_pay", false);
      // An ArrayList holding a plain Object cannot be parceled. The test expects params to arrive
      // as null while the fields around it and the callback binder, written after it, still arrive
      // intact.
      request.params.put("items", new ArrayList<Object>(Arrays.asList(new Object())));
      new INduoPayServiceProxy(service).process(request, callback);
      assertEquals("option_pay", received.optionName);
      assertEquals("msg", received.message);
      assertNull(received.params);
      assertSame(callback, receivedCallback);
   }
}
