/*
 * Carries one home-pager quote as Gson fills it from JSON: an id, the Hindi and English text and
 * the modify_time value, which is kept as plain text. There are no setters, so values only arrive
 * through Gson's field access.
 */
package letest.ncertbooks.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One quote of the home pager, in Hindi and English.
 */
public class BoardItem {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("hindi")
    private String hindi;

    @Expose
    @SerializedName("english")
    private String english;

    @Expose
    @SerializedName("modify_time")
    private String modifyTime;

    public Integer getId() {
        return id;
    }

    public String getHindi() {
        return hindi;
    }

    public String getEnglish() {
        return english;
    }

    public String getModifyTime() {
        return modifyTime;
    }
}
