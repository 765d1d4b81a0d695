/*
 * Parcelable string pair, so a key and value can travel in an Intent or Bundle and be rebuilt
 * through CREATOR.
 */
package designer.maker.quote.scopic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValue implements Parcelable {

    private String key;
    private String value;

    public KeyValue(Parcel src) {
        readFromParcel(src);
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Must read in the same order writeToParcel writes: key first, then value.
     */
    private void readFromParcel(Parcel src) {
        key = src.readString();
        value = src.readString();
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel source) {
            return new KeyValue(source);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}
