/*
 * Parcelable.Creator for NduoPayVo: builds an empty instance and lets its inherited
 * createFromParcel fill the fields from the parcel.
 */
package com.teltenor.pay.aidl;

import android.os.Parcel;
import android.os.Parcelable;

class NduoPayVoCreator implements Parcelable.Creator<NduoPayVo> {
   @Override
   public NduoPayVo createFromParcel(Parcel parcel) {
      NduoPayVo vo = new NduoPayVo();
      vo.createFromParcel(parcel);
      return vo;
   }

   @Override
   public NduoPayVo[] newArray(int size) {
      return new NduoPayVo[size];
   }
}
