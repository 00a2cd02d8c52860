package com.bravevo.txtfl;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * The Object that gets passed within net functions back and forth between
 * network endpoints (server/client). Used for identifying the app name,
 * a game name, results that should be added, a question if any, choices if
 * any, a given choice if any, and any other game state info if needed.
 */
public class State implements Serializable {

    /**
     * Both endpoints must hold a class with this same value, or deserialising a State sent by the
     * other side fails; change it only when every peer is updated together.
     */
    private static final long serialVersionUID = 6355472772974946159L;

    public static final String AWAITING_SERVER = String.format("Awaiting %s response, please wait...", "server");
    public static final String AWAITING_CLIENT = String.format("Awaiting %s response, please wait...", "client");

    private String name = "";
    private String results = "";
    private String question = "";
    /**
     * Unlike the string fields, choices starts as null, so callers must check for null before
     * reading it.
     */
    private String[] choices = null;
    private String choice = "";
    private String gameState = "";

    private ArrayList<Styling> styles = new ArrayList<Styling>();

    private int netType = 0;
    private int responder = 1;

    /**
     * Default Constructor.
     */
    public State() { }

    /**
     * Sets the name of the app as it will be used.
     * @param name Name of the app.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Use if first time results are being assigned. Resets styling.
     * @param results String to assign to results.
     * @param index The index of the span.
     * @param flags The flags for the span.
     * @param start The start of the span.
     * @param end The end of the span.
     * @param size The size of the span.
     */
    public void setResults(String results, int index, int flags, int start, int end, float size) {
        this.results = results;
        // Styling is replaced by a new list, not cleared, so a list taken earlier from getStyles
        // keeps its old spans.
        styles = new ArrayList<Styling>();
        // Index -1, flags -1 and size 0 together mean "no span", whatever start and end are; then
        // styles stays empty.
        if(!(index == -1 && flags == -1 && size == 0)) {
            styles.add(new Styling(index, flags, start, end, size));
        }
    }

    /**
     * Use if first time results are being assigned. Resets styling.
     * @param results String to assign to results.
     * @param index The index of the span.
     * @param flags The flags for the span.
     * @param start The start of the span.
     * @param end The end of the span.
     */
    public void setResults(String results, int index, int flags, int start, int end) {
        this.setResults(results, index, flags, start, end, 0);
    }

    /**
     * Use if first time results are being assigned. Resets styling.
     * @param results String to assign to results.
     */
    public void setResults(String results) {
        this.setResults(results, -1, -1, -1, -1);
    }

    /**
     * Use if you want to append to existing results.
     * @param results The String to append to existing results.
     * @param index The index of the span.
     * @param flags The flags for the span.
     * @param start The start of the span.
     * @param end The end of the span.
     * @param size The size of the span.
     */
    public void appendResults(String results, int index, int flags, int start, int end, float size) {
        String separator = "";
        // A newline separates appended text only when results already holds text, so the first
        // append adds no leading newline.
        if(!(this.results == null || this.results.equals(""))) {
            separator = "\n";
        }
        // Offsets are shifted by the old results length plus the separator. For example, with
        // results "abc" and a span of 0 to 2, the span is stored as 4 to 6.
        if(!(index == -1 && flags == -1 && size == 0)) {
            int oldLength = this.results.length();
            int separatorLength = separator.length();
            styles.add(new Styling(index, flags, start + oldLength + separatorLength, end + oldLength + separatorLength, size));
        }
        // This must come after the span is added, because oldLength has to be the length before this
        // text is joined on.
        this.results += separator + results;
    }

    /**
     * Use if you want to append to existing results.
     * @param results The String to append to existing results.
     * @param index The index of the span.
     * @param flags The flags for the span.
     * @param start The start of the span.
     * @param end The end of the span.
     */
    public void appendResults(String results, int index, int flags, int start, int end) {
        this.appendResults(results, index, flags, start, end, 0);
    }

    /**
     * Use if you want to append to existing results.
     * @param results The String to append to existing results.
     */
    public void appendResults(String results) {
        this.appendResults(results, -1, -1, -1, -1);
    }

    /**
     * Sets the question to be asked.
     * @param question String to use as the question.
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Sets the choices to answer with.
     * @param choices The choices to answer with.
     */
    public void setChoices(String[] choices) {
        this.choices = choices;
    }

    /**
     * Sets the choices to answer with.
     * @param choices The ArrayList of choices to answer with.
     */
    public void setChoices(ArrayList<String> choices) {
        // The list is copied into a new array, so later changes to the list are not seen here.
        this.choices = choices.toArray(new String[choices.size()]);
    }

    /**
     * Sets the user-selected choice.
     * Note: Should be an integer representing the index.
     * @param choice The user-selected choice.
     */
    public void setChoice(String choice) {
        this.choice = choice;
    }

    /**
     * Sets the currently stored gameState of this game.
     * @param gameState Part of the games state.
     */
    public void setGameState(String gameState) {
        this.gameState = gameState;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setResponder(int responder) {
        this.responder = responder;
    }

    public String getName() {
        return this.name;
    }

    public String getResults() {
        return this.results;
    }

    public String getQuestion() {
        return this.question;
    }

    public String [] getChoices() {
        return this.choices;
    }

    /**
     * An empty choice, which is the default, or a non-numeric or null choice gives -1.
     */
    public int getChoiceIndex() {
        try {
            return Integer.parseInt(this.choice);
        } catch(NumberFormatException nfe) {
            return -1;
        }
    }

    public String getGameState() {
        return this.gameState;
    }

    /**
     * This returns the live list, so changes made by the caller alter this State's styling.
     */
    public ArrayList<Styling> getStyles() {
        return this.styles;
    }

    public int getNetType() {
        return this.netType;
    }

    public int getResponder() {
        return this.responder;
    }
}
