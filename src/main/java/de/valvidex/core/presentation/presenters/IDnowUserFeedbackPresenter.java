/*
 * Turns server feedback messages into display items and paces how they are shown.
 * storeFeedbackMessagesIfNeeded reads each message of a socket response. Two document-not-allowed
 * titles only raise flags; every other message is classified by buildUserFeedback, numbered and
 * put in a priority queue. processFeedbackMessage takes one queued item at a time, oldest first,
 * and hands it to the view as either feedback or a confirmation. It waits until at least 3000 ms
 * have passed since the time the caller last reported through setLastShowingFeedbackTime.
 */
package de.valvidex.core.presentation.presenters;

import android.os.Handler;

import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.core.Message;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.model.IDnowUserFeedbackData;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.viewinterface.IDnowUserFeedbackView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import app.idnow.support.StringUtils;

public class IDnowUserFeedbackPresenter {

    /**
     * Resets the shared static counter, so creating a new presenter restarts numbering at 0 for
     * every instance. A lastShowingFeedbackTime of 0 makes the first paced call show at once.
     */
    public IDnowUserFeedbackPresenter(IDnowUserFeedbackView view) {
        messageID = 0;
        this.userFeedbackView = view;
        this.lastShowingFeedbackTime = 0;
    }

    // Sequence number used as the queue sort order, so queued messages are shown in the order they arrived.
    private static int messageID;
    /**
     * Set when a document-not-allowed title arrives; cleared only by
     * setDocumentNotAllowedFeedbackHandled.
     */
    private boolean isDocumentNotAllowedFeedback = false;
    /**
     * Set by the blockUser title; no method in this class clears it, so it stays true for the life
     * of the presenter.
     */
    private boolean isDocumentNotAllowedFeedbackBlockUser = false;
    private long lastShowingFeedbackTime;

    /**
     * Orders by ascending message number, so the head of the queue is the earliest built item; the
     * private constructor limits creation to this class.
     */
    public static class MessageComparator implements Comparator<IDnowUserFeedbackData> {
        private MessageComparator() {}

        @Override
        public int compare(IDnowUserFeedbackData first_obj, IDnowUserFeedbackData second_obj) {
            return Integer.compare(first_obj.getMessageID(), second_obj.getMessageID());
        }
    }


    /**
     * Classifies by substring matches on the description key, checking feedback keys first, so a
     * description containing any feedback key is USER_FEEDBACK even if it also contains a
     * confirmation key. The loops do not stop at a match. Example:
     * idnow.platform.confirmation.underAge matches no feedback key, matches the second
     * confirmation key, and yields USER_CONFIRMATION with code USER_CANCELLATION_UNDERAGE.
     */
    private IDnowUserFeedbackData buildUserFeedback(Message effectiveFeedback) {
        IDnowUserFeedbackData.Type messageType = null;
        String confirmationcode = "";

        // check if feedback messages
        for (String feedbackMessage : feedbackMessages) {
            if (effectiveFeedback.getDescriptionKey().contains(feedbackMessage)) {
                messageType = IDnowUserFeedbackData.Type.USER_FEEDBACK;
            }
        }


        if (messageType == null) {
            // check if users confirmations
            for (String confirmationMessage : confirmationMessages) {
                if (effectiveFeedback.getDescriptionKey().contains(confirmationMessage)) {
                    messageType = IDnowUserFeedbackData.Type.USER_CONFIRMATION;
                    if (confirmationMessage.equals("idnow.platform.confirmation.expiredDocument")) {
                        confirmationcode = "USER_CANCELLATION_DOCUMENT_EXPIRED";
                    } else if (confirmationMessage.equals("idnow.platform.confirmation.underAge")) {
                        confirmationcode = "USER_CANCELLATION_UNDERAGE";
                    }
                }
            }
        }

        // check if the message type is still unknown, all other messages are per default user feedbacks
        if (messageType == null) {
            messageType = IDnowUserFeedbackData.Type.USER_FEEDBACK;
        }
        // Post-increment: the item gets the current counter value (0 for the first one after
        // construction), and the counter moves on, which gives the queue its arrival order.
        return new IDnowUserFeedbackData(messageType, effectiveFeedback.getTitleKey(), effectiveFeedback.getDescriptionKey(),
                effectiveFeedback.getTitleParams(), effectiveFeedback.getDescriptionParams(),
                effectiveFeedback.getDisplayDuration(), confirmationcode, messageID++);
    }

    private IDnowUserFeedbackView userFeedbackView;

