/*
 * Request and result value exchanged with the payment service. Its fields are written and read
 * through FieldParcelable, and CREATOR is the Parcelable hook the stub uses to rebuild it.
 */
package com.teltenor.pay.aidl;

import android.os.Parcelable;

import com.teltenor.pay.lib.util.FieldParcelable;

import java.io.Serializable;
import java.util.HashMap;

public class NduoPayVo extends FieldParcelable {
   public String optionName;
   public String pkgName;
   public int pkgVersion;
   public boolean success;
   public int status;
   public String message;
   public HashMap<String, Serializable> params;
   public static final Parcelable.Creator<NduoPayVo> CREATOR = new NduoPayVoCreator();
}
