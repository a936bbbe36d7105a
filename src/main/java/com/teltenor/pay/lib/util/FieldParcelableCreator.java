package com.teltenor.pay.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

final class FieldParcelableCreator implements Parcelable.Creator<FieldParcelable> {

    @Override
    public final FieldParcelable createFromParcel(Parcel paramParcel) {
	FieldParcelable parcelable = new FieldParcelable();
	parcelable.createFromParcel(paramParcel);
	return parcelable;
    }

    @Override
    public final FieldParcelable[] newArray(int paramInt) {
	return new FieldParcelable[paramInt];
    }
}
