/*
 * Parcelable record for one background config entry, with a getter and setter for each of its
 * fields. The parcel carries key, name, icon, number, type and sku, in that order. So in a copy
 * rebuilt from a Parcel, belongTo keeps null and flag keeps false.
 */
package designer.maker.quote.scopic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelItem implements Parcelable {

    private String sku;
    private String key;
    private String name;
    private String belongTo;
    /**
     * Starts false and changes only through setFlag.
     */
    private boolean flag;
    private int number;
    private int type;
    private String icon;

    public ModelItem() {
    }

    public ModelItem(Parcel src) {
        readFromParcel(src);
    }

    /**
     * Must mirror writeToParcel field for field: three strings, then two ints, then one string.
     * Swapping any pair shifts every later read.
     */
    private void readFromParcel(Parcel src) {
        key = src.readString();
        name = src.readString();
        icon = src.readString();
        number = src.readInt();
        type = src.readInt();
        sku = src.readString();
    }

    public String getBelongTo() {
        return belongTo;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getIcon() {
        return icon;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public int getType() {
        return type;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(number);
        dest.writeInt(type);
        dest.writeString(this.sku);
    }

    /**
     * Parcelable requires this public static field. createFromParcel calls the Parcel constructor,
     * and newArray returns an array of nulls of the given size.
     */
    public static final Creator<ModelItem> CREATOR = new Creator<ModelItem>() {
        @Override
        public ModelItem createFromParcel(Parcel source) {
            return new ModelItem(source);
        }

        @Override
        public ModelItem[] newArray(int size) {
            return new ModelItem[size];
        }
    };
}
