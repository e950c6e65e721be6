/*
 * Carries the counts, timing, date and finished flag of one test attempt, between code that fills
 * it through setters and code that reads it back. Each field keeps its Java default until its
 * setter runs. No count is derived from another here.
 */
package letest.ncertbooks.model;

/**
 * One stored test result, a plain holder with no JSON annotations. Unset fields stay null, 0 or
 * false.
 */
public class Settings {

    private String title;
    /**
     * A String, so its format is whatever the caller passes in; date below works the same way.
     */
    private String timeTaken;
    private int skippedCount;
    private String date;
    private boolean finished;
    private int correctCount;
    private int wrongCount;
    /**
     * Stored as given. Nothing keeps it equal to correctCount plus wrongCount plus skippedCount.
     * For example, a total of 10 with 6 correct and 3 wrong still allows any skipped value.
     */
    private int totalCount;
    private int id;
    /**
     * skippedCount and catId have setters but no getters, so values stored in them cannot be read
     * back through this class.
     */
    private int catId;
    /**
     * Unlike catId, this has both a getter and a setter, so it can be read back after it is set.
     */
    private int mockTestId;

    public int getMockTestId() {
        return mockTestId;
    }

    public void setMockTestId(int mockTestId) {
        this.mockTestId = mockTestId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getDate() {
        return date;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public int getId() {
        return id;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getTitle() {
        return title;
    }
}
