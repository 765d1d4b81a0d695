package designer.maker.quote.scopic.model;

/**
 * Name paired with a boolean flag that defaults to false.
 */
public class NamedFlag {

    private String name;

    private boolean flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
