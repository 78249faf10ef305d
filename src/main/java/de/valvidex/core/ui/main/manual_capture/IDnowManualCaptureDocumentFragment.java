/*
 * Drives one capture screen layout in three modes chosen by the "fragment_type" argument: 0
 * captures a document side or the additional document with a capture button and card overlay, 1
 * previews the stored image with Continue and Retake, and 2 offers a chooser to upload a JPEG or a
 * PDF or to take a photo. The arguments are read in onViewCreated and applied by updateData, which
 * sizes the overlay, draws the border corners and toggles views. User taps go through onClick to
 * analytics, the shared activity callback or the pickers. A picked file is turned into a bitmap
 * (an image, or the first PDF page), stored as DataStore.pickedImage and followed by onContinue.
 * The isInFileChooserFlow flag decides which loading and checkmark views the public feedback
 * methods use, and network callbacks enable or disable every button.
 */
package de.valvidex.core.ui.main.manual_capture;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.BitmapWrapper;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowLottieImageButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.main.dialog.IDnowSimpleAlertFragment;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowLNIDcardOverlay;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

/**
 * Screen for the manual capture of the document front and back side ({@link SessionState#FRONT_SEGMENTATION},
 * {@link SessionState#BACK_SEGMENTATION}) and of the additional document
 * ({@link SessionState#ADDITIONAL_DOCUMENT_IMAGE_CAPTURE}), including the preview of the captured image
 * and the chooser to upload a picture or a PDF file instead.
 */
public class IDnowManualCaptureDocumentFragment extends Fragment implements View.OnClickListener, IDnowSimpleAlertFragment.SimpleAlertDismissCallback, NetworkStateListener {
    public static final String TAG = "IDnowManualCaptureDocumentFragment";

    /**
     * Views of the chooser mode (fragment type 2), found in initView and set back to null in
     * onDestroyView; chooserLoading and chooserCheckmark take the place of imageLoading and
     * checkmark while isInFileChooserFlow is true.
     */
    private LottieAnimationView chooserAnimation;
    private TextView chooserTitle;
    private IDnowPrimaryButton chooserBtnUploadPicture;
    private IDnowPrimaryButton chooserBtnUploadPdf;
    private TextView chooserBtnTakePicture;
    private LottieAnimationView chooserLoading;
    private LottieAnimationView chooserCheckmark;
    private TextView chooserMessage;
    private ConstraintLayout chooserRoot;
    // 0: capture, 1: preview, 2: chooser to upload or take a picture of the additional document
    private int fragmentType;
    /**
     * Additional-document key read from the "document_type" argument; it is inserted into
     * localization keys and the chooser animation name, and compared case-insensitively with
     * "driversLicense" in setRatio().
     */
    private String documentType;
    /**
     * Any state other than FRONT_SEGMENTATION or BACK_SEGMENTATION takes the additional-document
     * branches everywhere in this class; when it is null, the analytics events built from it
     * become empty strings.
     */
    private SessionState sessionState;
    /**
     * Set to true when an upload button starts a picker and to false when take-picture is tapped;
     * while true, onContinue does not hide this fragment and the loading and success feedback goes
     * to the chooser's own views.
     */
    private boolean isInFileChooserFlow = false;

    // The ID document type, e.g. ID Card
    private DocumentType idDocumentType;

    // ID card view border on top of view
    private IDnowIDCardBorder borderCorner;

    // Inside ID card border, we provide card view for ratio of the ID card
    private IDnowLNIDcardOverlay idCardOverlay;

    // animation view for the success tick
    private LottieAnimationView checkmark;

    // instruction animation
    private LottieAnimationView animationInstruction;
    private TextView title;
    private TextView message;
    private LottieAnimationView imageLoading;
    private TextView popupMessage;

    private LinearLayout redoButton;

    private IDnowLottieImageButton captureButton;
    private ImageView imagePreview;
    private TextView retakeText;
    private LottieAnimationView retakeRes;

    // continue button to confirm user submit the already loaded capture
    private IDnowPrimaryButton continueButton;

    // container of the message instruction
    private LinearLayout controllerLayout;

    // guidelines adjusted for paper documents
    private Guideline animationGuidelineTop;
    private Guideline animationGuidelineBottom;
    private Guideline loadingGuideline;

    /**
     * Last rectangle computed in drawIDCardBorder; it is null while the overlay view is missing.
     */
    private RectF borderAreaRect;

    /**
     * Kept only when the host context implements the callback interface, and cleared in onDestroy;
     * every use checks for null, so without a host callback a tap only updates the UI and
     * analytics.
     */
    private IDnowActivityCallback activityCallback;

