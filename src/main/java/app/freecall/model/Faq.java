package app.freecall.model;

/**
 * One question and its answer, as listed on the FAQ screen.
 */
public class Faq {

    private String question;

    private String answer;


    public Faq(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }


    public String getAnswer() {
        return answer;
    }


    public String getQuestion() {
        return question;
    }

}
