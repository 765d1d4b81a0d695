package designer.maker.quote.scopic.model;

/**
 * Plain holder for an app's description, icon, name and package; unlike ModelItem it has no type,
 * count or Parcel support.
 */
public class ModelInfo {

    private String description;
    private String icon;
    private String name;
    private String packageName;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
