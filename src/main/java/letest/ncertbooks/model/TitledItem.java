/*
 * Holds a name, a label and an index set through setters. Only name has a getter, so label and
 * index cannot be read back through this class.
 */
package letest.ncertbooks.model;

public class TitledItem {

    private String name;
    private String label;
    private int index;

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }
}
