/*
 * Collects feedback messages from server responses, sorts each into plain feedback or a user
 * confirmation by substring match on its description key, and shows them one at a time through the
 * view. Stored messages wait in a queue ordered by arrival number, so they come out first in,
 * first out. A key containing the "document not allowed" marker sets a flag instead of being
 * queued, and the caller clears it with setDocumentNotAllowedFeedbackHandled. Spacing between
 * shown messages relies on the caller reporting each showing time through
 * setLastShowingFeedbackTime.
 */
package de.valvidex.core.ui.presenters;

import android.os.Handler;

import de.valvidex.ai.websocket.core.Message;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowUserFeedbackData;
import de.valvidex.core.ui.viewinterface.IDnowUserFeedbackView;
import de.valvidex.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class IDnowUserFeedbackPresenter {

    private boolean isDocumentNotAllowedFeedback;
    private final ArrayList<String> feedbackMessages;
    private final ArrayList<String> confirmationMessages;
    private final PriorityQueue<IDnowUserFeedbackData> messagePriorityQueue;
    private IDnowUserFeedbackView userFeedbackView;
    private long lastShowingFeedbackTime;
    /**
     * Static, so the counter is shared by all presenters, and each constructor call resets it to
     * 0.
     */
    private static int messageID;

    public IDnowUserFeedbackPresenter(IDnowUserFeedbackView userFeedbackView) {
        this.isDocumentNotAllowedFeedback = false;
        this.feedbackMessages = new ArrayList<>(Arrays.asList(
                "idnow.platform.userfeedback.no.corners",
                "idnow.platform.userfeedback.wrong.document",
                "idnow.platform.userfeedback.wrong.document.side",
                "idnow.platform.userfeedback.ocr.unclear",
                "idnow.platform.userfeedback.documentFaceImage.notVisible"
        ));
        this.confirmationMessages = new ArrayList<>(Arrays.asList(
                "idnow.platform.confirmation.expiredDocument",
                "idnow.platform.confirmation.underAge"
        ));
        // The comparator orders by messageID, so poll returns the oldest stored message; 5 is only
        // the initial capacity, not a limit.
        this.messagePriorityQueue = new PriorityQueue<>(5, new MessageComparator());
        this.messageID = 0;
        this.userFeedbackView = userFeedbackView;
        this.lastShowingFeedbackTime = 0;
    }

    /**
     * Feedback keys are tried first and confirmation keys only when none matched, so a key
     * matching both lists counts as feedback. For example, a key containing
     * "idnow.platform.confirmation.underAge" becomes USER_CONFIRMATION with cancel code
     * USER_CANCELLATION_UNDERAGE.
     */
    private IDnowUserFeedbackData buildUserFeedback(Message message) {
        IDnowUserFeedbackData.Type feedbackType = null;
        for (String feedbackMessage : feedbackMessages) {
            if (message.getDescriptionKey().contains(feedbackMessage)) {
                feedbackType = IDnowUserFeedbackData.Type.USER_FEEDBACK;
            }
        }
        // Stays empty for every feedback-type message; only the two confirmation keys set a code.
        String cancelCode = "";
        if (feedbackType == null) {
            for (String confirmationMessage : confirmationMessages) {
                if (message.getDescriptionKey().contains(confirmationMessage)) {
                    feedbackType = IDnowUserFeedbackData.Type.USER_CONFIRMATION;
                    if (confirmationMessage.equals("idnow.platform.confirmation.expiredDocument"))
                        cancelCode = "USER_CANCELLATION_DOCUMENT_EXPIRED";
                    else if (confirmationMessage.equals("idnow.platform.confirmation.underAge"))
                        cancelCode = "USER_CANCELLATION_UNDERAGE";
                }
            }
        }
        // A key matching neither list is still shown, as plain feedback.
        feedbackType = (feedbackType != null) ? feedbackType : IDnowUserFeedbackData.Type.USER_FEEDBACK;
        // Post-increment: the first message after construction gets id 0, the next 1.
        return new IDnowUserFeedbackData(feedbackType, message.getTitleKey(), message.getDescriptionKey(),
                message.getTitleParams(), message.getDescriptionParams(),
                message.getDisplayDuration(), cancelCode, messageID++);
    }

    public static class MessageComparator implements Comparator<IDnowUserFeedbackData> {

        private MessageComparator() {}

        @Override
        public int compare(IDnowUserFeedbackData o1, IDnowUserFeedbackData o2) {
            return Integer.compare(o1.getMessageID(), o2.getMessageID());
        }
    }

    /**
     * With isBigGap, a show is delayed until 3000 ms after the last reported showing. Example:
     * last shown 1200 ms ago gives a gap of 1200, so the retry is posted 1800 ms later. With the
     * initial time of 0 the gap is huge and the message shows at once.
     */
    public void processFeedbackMessage(boolean isBigGap) {
        if (isBigGap) {
            long lastShowingTimeGap = System.currentTimeMillis() - lastShowingFeedbackTime;
            // consecutive feedbacks are shown at least 3 secs apart
            if (lastShowingTimeGap <= 3000) {
                // new Handler() binds to the current thread's looper, so this path must run on a
                // thread that has one.
                new Handler().postDelayed(() -> processFeedbackMessage(false), 3000 - lastShowingTimeGap);
                return;
            }
            processFeedbackMessage(false);
        } else {
            // At most one message is taken per call; an empty queue does nothing.
            IDnowUserFeedbackData messageData = messagePriorityQueue.poll();
            if (messageData != null) {
                String message = messageData.getDescriptionKey();
                int feedbackDisplayDuration = messageData.getDisplayDuration();
                String feedbackTitle = messageData.getTitleKey();
                if (messageData.getType() == IDnowUserFeedbackData.Type.USER_FEEDBACK)
                    this.userFeedbackView.showUserFeedback(message, feedbackTitle, feedbackDisplayDuration);
                else
                    this.userFeedbackView.showUserConfirmation(messageData);
            }
        }
    }

    /**
     * A null wrapper or response is ignored, and each remaining message is queued.
     */
    public void storeFeedbackMessagesIfNeeded(IDnowResponseWrapper wrapper) {
        if ((wrapper == null) || (wrapper.getResponse() == null)) {
            return;
        }
        List<Message> feedbackMessages = wrapper.getResponse().getFeedbackMessages();
        if (CollectionUtils.isNotEmpty(feedbackMessages)) {
            for (Message message : feedbackMessages) {
                if (message.getDescriptionKey().contains("idnow.platform.userfeedback.document.not.allowed"))
                    isDocumentNotAllowedFeedback = true;
                else {
                    IDnowUserFeedbackData feedbackData = buildUserFeedback(message);
                    this.messagePriorityQueue.add(feedbackData);
                }
            }
        }
    }

    /**
     * Removes every queued message of both types, not only confirmations; the not-allowed flag is
     * left as it is.
     */
    public void clearAllConfirmation() {
        messagePriorityQueue.clear();
    }

    public boolean isDocumentNotAllowedFeedback() {
        return isDocumentNotAllowedFeedback;
    }

    public boolean isFeedbackMessageAvailable() {
        return !messagePriorityQueue.isEmpty();
    }

    public void setDocumentNotAllowedFeedbackHandled() {
        this.isDocumentNotAllowedFeedback = false;
    }

    public void setLastShowingFeedbackTime(long lastShowingFeedbackTime) {
        this.lastShowingFeedbackTime = lastShowingFeedbackTime;
    }
}
