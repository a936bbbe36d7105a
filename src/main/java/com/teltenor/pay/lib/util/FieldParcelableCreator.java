/*
 * Parcelable factory that builds an empty FieldParcelable, lets it fill its own fields from the
 * Parcel, and sizes arrays for unparcelling.
 */
package com.teltenor.pay.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

final class FieldParcelableCreator implements Parcelable.Creator<FieldParcelable> {

    @Override
    public final FieldParcelable createFromParcel(Parcel parcel) {
	FieldParcelable parcelable = new FieldParcelable();
	parcelable.createFromParcel(parcel);
	return parcelable;
    }

    @Override
    public final FieldParcelable[] newArray(int size) {
	return new FieldParcelable[size];
    }
}
