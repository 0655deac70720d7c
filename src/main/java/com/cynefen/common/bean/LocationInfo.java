/*
 * Carries a location fix and its address between components as a Parcelable. writeToParcel writes
 * the four fields in one order, and the Parcel constructor reads them back in that same order, so
 * the two must change together.
 */
package com.cynefen.common.bean;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location fix and the address found for it, as LocationIntentService broadcasts them.
 */
public class LocationInfo implements Parcelable {
    public int type;
    public double latitude;
    public double longitude;
    public Address address;

    public LocationInfo() {
    }

    protected LocationInfo(Parcel in) {
        type = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Address is itself Parcelable and needs its class loader to be rebuilt; a null address
        // comes back as null.
        address = in.readParcelable(Address.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeParcelable(address, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
