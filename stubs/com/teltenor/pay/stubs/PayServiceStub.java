/*
 * Stand-in for the plugin app's pay service, which is not rebuilt here: it answers each request
 * through its callback with the request's option and params. Pay answers unpaid (success=false)
 * unless setPaid(true) was called.
 */
package com.teltenor.pay.stubs;

import android.os.RemoteException;

import com.teltenor.pay.aidl.INduoPayCallback;
import com.teltenor.pay.aidl.INduoPayService$Stub;
import com.teltenor.pay.aidl.NduoPayVo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayServiceStub extends INduoPayService$Stub {
   /** Each request as it reached the service. */
   public final List<NduoPayVo> requests = new CopyOnWriteArrayList<>();
   private volatile boolean paid;

   public void setPaid(boolean paid) {
      this.paid = paid;
   }

   @Override
   public void process(NduoPayVo vo, INduoPayCallback callback) throws RemoteException {
      requests.add(vo);
      boolean unpaid = "option_pay".equals(vo.optionName) && !paid;
      vo.success = !unpaid;
      vo.status = unpaid ? 1 : 0;
      vo.message = unpaid ? "unpaid" : "";
      callback.onCallback(vo);
   }
}
