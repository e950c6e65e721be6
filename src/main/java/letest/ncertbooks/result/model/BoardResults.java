/*
 * Plain data holder for one result entry: an id, a title, a tab title, a mobile description, and
 * button titles and links, each of the last two held as a single string.
 */
package letest.ncertbooks.result.model;

public class BoardResults {

    /**
     * Fields keep underscored names while the getters and setters use camel case, so anything that
     * maps this class by field name sees the underscored names.
     */
    private String buttons_links;
    private String buttons_titles;
    private int id;
    private String mobile_description;
    private String tab_title;
    private String title;


    public String getButtonsLinks() {
        return buttons_links;
    }

    public String getButtonsTitles() {
        return buttons_titles;
    }

    public int getId() {
        return id;
    }

    public String getMobileDescription() {
        return mobile_description;
    }

    public String getTabTitle() {
        return tab_title;
    }

    public String getTitle() {
        return title;
    }

    public void setButtonsLinks(String buttons_links) {
        this.buttons_links = buttons_links;
    }

    public void setButtonsTitles(String buttons_titles) {
        this.buttons_titles = buttons_titles;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobileDescription(String mobile_description) {
        this.mobile_description = mobile_description;
    }

    public void setTabTitle(String tab_title) {
        this.tab_title = tab_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
