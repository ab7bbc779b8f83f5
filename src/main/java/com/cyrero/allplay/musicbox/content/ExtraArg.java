/*
 * Pairs an integer id with a string value and makes the pair Parcelable. writeToParcel writes the
 * id and then the string, and the private Parcel constructor, used by CREATOR, reads them back in
 * that same order.
 */
package com.cyrero.allplay.musicbox.content;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtraArg implements Parcelable {

    public int mID;
    public String mArg;

    public ExtraArg(int argID, String arg) {
        mID = argID;
        mArg = arg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mID);
        dest.writeString(mArg);
    }

    public static final Parcelable.Creator<ExtraArg> CREATOR = new Parcelable.Creator<ExtraArg>() {
        public ExtraArg createFromParcel(Parcel in) {
            return new ExtraArg(in);
        }

        public ExtraArg[] newArray(int size) {
            return new ExtraArg[size];
        }
    };

    private ExtraArg(Parcel in) {
        mID = in.readInt();
        mArg = in.readString();
    }
}
