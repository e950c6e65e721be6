/*
 * Plain holder of network settings: two host strings, a name and URL pair, and an enable flag,
 * with a getter and setter for each field.
 */
package letest.ncertbooks.result.model;

public class NetworkConfigBean {

    private String alcatel_name;
    private String alcatel_url;
    private String app_host;
    private String board_host;
    /**
     * A boxed Boolean, so it is null until set, and unboxing it to a primitive while null throws
     * NullPointerException.
     */
    private Boolean is_alcatel_enable;


    public String getAlcatel_name() {
        return alcatel_name;
    }

    public String getAlcatel_url() {
        return alcatel_url;
    }

    public String getAppHost() {
        return app_host;
    }

    public String getBoardHost() {
        return board_host;
    }

    public Boolean getIs_alcatel_enable() {
        return is_alcatel_enable;
    }

    public void setAlcatel_name(String alcatel_name) {
        this.alcatel_name = alcatel_name;
    }

    public void setAlcatel_url(String alcatel_url) {
        this.alcatel_url = alcatel_url;
    }

    public void setAppHost(String app_host) {
        this.app_host = app_host;
    }

    public void setBoardHost(String board_host) {
        this.board_host = board_host;
    }

    public void setIs_alcatel_enable(Boolean is_alcatel_enable) {
        this.is_alcatel_enable = is_alcatel_enable;
    }
}
