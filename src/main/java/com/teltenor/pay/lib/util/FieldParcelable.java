/*
 * Serializes every non-final, non-static field of the runtime class and its superclasses into a
 * Parcel by reflection, and reads them back. Both directions walk the list from getClassFullFields
 * with the same filter, so the field order must match between writer and reader.
 * FieldParcelableCreator drives the read side.
 */
package com.teltenor.pay.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FieldParcelable implements Parcelable {

	public static final Parcelable.Creator<FieldParcelable> CREATOR = new FieldParcelableCreator();

	public void createFromParcel(Parcel in) {
		List<Field> fields = getClassFullFields(getClass());
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (!isFinal(f) && !Modifier.isStatic(f.getModifiers())) {
				// Values are read by position; if a stored value's type does not fit the field,
				// set throws, the field keeps its current value and the loop goes on to the next
				// field.
				Object obj = in.readValue(getClass().getClassLoader());
				try {
					f.setAccessible(true);
					f.set(this, obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		List<Field> fields = getClassFullFields(getClass());
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (!isFinal(f) && !Modifier.isStatic(f.getModifiers())) {
				// a field that fails is sent as null, so the reader's positions stay in step
				int start = dest.dataPosition();
				try {
					f.setAccessible(true);
					dest.writeValue(f.get(this));
				} catch (Exception e) {
					e.printStackTrace();
					dest.setDataPosition(start);
					dest.writeValue(null);
				}
			}
		}
	}

	public static List<Field> getClassFullFields(Class<?> paramClass) {
		List<Field> fieldList = new ArrayList<Field>();
		if (paramClass != null) {
			// The walk stops before java.lang.Object, so fields are collected subclass first and
			// then each superclass up the chain.
			for (; (paramClass != null)
					&& (!paramClass.getName().equals(Object.class.getName())); paramClass = paramClass
					.getSuperclass()) {
				Field[] typeFields = paramClass.getDeclaredFields();
				for (Field typeField : typeFields) {
					fieldList.add(typeField);
				}
			}
		}
		return fieldList;
	}

	public static boolean isFinal(Field f) {
		int m = f.getModifiers();
		if (Modifier.isFinal(m)) {
			return true;
		}
		return false;
	}
}
