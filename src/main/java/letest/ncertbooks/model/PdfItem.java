/*
 * Describes one PDF entry. Its id, title, pdf and updated_at fields are bound to JSON keys through
 * SerializedName. note, extra and active have no such annotations and get their starting values
 * from field initializers, with setters to change them.
 */
package letest.ncertbooks.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PdfItem {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("pdf")
    private String pdf;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Starts non-null, so getNote returns a String even before setNote runs; extra below works the
     * same way.
     */
    private String note = "";

    private String extra = "";
    /**
     * Boxed but initialized to false. setActive takes a primitive and isActive returns one,
     * unboxing this field on each read.
     */
    private Boolean active = false;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getPdf() {
        return pdf;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isActive() {
        return active;
    }

    public String getNote() {
        return note;
    }

    public String getExtra() {
        return extra;
    }
}