    // those are all possible messages coming from the server accept user confirmations.
    private final ArrayList<String> feedbackMessages =
            new ArrayList<>(Arrays.asList(
                    "idnow.platform.userfeedback.no.corners",
                    "idnow.platform.userfeedback.wrong.document",
                    "idnow.platform.userfeedback.wrong.document.side",
                    "idnow.platform.userfeedback.ocr.unclear",
                    "idnow.platform.userfeedback.documentFaceImage.notVisible"
            ));

    // those are possible messages coming from the server which aks for a users confirmation
    private final ArrayList<String> confirmationMessages =
            new ArrayList<>(Arrays.asList(
                    "idnow.platform.confirmation.expiredDocument",
                    "idnow.platform.confirmation.underAge"
            ));

    // Messages might be come from websocket, saved and processed here depending on their show order
    private final PriorityQueue<IDnowUserFeedbackData> messagePriorityQueue = new PriorityQueue<>(5, new MessageComparator());


    // Caches the feedback messages of a response, ordered by their arrival.
    public void storeFeedbackMessagesIfNeeded(final IDnowResponseWrapper response) {
        if (response == null || response.getResponse() == null) {
            return;
        }
        List<Message> feedbackMessages = response.getResponse().getFeedbackMessages();
        if (!StringUtils.isNotEmpty(feedbackMessages)) {
            return;
        }

        // Title keys are compared with equals on the message's own key, so each message needs a
        // non-null title key. The two document-not-allowed titles never enter the queue.
        for (Message singleFeedbackMessage : feedbackMessages) {
            if (singleFeedbackMessage.getTitleKey().equals("idnow.platform.userfeedback.document.not.allowed.title")) {
                isDocumentNotAllowedFeedback = true;
            } else if (singleFeedbackMessage.getTitleKey().equals("idnow.platform.userfeedback.document.not.allowed.blockUser.title")) {

                isDocumentNotAllowedFeedbackBlockUser = true;

                // The document is stored only when the payload is a UserFeedbackResponse, and the
                // cast assumes its data is that response's Data type.
                if (response.getResponse() instanceof UserFeedbackResponse) {
                    UserFeedbackResponse.Data data = (UserFeedbackResponse.Data) (response.getResponse().getData());
                    IDnowDataStorageManager.getInstance().userFeedbackDocument = data.getIdDocument();
                }
            } else {
                messagePriorityQueue.add(buildUserFeedback(singleFeedbackMessage));
            }
        }
    }

    public boolean isDocumentNotAllowedFeedback() {
        return isDocumentNotAllowedFeedback;
    }

    public boolean isDocumentNotAllowedFeedbackBlockUser() {
        return isDocumentNotAllowedFeedbackBlockUser;
    }

    public void setDocumentNotAllowedFeedbackHandled() {
        isDocumentNotAllowedFeedback = false;
    }

    /**
     * Empties the whole queue, including plain feedback, not just confirmations.
     */
    public void clearAllConfirmation() {
        messagePriorityQueue.clear();
    }

    public void setLastShowingFeedbackTime(long time) {
        lastShowingFeedbackTime = time;
    }

    public boolean isFeedbackMessageAvailable(){
        return !messagePriorityQueue.isEmpty();
    }

    /**
     * With true, it keeps a 3000 ms gap after lastShowingFeedbackTime before showing the next
     * item; with false, it shows the next item at once. Example: last shown at 10000 and now 11200
     * gives an interval of 1200, so the next item appears after 1800 ms. The presenter never
     * updates the time itself; the caller must set it.
     */
    public void processFeedbackMessage(boolean isCurrentFeedbackFinished) {

        if (isCurrentFeedbackFinished) {
           long interval = System.currentTimeMillis() - lastShowingFeedbackTime;
            if (interval > 3000L) {
                processFeedbackMessage(false);
            } else {
                long delay = 3000L - interval;
                // The no-argument Handler binds to the calling thread's Looper, so this path must
                // run on a thread that has one. An interval of exactly 3000 posts with zero delay.
                new Handler().postDelayed(() -> {
                    processFeedbackMessage(false);
                }, delay);
            }
        } else {
            // poll removes the item, so each message is shown once; an empty queue makes the call
            // do nothing.
            IDnowUserFeedbackData messageData =  messagePriorityQueue.poll();
            if (messageData != null) {
                String feedbackMessage = messageData.getDescriptionKey();
                int displayDuration = messageData.getDisplayDuration();
                String feedbackTitle = messageData.getTitleKey();
                if (messageData.getType() == IDnowUserFeedbackData.Type.USER_FEEDBACK) {
                    userFeedbackView.showUserFeedback(feedbackMessage,feedbackTitle,displayDuration);
                } else {
                    // Confirmations pass the whole item so the view can read its confirmation
                    // code.
                    userFeedbackView.showUserConfirmation(messageData);
                }
            }
        }
    }
}
