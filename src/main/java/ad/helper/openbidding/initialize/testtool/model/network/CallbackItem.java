/*
 * Mutable pair for a callback row. The name is fixed at construction, while setValue replaces the
 * count text as the callback fires again, for example from "2" to "3".
 */
package ad.helper.openbidding.initialize.testtool.model.network;

/**
 * One callback row: the callback's name and how often it fired, as an integer string.
 */
public class CallbackItem {
    private String name;
    private String value;

    public CallbackItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
