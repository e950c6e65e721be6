/*
 * Carries one multiple-choice mock-test question as Gson maps it from JSON: an id, a long and a
 * short description, the question text, five option strings A to E and the answer string. Each
 * field is bound to its snake_case key by SerializedName, so a Java field can be renamed freely,
 * but changing a key string breaks the mapping. Any key missing from the response leaves its field
 * null.
 */
package letest.ncertbooks.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MockQuestion {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Only Gson fills this field, because it has a getter but no setter, so questions built in
     * code keep it null.
     */
    @Expose
    @SerializedName("small_description")
    private String smallDescription;

    @Expose
    @SerializedName("option_question")
    private String optionQuestion;

    @Expose
    @SerializedName("option_A")
    private String optionA;

    @Expose
    @SerializedName("option_B")
    private String optionB;
    @Expose
    @SerializedName("option_C")
    private String optionC;
    @Expose
    @SerializedName("option_D")
    private String optionD;
    /**
     * A response without option_E leaves this null, which lets a question show only four options.
     */
    @Expose
    @SerializedName("option_E")
    private String optionE;
    /**
     * Stored exactly as the option_ans key carries it. Nothing here checks it against optionA to
     * optionE, so callers must do any matching themselves.
     */
    @Expose
    @SerializedName("option_ans")
    private String optionAnswer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOptionQuestion() {
        return optionQuestion;
    }

    public void setOptionQuestion(String optionQuestion) {
        this.optionQuestion = optionQuestion;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = optionE;
    }

    public String getOptionAnswer() {
        return optionAnswer;
    }

    public void setOptionAnswer(String optionAnswer) {
        this.optionAnswer = optionAnswer;
    }

    public String getSmallDescription() {
        return smallDescription;
    }
}
