/*
 * Holds one board of the results grid as read from data: its id, its title and its image file
 * name, with getters only.
 */
package letest.ncertbooks.result.model;

/**
 * One board of the results grid. image is a file name under the board host's upload path.
 */
public class Boards {

    private int id;
    private String title;
    private String image;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
