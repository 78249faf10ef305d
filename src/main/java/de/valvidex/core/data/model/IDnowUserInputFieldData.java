package de.valvidex.core.data.model;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;

/**
 * An input field of an additional document with what the user chose: the text shown
 * (userInput) and the value sent (userValue), which differ for dropdown options.
 */
public class IDnowUserInputFieldData {

    /**
     * Set once; the chosen values below stay null until the user picks or types something.
     */
    private final UserInputField userInputField;
    private String userInput;
    /**
     * For a dropdown this holds the option's value, while userInput holds its shown text.
     */
    private String userValue;

    public IDnowUserInputFieldData(UserInputField userInputField) {
        this.userInputField = userInputField;
    }

    public UserInputField getUserInputField() {
        return userInputField;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public String getUserValue() {
        return userValue;
    }

    public void setUserValue(String userValue) {
        this.userValue = userValue;
    }
}
