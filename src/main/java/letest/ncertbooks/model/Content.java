/*
 * Holds one content record that Gson builds from JSON, with id, title, description, image and
 * updated_at bound to their keys by SerializedName. Expose only matters to a Gson set to exclude
 * unexposed fields; a default Gson ignores it. sortOrder has no JSON key and is set only through
 * its setter.
 */
package letest.ncertbooks.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Content {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Has a setter but no getter, so it stays 0 unless setSortOrder runs and cannot be read back
     * through this class.
     */
    private int sortOrder;

    public Integer getId() {
        return id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
