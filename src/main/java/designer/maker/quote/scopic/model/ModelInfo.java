package designer.maker.quote.scopic.model;

/**
 * Plain holder for a model's sku, key, name and icon; unlike ModelItem it has no type, count or
 * Parcel support.
 */
public class ModelInfo {

    private String sku;
    private String key;
    private String name;
    private String icon;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
