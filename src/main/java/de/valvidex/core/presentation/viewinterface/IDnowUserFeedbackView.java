package de.valvidex.core.presentation.viewinterface;

import de.valvidex.core.data.model.IDnowUserFeedbackData;

/**
 * This interface defines a list of callbacks related to user feedback
 */
public interface IDnowUserFeedbackView {
    /**
     * This function is called when user should confirm something
     *
     * @param userFeedbackData user feedback data
     */
    void showUserConfirmation(IDnowUserFeedbackData userFeedbackData);

    /**
     * This function is called when SDK wants to display a feedback information to user
     *
     * @param title   of the information
     * @param message of the information
     * @param retries number of retries
     */
    void showUserFeedback(String title, String message, int retries);
}
