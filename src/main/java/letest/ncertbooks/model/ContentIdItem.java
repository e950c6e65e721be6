/*
 * Holds one id that Gson reads from the id key of a JSON entry, typed as a String.
 */
package letest.ncertbooks.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentIdItem {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