    // Activity Result Launcher that handles receiving the response from selecting file.
    private final ActivityResultLauncher<String[]> filePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> handleFilePickerResult(uri));
    /**
     * Both launchers are registered as field initializers, which meets the Activity Result API
     * rule that registration happens before the fragment is created. Each one delivers the chosen
     * Uri, or null when the user cancels, to handleFilePickerResult.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher = this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> handleFilePickerResult(uri));

    /**
     * The framework needs this empty constructor to recreate the fragment; all state comes from
     * the arguments bundle built by newInstance or showMe.
     */
    public IDnowManualCaptureDocumentFragment() {
    }

    /**
     * Shows the loading animation, then hands off to the activity. For the front or back side it
     * sends a start-state command with the current session state and null data; otherwise it
     * reports the confirm decision for the additional document. willConfirm is read only on that
     * second path: Continue passes true and Retake passes false.
     */
    private void proceed(boolean willConfirm) {
        showLoading(true);
        if (activityCallback != null) {
            if (sessionState == SessionState.FRONT_SEGMENTATION ||
                    sessionState == SessionState.BACK_SEGMENTATION) {
                activityCallback.sendCommandFromUiToController(new IDnowStartStateData<>(
                        sessionState,
                        null));
            } else {
                activityCallback.confirmAdditionDocument(willConfirm);
            }
        }
    }

    /**
     * Toggles the three chooser buttons together; the getView() check skips this after
     * onDestroyView, when those fields are null.
     */
    private void enableInstructionButtons(boolean enable) {
        if (getView() != null) {
            chooserBtnUploadPicture.setEnabled(enable);
            chooserBtnTakePicture.setEnabled(enable);
            chooserBtnUploadPdf.setEnabled(enable);
        }
    }

    /**
     * Moves the instruction animation band to 20%–90% of the layout and the loading guideline to
     * 75%. Both setRatio(DocumentType) for paper types and the additional-document branch of
     * updateData call it.
     */
    private void updateUiForPaperDocument() {
        animationGuidelineTop.setGuidelinePercent(0.2f);
        animationGuidelineBottom.setGuidelinePercent(0.9f);
        loadingGuideline.setGuidelinePercent(0.75f);
    }

    /**
     * Tries to decode the Uri as an image first. Only when that gives null and a read descriptor
     * opens does it render page 0 as a PDF into an ARGB_8888 bitmap. Any exception from either
     * step returns null, which handleFilePickerResult turns into the error alert.
     */
    private Bitmap getBitmapFromFilePicked(Uri fileUri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), fileUri);
            ParcelFileDescriptor parcelFileDescriptor = requireActivity().getContentResolver().openFileDescriptor(fileUri, "r");

            // Only the first page is rendered, at the page's own size in points, so a 595×842 page
            // gives a 595×842 bitmap.
            if (bitmap == null && parcelFileDescriptor != null) {
                PdfRenderer pdf = new PdfRenderer(parcelFileDescriptor);
                PdfRenderer.Page page = pdf.openPage(0);
                bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
            }
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Binds every view field from the inflated layout and applies style colours, accessibility
     * labels and fonts. It also registers this fragment as the click listener for the capture,
     * close, continue and redo buttons and the three chooser buttons, so onClick must tell them
     * apart by view id.
     */
    private void initView(View view) {
        // Find views in the root layout by their IDs.
        // Each view is identified by a unique ID defined in a resource file.
        chooserRoot = view.findViewById(ViewIds.CHOOSER_ROOT);
        controllerLayout = view.findViewById(ViewIds.CONTROLLER_LAYOUT);
        message = view.findViewById(ViewIds.MESSAGE);
        title = view.findViewById(ViewIds.TITLE);
        continueButton = view.findViewById(ViewIds.CONTINUE_BUTTON);
        imageLoading = view.findViewById(ViewIds.IMAGE_LOADING);
        captureButton = view.findViewById(ViewIds.CAPTURE_BUTTON);
        // Accessibility labels come from localized strings, so screen readers announce them in the
        // configured language.
        captureButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.capture"));
        redoButton = view.findViewById(ViewIds.REDO_BUTTON);
        imagePreview = view.findViewById(ViewIds.IMAGE_PREVIEW);
        retakeText = view.findViewById(ViewIds.RETAKE_TEXT);
        retakeRes = view.findViewById(ViewIds.RETAKE_RES);
        popupMessage = view.findViewById(ViewIds.POPUP_MESSAGE);
        animationGuidelineTop = view.findViewById(ViewIds.ANIMATION_GUIDELINE_TOP);
        animationGuidelineBottom = view.findViewById(ViewIds.ANIMATION_GUIDELINE_BOTTOM);
        loadingGuideline = view.findViewById(ViewIds.LOADING_GUIDELINE);
        chooserTitle = view.findViewById(ViewIds.CHOOSER_TITLE);
        chooserAnimation = view.findViewById(ViewIds.CHOOSER_ANIMATION);
        chooserMessage = view.findViewById(ViewIds.CHOOSER_MESSAGE);
        chooserBtnUploadPicture = view.findViewById(ViewIds.CHOOSER_BTN_UPLOAD_PICTURE);
        chooserBtnUploadPdf = view.findViewById(ViewIds.CHOOSER_BTN_UPLOAD_PDF);
        chooserBtnTakePicture = view.findViewById(ViewIds.CHOOSER_BTN_TAKE_PICTURE);
        chooserLoading = view.findViewById(ViewIds.CHOOSER_LOADING);
        chooserCheckmark = view.findViewById(ViewIds.CHOOSER_CHECKMARK);
        chooserTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        chooserMessage.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));

        // use gray_2 while pressed and the primary button color otherwise
        chooserBtnTakePicture.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)
                }
        ));

        IDnowCommonUtils.applyRedoButtonStyle(getContext(), redoButton);
        // The close button is kept only as a local; the CLOSE_BUTTON branch of onClick is its only
        // behaviour.
        LottieAnimationView closeButton = view.findViewById(ViewIds.CLOSE_BUTTON);
        LottieHelper.setAnimation(closeButton, "animation_close.json", RawIds.RAW_ANIMATION_CLOSE);
        LottieHelper.setProperty(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        animationInstruction = view.findViewById(ViewIds.ANIMATION_INSTRUCTION);
        idCardOverlay = view.findViewById(ViewIds.ID_CARD_OVERLAY);
        checkmark = view.findViewById(ViewIds.CHECKMARK);
        checkmark.setContentDescription(LocalizedStrings.get("idnow.platform.tick.success"));
        borderCorner = view.findViewById(ViewIds.ID_CARD_BORDER);

        captureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        chooserBtnUploadPicture.setOnClickListener(this);
        chooserBtnUploadPdf.setOnClickListener(this);
        chooserBtnTakePicture.setOnClickListener(this);

        // add font family
        IDnowCommonUtils.setTextFont(getContext(), title, "medium");
        IDnowCommonUtils.setTextFont(getContext(), message, "regular");
        IDnowCommonUtils.setTextFont(getContext(), popupMessage, "regular");
        IDnowCommonUtils.setTextFont(getContext(), chooserTitle, "medium");
        IDnowCommonUtils.setTextFont(getContext(), chooserMessage, "regular");
        IDnowCommonUtils.setTextFont(getContext(), chooserBtnTakePicture, "regular");
    }

    /**
     * Creates and initializes a new instance of the {@link IDnowManualCaptureDocumentFragment} class.
     *
     * @param documentType The type of document that this fragment is for.
     * @return A new instance of the {@link IDnowManualCaptureDocumentFragment} class.
     */
    public static IDnowManualCaptureDocumentFragment newInstance(int fragmentType, SessionState sessionState, String documentType, DocumentType idDocumentType) {
        // The argument keys here must match the ones read in onViewCreated and written by showMe;
        // fragmentType selects capture (0), preview (1) or chooser (2).
        Bundle args = new Bundle();
        args.putString("document_type", documentType);
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        args.putSerializable("id_document_type", idDocumentType);
        IDnowManualCaptureDocumentFragment fragment = new IDnowManualCaptureDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On the chooser it tracks the event and tells the activity to continue from the instruction
     * screen. It hides this fragment first unless a picker flow is running, so the chooser's
     * loading and checkmark stay on screen for a picked file. On capture or preview it picks the
     * analytics name by session state and calls proceed(true).
     */
    private void onContinue() {
        // fragment type 2 is the chooser of the additional document
        if (fragmentType == 2) {
            AnalyticsTracker.trackEvent("Additional_Document_Instruction_Continue button");
            if (!isInFileChooserFlow) {
                hideMe((IDnowBaseActivity) requireActivity());
            }
            if (activityCallback != null) {
                activityCallback.continueInstructionScreenButton(sessionState);
            }
        } else {
            String continueEvent;
            // A null state is handled before the switch, because a switch on a null enum throws a
            // NullPointerException.
            if (sessionState == null) {
                continueEvent = "";
            } else {
                switch (sessionState) {
                    case FRONT_SEGMENTATION:
                    case BACK_SEGMENTATION:
                        continueEvent = "Manual_OCR_Image_Preview_Continue button";
                        break;
                    default:
                        continueEvent = "Additional_Document_Image_Preview _Continue button";
                        break;
                }
            }
            AnalyticsTracker.trackEvent(continueEvent);
            proceed(true);
        }
    }

    /**
     * Adds the alert only when no fragment with the same tag is currently visible, so repeated
     * failed picks do not stack alerts. A fragment with that tag that exists but is not visible
     * does not block a new one.
     */
    private void showAlertFragment(Fragment fragment, String fragmentTag) {
        Fragment existingFragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        boolean isFragmentAlreadyAdded = existingFragment != null && existingFragment.isVisible();

        if (!isFragmentAlreadyAdded) {
            getChildFragmentManager().r()
                    .c(
                            ViewIds.FRAGMENT_CONTAINER,
                            fragment,
                            fragmentTag
                    ).j();
        }
    }

    /**
     * Builds the same argument bundle as newInstance, but shows the fragment through the fragment
     * manager helper with its last flag set to true. The Retake path calls it with type 0 and an
     * empty document type to return to capture mode.
     */
    public static void showMe(IDnowBaseActivity activity, int fragmentType, SessionState sessionState, String currentDocument, DocumentType idDocumentType) {
        Bundle args = new Bundle();
        args.putString("document_type", currentDocument);
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", sessionState);
        args.putSerializable("id_document_type", idDocumentType);
        IDnowFragmentManager.showFragment(activity, IDnowManualCaptureDocumentFragment.class, args, true);
    }

    // set title for animation instruction
    private void showTitle() {
        title.setVisibility(View.VISIBLE);
        // getCaptureTitle gives an empty string for any state other than front or back; in this
        // class, showTitle is called only on front/back paths.
        title.setText(getCaptureTitle(sessionState));
    }

    /**
     * Returns the localized front or back title; any other state returns an empty string.
     */
    private String getCaptureTitle(SessionState sessionState) {
        switch (sessionState) {
            case FRONT_SEGMENTATION:
                return LocalizedStrings.get("idnow.platform.ocr.manual.instruction.frontside.title");
            case BACK_SEGMENTATION:
                return LocalizedStrings.get("idnow.platform.ocr.manual.instruction.backside.title");
            default:
                return "";
        }
    }

    // set message for animation instruction
    private String getCaptureMessage(SessionState sessionState) {
        // For the additional document the key is the fixed prefix, then documentType, then
        // ".capture.message", so each document type needs its own localized entry.
        switch (sessionState) {
            case FRONT_SEGMENTATION:
                return LocalizedStrings.get("idnow.platform.ocr.manual.instruction.frontside.message");
            case BACK_SEGMENTATION:
                return LocalizedStrings.get("idnow.platform.ocr.manual.instruction.backside.message");
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                return LocalizedStrings.get("idnow.platform.documentcapture.v2." + documentType + ".capture.message");
            default:
                return "";
        }
    }

    // handle callback from choosing a picture or pdf file
    private void handleFilePickerResult(Uri selectedImageUri) {
        // A null Uri means the picker was cancelled. Nothing changes and isInFileChooserFlow stays
        // true until take-picture resets it.
        if (selectedImageUri != null) {
            // Convert the URI to a Bitmap.
            // Handle both image and PDF files.
            Bitmap bitmap = getBitmapFromFilePicked(selectedImageUri);
            // On success the upload buttons become invisible rather than gone, so they keep their
            // layout space. The bitmap is wrapped into the shared DataStore as pickedImage, and
            // onContinue then runs the same chooser path as take-picture, but with the picked
            // image set.
            if (bitmap != null) {
                showLoading(true);

                if (getView() != null) {
                    chooserBtnUploadPicture.setVisibility(View.INVISIBLE);
                    chooserBtnTakePicture.setVisibility(View.INVISIBLE);
                    chooserBtnUploadPdf.setVisibility(View.INVISIBLE);
                }

                // store the picked image
                DataStore.getInstance().pickedImage = new BitmapWrapper(bitmap);

                onContinue();
            } else {
                // the file could not be converted to a bitmap, so it is not a valid file for picking
                showAlertFragment(
                        IDnowSimpleAlertFragment.newInstance(
                                LocalizedStrings.getOrDefault("idnow.platform.additionalDocument.convertFail.title", "Whoops!"),
                                LocalizedStrings.getOrDefault("idnow.platform.additionalDocument.convertFail.message", "Something went wrong retrieving the file from your storage"),
                                LocalizedStrings.getOrDefault("idnow.platform.additionalDocument.convertFail.okAction", "OK")),
                        "IDnowSimpleAlertFragment"
                );
            }
        }
    }

    /**
     * Places the four corner points of the border view on the overlay rectangle, in the order
     * top-left, top-right, bottom-left, bottom-right, all in the normal border colour. For
     * example, left 40, top 300, width 1000 and height 630 give (40,300), (1040,300), (40,930) and
     * (1040,930). Nothing is drawn when the rect is null or its top truncates to 0 or less.
     */
    public void drawIDCardBorder() {
        borderAreaRect = getBorderAreaRect();
        if (borderAreaRect != null) {
            int topMargin = (int) borderAreaRect.top;
            int leftMargin = (int) borderAreaRect.left;
            int width = (int) borderAreaRect.width();
            int height = (int) borderAreaRect.height();

            if (topMargin > 0) {
                borderCorner.setTrackingCoordinates(
                        leftMargin, topMargin,
                        leftMargin + width, topMargin,
                        leftMargin, topMargin + height,
                        leftMargin + width, topMargin + height,
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL),
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL),
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL),
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL)
                );
                borderCorner.setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.IDCARD_BORDER_NORMAL));
            }
        }
    }

    /**
     * Asks the overlay for its border rectangle, passing the system display metrics' pixel width
     * and height rather than this fragment's view size. It returns null after onDestroyView,
     * because the overlay field is cleared there.
     */
    public RectF getBorderAreaRect() {
        RectF rect = null;
        if (idCardOverlay != null) {
            float width = Resources.getSystem().getDisplayMetrics().widthPixels;
            float height = Resources.getSystem().getDisplayMetrics().heightPixels;
            rect = idCardOverlay.getBorderRect(width, height);
        }
        return rect;
    }

    /**
     * Reports whether an upload picker was started here; a cancelled picker leaves this true.
     */
    public boolean isInFileChooserFlow() {
        return isInFileChooserFlow;
    }

    /**
     * The null check allows this call before the view is bound or after it is destroyed.
     */
    public void hideMessageInstruction() {
        if (controllerLayout != null) {
            controllerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes a capture tap: it hides the loading view chosen by isInFileChooserFlow and re-enables
     * the capture button that onClick disabled.
     */
    public void onCaptureFailed() {
        showLoading(false);
        captureButton.enable();
    }

    /**
     * Only a host that implements the callback interface is kept; any other host leaves
     * activityCallback null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    /**
     * Dispatches by view id. Upload picture uses the system photo picker when it is available and
     * otherwise the document picker limited to JPEG; upload PDF always uses the document picker.
     * Take picture clears any earlier pick and continues; capture disables its button and asks the
     * activity to capture. Redo returns to capture for front/back or declines the additional
     * document, and close asks for abort confirmation.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.CHOOSER_BTN_UPLOAD_PICTURE) {
            AnalyticsTracker.trackEvent("Additional_Document_Upload button");
            // The flag is set before launching, so that when the result arrives showLoading
            // targets the chooser's loading view.
            isInFileChooserFlow = true;
            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(requireActivity())) {
                imagePickerLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            } else {
                filePickerLauncher.launch(new String[]{"image/jpeg"});
            }
        } else if (view.getId() == ViewIds.CHOOSER_BTN_UPLOAD_PDF) {
            AnalyticsTracker.trackEvent("Additional_Document_Upload button");
            isInFileChooserFlow = true;
            filePickerLauncher.launch(new String[]{"application/pdf"});
        } else if (view.getId() == ViewIds.CHOOSER_BTN_TAKE_PICTURE) {
            AnalyticsTracker.trackEvent("Additional_Document_TakePicture button");
            // Clearing pickedImage stops a file picked earlier from being reused after the user
            // chooses to photograph instead.
            DataStore.getInstance().pickedImage = null;
            isInFileChooserFlow = false;
            onContinue();
        } else if (view.getId() == ViewIds.CONTINUE_BUTTON) {
            onContinue();
        } else if (view.getId() == ViewIds.CAPTURE_BUTTON) {
            String captureEvent = "";
            if (sessionState != null) {
                switch (sessionState) {
                    case FRONT_SEGMENTATION:
                    case BACK_SEGMENTATION:
                        captureEvent = "Manual_OCR_Capture_Capture button";
                        break;
                    default:
                        captureEvent = "Additional_Document_Capture button";
                        break;
                }
            }
            AnalyticsTracker.trackEvent(captureEvent);
            //users tap capture button
            showLoading(true);
            // Disabled to block double taps. onCaptureFailed, capture mode in updateData or
            // onNetworkAvailable enable it again.
            captureButton.disable();
            if (activityCallback != null) {
                activityCallback.captureImage();
            }
        } else if (view.getId() == ViewIds.REDO_BUTTON) {
            String retakeEvent;
            if (sessionState == null) {
                retakeEvent = "";
            } else {
                switch (sessionState) {
                    case FRONT_SEGMENTATION:
                    case BACK_SEGMENTATION:
                        retakeEvent = "Manual_OCR_Image_Preview_Retake button";
                        break;
                    default:
                        retakeEvent = "Additional_Document_Image_Preview _Retake button";
                        break;
                }
            }
            AnalyticsTracker.trackEvent(retakeEvent);
            // front and back side go back to the capture screen with the current session state
            if (sessionState == SessionState.FRONT_SEGMENTATION ||
                    sessionState == SessionState.BACK_SEGMENTATION) {
                // Redisplays this class in capture mode (type 0) with an empty document type;
                // documentType is read only on additional-document paths, so front/back behaviour
                // is unaffected.
                showMe((IDnowBaseActivity) getActivity(), 0, sessionState, "", idDocumentType);
            } else {
                // For the additional document, Retake does not switch mode here; it sends a false
                // confirm to the activity through proceed.
                proceed(false);
            }
        } else if (view.getId() == ViewIds.CLOSE_BUTTON) {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
            // The close event name is derived from the session state by the analytics helper and
            // tracked after the abort request.
            AnalyticsTracker.trackEvent(AnalyticsTracker.getEventName(sessionState));
        }
    }

    // show the loading progress instruction
    public void showLoading(boolean isLoading) {
        LottieAnimationView loading = isInFileChooserFlow ? chooserLoading : imageLoading;

        if (isLoading) {
            if (loading.getVisibility() != View.VISIBLE) {
                loading.setVisibility(View.VISIBLE);
                LottieHelper.setAnimation(loading, "animation_loading.json", RawIds.RAW_ANIMATION_LOADING);
            }
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    // show check icon as captured success
    public void showSubmittedSuccess() {
        if (isInFileChooserFlow) {
            chooserCheckmark.setVisibility(View.VISIBLE);
            LottieHelper.setAnimation(chooserCheckmark, "animation_checkmark.json", RawIds.RAW_ANIMATION_CHECKMARK);
            showLoading(false);
        } else {
            borderCorner.setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR));
            checkmark.setVisibility(View.VISIBLE);
            LottieHelper.setAnimation(checkmark, "animation_checkmark.json", RawIds.RAW_ANIMATION_CHECKMARK);
            message.setText(LocalizedStrings.getOrDefault("idnow.platform.documentcapture.v2.success.message", "Submitted"));

            showLoading(false);
            continueButton.setEnabled(false);
            redoButton.setEnabled(false);
        }
    }

    // update UI for fragment in different scenarios
    public void updateData(int fragmentType) {
        if (sessionState == SessionState.FRONT_SEGMENTATION ||
                sessionState == SessionState.BACK_SEGMENTATION
        ) {
            setRatio(idDocumentType);
        } else {
            updateUiForPaperDocument();
            setRatio();
        }

        drawIDCardBorder();

        switch (fragmentType) {
            // In capture mode the capture button is re-enabled and its animation replayed, so this
            // also recovers after a failed or retaken capture.
            case 0:
                chooserRoot.setVisibility(View.GONE);
                String captureEvent = "";
                if (sessionState != null) {
                    switch (sessionState) {
                        case FRONT_SEGMENTATION:
                        case BACK_SEGMENTATION:
                            captureEvent = "Manual_OCR_Capture screen shown";
                            break;
                        default:
                            captureEvent = "Additional_Document screen shown";
                            break;
                    }
                }
                AnalyticsTracker.trackEvent(captureEvent);
                imagePreview.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);

                LottieHelper.playAnimation(captureButton, "animation_capture.json", RawIds.RAW_ANIMATION_CAPTURE);
                captureButton.enable();

                message.setVisibility(View.VISIBLE);
                message.setText(getCaptureMessage(sessionState));
                if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                    showTitle();
                } else {
                    title.setVisibility(View.GONE);

                    // For the additional document a hint built from documentType is shown and
                    // hidden after 3000 ms. The delayed block reads the field when it runs, so its
                    // null check covers a view destroyed before the delay ends.
                    popupMessage.setVisibility(View.VISIBLE);
                    popupMessage.setText(LocalizedStrings.get("idnow.platform.documentcapture.v2." + documentType + ".capture.hint"));
                    popupMessage.postDelayed(() -> {
                        if (popupMessage != null) {
                            popupMessage.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
                break;

            // Preview mode: the capture button becomes invisible, Continue and Retake appear, and
            // the texts come from either the additional-document or the manual-OCR key set,
            // depending on the session state.
            case 1:
                chooserRoot.setVisibility(View.GONE);
                String previewEvent = "";
                if (sessionState != null) {
                    switch (sessionState) {
                        case FRONT_SEGMENTATION:
                        case BACK_SEGMENTATION:
                            previewEvent = "Manual_OCR_Image_Preview screen shown";
                            break;
                        default:
                            previewEvent = "Additional_Document_Image_Preview screen shown";
                            break;
                    }
                }
                AnalyticsTracker.trackEvent(previewEvent);
                imagePreview.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);

                if (sessionState != SessionState.FRONT_SEGMENTATION && sessionState != SessionState.BACK_SEGMENTATION) {
                    title.setVisibility(View.GONE);
                    continueButton.setText(LocalizedStrings.get("idnow.platform.documentcapture.v2.preview.continueButton"));
                    retakeText.setText(LocalizedStrings.get("idnow.platform.documentcapture.v2.preview.redoButton"));
                    message.setText(LocalizedStrings.get("idnow.platform.documentcapture.v2.preview.message"));
                } else {
                    showTitle();
                    continueButton.setText(LocalizedStrings.get("idnow.platform.ocr.manual.continueButton"));
                    retakeText.setText(LocalizedStrings.get("idnow.platform.ocr.manual.retakeButton"));
                    message.setText(LocalizedStrings.get("idnow.platform.ocr.manual.preview.message"));
                }

                LottieHelper.setAnimationWithFallback(retakeRes, "animation_retake_image.json", "retake_image.json", RawIds.RAW_ANIMATION_RETAKE_IMAGE);

                // The preview bytes are read from the shared DataStore for the current session
                // state; when none are stored, the image view is shown but no image is set.
                byte[] capturedImageBytes = DataStore.getInstance().getImageBytes(sessionState);

                if (capturedImageBytes != null) {
                    new LottieHelper.ImageSetTask(imagePreview).execute(capturedImageBytes);
                }
                break;

            // Chooser mode: every capture and preview control is hidden and only the chooser
            // content is shown; the fallback texts apply when a localization key is missing.
            case 2:
                chooserRoot.setVisibility(View.VISIBLE);
                AnalyticsTracker.trackEvent("Additional_Document_Instruction screen shown");
                imagePreview.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
                // hide the capture and preview content and show only the chooser
                title.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                animationInstruction.setVisibility(View.GONE);

                chooserTitle.setText(LocalizedStrings.getOrDefault("idnow.platform.additionalDocument.title", "Proof of address"));
                chooserMessage.setText(LocalizedStrings.getOrDefault("idnow.platform.additionalDocument.description", "Take a photo or upload file showing the front of document where your address is located"));
                chooserBtnUploadPicture.setText(LocalizedStrings.getOrDefault("IDnowTextData.CHOOSER_SCREEN_UPLOAD_FILE_BUTTON", "Upload picture"));
                chooserBtnUploadPdf.setText(LocalizedStrings.getOrDefault("idnow.platform.additionalDocument.Upload", "Upload file"));
                chooserBtnTakePicture.setText(LocalizedStrings.getOrDefault("idnow.platform.label.capture", "Take photo"));
                // The first animation name is built from documentType; the generic name and the
                // raw resource id are passed as the alternative.
                LottieHelper.setAnimationWithFallback(
                        chooserAnimation,
                        "animation_" + documentType + ".json",
                        "animation_additional_doc.json",
                        RawIds.RAW_ANIMATION_ADDITIONAL_DOC
                );
                chooserTitle.setVisibility(View.VISIBLE);
                chooserMessage.setVisibility(View.VISIBLE);
                chooserAnimation.setVisibility(View.VISIBLE);
                chooserBtnUploadPicture.setVisibility(View.VISIBLE);
                chooserBtnUploadPdf.setVisibility(View.VISIBLE);
                chooserBtnTakePicture.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only inflates and binds the views; the arguments are applied later in onViewCreated, so
     * updateData always runs on bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.FRAGMENT_MANUAL_CAPTURE_DOCUMENT, container, false);
        initView(view);
        return view;
    }

    /**
     * Drops the activity reference at the end of the lifecycle, later than the view fields, which
     * onDestroyView already cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCallback = null;
    }

    /**
     * Tracks the screen close, unregisters from network changes and nulls every view field, so an
     * instance kept after its view is gone holds no view references. Methods that may run after
     * this must check getView() or the fields for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AnalyticsTracker.trackScreenClosed(AnalyticsTracker.getScreenName(sessionState, fragmentType));
        if (activityCallback != null) {
            // Passing null removes this fragment as the network listener registered in
            // onViewCreated.
            activityCallback.setOnNetworkChangedCallback(null);
        }

        idCardOverlay = null;
        continueButton = null;
        message = null;
        title = null;
        animationInstruction = null;
        imageLoading = null;
        checkmark = null;
        borderCorner = null;
        captureButton = null;
        redoButton = null;
        imagePreview = null;
        retakeText = null;
        retakeRes = null;
        popupMessage = null;
        controllerLayout = null;
        animationGuidelineTop = null;
        animationGuidelineBottom = null;
        loadingGuideline = null;

        // chooser views
        chooserRoot = null;
        chooserTitle = null;
        chooserAnimation = null;
        chooserLoading = null;
        chooserCheckmark = null;
        chooserMessage = null;
        chooserBtnUploadPicture = null;
        chooserBtnUploadPdf = null;
        chooserBtnTakePicture = null;
    }

    /**
     * Reads the arguments written by newInstance or showMe and applies them through updateData.
     * Without arguments the fields keep their defaults (type 0, null state) and no mode is set up.
     * The network listener is registered afterwards, and the screen open is tracked in both cases.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            documentType = getArguments().getString("document_type");
            fragmentType = getArguments().getInt("fragment_type");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
            idDocumentType = (DocumentType) getArguments().getSerializable("id_document_type");
            updateData(fragmentType);
        }
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }
        AnalyticsTracker.trackScreenOpened(AnalyticsTracker.getScreenName(sessionState, fragmentType));
    }

    /**
     * Re-enables every control after a 1000 ms delay. The getView() check inside the delayed block
     * skips the update if the view is destroyed in the meantime.
     */
    @Override
    public void onNetworkAvailable() {
        if (continueButton != null) {
            continueButton.postDelayed(() -> {
                if (getView() != null) {
                    continueButton.setEnabled(true);
                    redoButton.setEnabled(true);
                    redoButton.setClickable(true);
                    captureButton.enable();
                    enableInstructionButtons(true);
                }
            }, 1000);
        }
    }

    /**
     * Disables every control immediately, without delay, but only while the view exists.
     */
    @Override
    public void onNetworkLost() {
        if (getView() != null) {
            continueButton.setEnabled(false);
            captureButton.disable();
            redoButton.setEnabled(false);
            redoButton.setClickable(false);
            enableInstructionButtons(false);
        }
    }

    /**
     * Looks the alert up by the same tag used in handleFilePickerResult and, if it is found, runs
     * a child-manager transaction with it.
     */
    @Override
    public void onSimpleAlertDismiss() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("IDnowSimpleAlertFragment");
        if (fragment != null) {
            getChildFragmentManager().r().p(fragment).j();
        }
    }

    /**
     * Only paper document types change anything here: the overlay gets width 0.92 and the
     * screen-dependent height from getRatioHeight, and the guidelines move. For any other ID type
     * the overlay is left unchanged.
     */
    public void setRatio(DocumentType idDocumentType) {
        if (IDnowCommonUtils.isPaperDocument(idDocumentType)) {
            idCardOverlay.setRatio(0.92f, getRatioHeight());

            updateUiForPaperDocument();
        }
    }

    // overlay ratio for cards; drivers licenses use a flatter height
    public void setRatio() {
        // The comparison ignores case, and a null documentType takes the else branch.
        if (documentType != null && documentType.equalsIgnoreCase("driversLicense")) {
            idCardOverlay.setRatio(0.92f, 0.65f);
        } else {
            idCardOverlay.setRatio(0.92f, getRatioHeight());
        }
    }

    /**
     * Returns 1.1 when the screen aspect ratio exceeds 1.8 and 1.0 otherwise. For example, a ratio
     * of 2.22 gives 1.1 and a ratio of 1.78 gives 1.0.
     */
    private float getRatioHeight() {
        return IDnowCommonUtils.getScreenAspectRatio(getActivity()) > 1.8 ? 1.1f :
                1.0f;
    }

    /**
     * Looks up the instance of this class through the fragment manager helper, so callers can
     * reach its public methods.
     */
    public static IDnowManualCaptureDocumentFragment findMe(IDnowBaseActivity activity) {
        return IDnowFragmentManager.findFragment(activity, IDnowManualCaptureDocumentFragment.class);
    }

    /**
     * Hides the instance of this class through the fragment manager helper; onContinue calls it on
     * the chooser when no picker flow is running.
     */
    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowManualCaptureDocumentFragment.class);
    }
}
