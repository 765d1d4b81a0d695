/*
 * Data holder that EffectConfigLoader fills from one effect config entry: sku, key, icon,
 * belongTo, fullName, number and type, each with a plain getter and setter.
 */
package designer.maker.quote.scopic.model;

public class EffectItem {
    /**
     * Kept as written in the config. The loader decodes it with ImageFileUtils.decodeBase64 only
     * for the purchase check.
     */
    private String sku;
    private String key;
    private String icon;
    /**
     * Paired with key when the loader marks this item bought in UnlockManager.
     */
    private String belongTo;

    private String fullName;

    private int number;
    /**
     * The loader compares this value with 68 when filterByType is set.
     */
    private int type;

    public String getBelongTo() {
        return belongTo;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    public String getFullName() {
        return fullName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNumber() {
        return number;
    }

    public void setName(String name) {
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }
}
