/*
 * Runs one screen of manual document capture in one of three modes, chosen by the fragment_type
 * argument. Mode 0 shows a live capture view with an overlay frame and a capture button. Mode 1
 * previews the stored captured image with continue and retake. Mode 2 is a chooser offering a
 * picture upload, a PDF upload or taking a photo. Arguments are read in onViewCreated and passed
 * to updateData, which sets the overlay ratio, draws the border corners and switches visibility;
 * user actions go to the host activity through the callback captured in onAttach. The
 * isInFileChooserFlow flag, set by the chooser buttons, decides which loading and checkmark views
 * the public showLoading and showSubmittedSuccess methods drive.
 */
package de.valvidex.core.presentation.feature.manual_capture;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.feature.dialog.IDnowSimpleAlertFragment;
import de.valvidex.core.presentation.views.IDnowIDCardBorder;
import de.valvidex.core.presentation.views.IDnowLNIDcardOverlay;
import de.valvidex.core.presentation.views.IDnowLottieImageButton;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import androidx.activity.result.PickVisualMediaRequest;

import java.util.Objects;

import app.idnow.support.ByteArrayBitmapLoader;
import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * Handles clicks for every button wired in initView, dismissal of the upload-failure alert, and
 * network availability changes. The host activity must implement the activity callback interface
 * for any action to reach it, because the callback field stays null otherwise.
 */
public class IDnowManualCaptureDocumentFragment extends Fragment
        implements View.OnClickListener, IDnowSimpleAlertFragment.SimpleAlertDismissCallback, OnNetworkChanged {

    public final static String TAG = IDnowManualCaptureDocumentFragment.class.getSimpleName();

    /**
     * True while the user works through the upload chooser. The upload-picture and upload-PDF
     * buttons set it, and take-photo clears it. showLoading and showSubmittedSuccess read it to
     * pick the chooser views over the capture views. onContinue reads it to keep this fragment
     * shown while an uploaded file is processed.
     */
    private boolean isInFileChooserFlow = false;

    /**
     * Screen mode from the fragment_type argument: 0 is capture, 1 is preview and 2 is the upload
     * chooser. Any other value matches no branch of the switch in updateData, so only the ratio
     * and border are applied.
     */
    private int fragmentType = 0;
    /**
     * FRONT_SEGMENTATION and BACK_SEGMENTATION are handled as OCR capture of an ID document, and
     * every other state as additional-document capture; this choice drives text keys, event labels
     * and the ratio logic.
     */
    private SessionState sessionState;
    /**
     * Document key from the document_type argument. It is spliced into text and animation keys and
     * compared case-sensitively in isIdCardRatio. A retake that reopens this screen passes an
     * empty string.
     */
    private String documentType;

    private IDnowLNIDcardOverlay idCardOverlay;
    private IDnowPrimaryButton continueButton;
    private TextView message;
    private TextView title;
    private LottieAnimationView animationInstruction;
    private LottieAnimationView imageLoading;
    private LottieAnimationView checkmark;

    private IDnowIDCardBorder borderCorner;
    /**
     * Last frame computed by drawIDCardBorder; it becomes null once the overlay view has been
     * cleared.
     */
    private RectF borderAreaRect;
    private IDnowLottieImageButton captureButton;
    private LinearLayout redoButton;
    private ImageView imagePreview;
    private TextView retakeText;
    private LottieAnimationView retakeRes;
    private TextView popupMessage;
    private LinearLayout controllerLayout;
    private Guideline animationGuidelineTop;
    private Guideline animationGuidelineBottom;
    private Guideline loadingGuideline;

    /**
     * Host activity, set in onAttach only when it implements the interface and cleared in
     * onDestroy; every use checks it for null.
     */
    private IDnowActivityCallback activityCallback;

    private ConstraintLayout chooserRoot;
    private TextView chooserTitle;
    private LottieAnimationView chooserAnimation;
    private LottieAnimationView chooserLoading;
    private LottieAnimationView chooserCheckmark;
    private TextView chooserMessage;
    private IDnowPrimaryButton chooserBtnUploadPicture;
    private IDnowPrimaryButton chooserBtnUploadPdf;
    private TextView chooserBtnTakePicture;

    /**
     * Both launchers are registered as field initializers because the Activity Result API requires
     * registration before the fragment is created; registering after the fragment has started
     * throws IllegalStateException. Both deliver to handleFilePickerResult, which receives null
     * when the user cancels.
     */
    private final ActivityResultLauncher<String[]> filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(),
            this::handleFilePickerResult
    );

    /**
     * OpenDocument takes an array of MIME types, while PickVisualMedia takes a request object,
     * built in onClick with an image-only filter.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            this::handleFilePickerResult
    );

    /**
     * Identity document kind from the id_document_type argument. Only setRatio(DocumentType) reads
     * it, and a retake passes it on when it reopens this screen.
     */
    private DocumentType idDocumentType;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound in initView here, before onViewCreated calls updateData, which
        // dereferences the view fields without null checks.
        View view = inflater.inflate(LayoutIds.fragmentManualCaptureDocument, container, false);
        ViewInsets.setupInsets(view);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared in onDestroy rather than onDestroyView, so it survives while the
        // view is destroyed and recreated on the same fragment instance.
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the insights event opened in onViewCreated; the screen name is rebuilt from the
        // same two fields, so it matches as long as they haven't changed.
        InsightsTracker.endEvent(InsightsTracker.screenName(sessionState, fragmentType));

        if (activityCallback != null) {
            // Unregisters this fragment so that network events no longer reach views about to be
            // nulled below.
            activityCallback.setOnNetworkChangedCallback(null);
        }
        // Dropping the view references lets the destroyed hierarchy be collected while the
        // fragment instance lives on. Delayed tasks check getView or the field for null before
        // touching views.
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

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments no mode is applied, and the views keep their layout defaults.
        if (getArguments() != null) {
            documentType = getArguments().getString("document_type");
            fragmentType = getArguments().getInt("fragment_type");
            sessionState = (SessionState) getArguments().getSerializable("session_state");
            idDocumentType = (DocumentType) getArguments().getSerializable("id_document_type");
            // This must run after initView, since updateData touches the view fields directly.
            updateData(fragmentType);
        }

        if (activityCallback != null) {
            // Undone in onDestroyView, so only a fragment with a view receives network events.
            activityCallback.setOnNetworkChangedCallback(this);
        }
        InsightsTracker.startEvent(InsightsTracker.screenName(sessionState, fragmentType));
    }

    @Override
    public void onNetworkAvailable() {
        if (continueButton != null) {
            // Re-enabling waits one second after the network returns. getView is checked again
            // inside the task because the view may be destroyed during the delay.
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

    @Override
    public void onNetworkLost() {
        // Disables continue, capture, retake and the three chooser buttons, but only while a view
        // exists; the close button stays usable.
        if (getView() != null) {
            continueButton.setEnabled(false);
            captureButton.disable();
            redoButton.setEnabled(false);
            redoButton.setClickable(false);
            enableInstructionButtons(false);
        }
    }

    @Override
    public void onClick(View view) {
        String event;
        if (view.getId() == ViewIds.chooserBtnUploadPicture) {
            InsightsTracker.recordEvent2("Additional_Document_Upload button");
            // The flag is set before launching so that showLoading and showSubmittedSuccess later
            // use the chooser's own loading and checkmark views.
            isInFileChooserFlow = true;
            // The system photo picker is used when PickVisualMedia reports it available. Otherwise the
            // document picker is limited to JPEG images.
            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(requireActivity())) {
                imagePickerLauncher.launch(
                        new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build()
                );
            } else {
                filePickerLauncher.launch(new String[]{"image/jpeg"});
            }
        } else if (view.getId() == ViewIds.chooserBtnUploadPdf) {
            InsightsTracker.recordEvent2("Additional_Document_Upload button");
            isInFileChooserFlow = true;
            // PDFs always go through OpenDocument; getBitmapFromFilePicked renders their first
            // page into a bitmap.
            filePickerLauncher.launch(new String[]{"application/pdf"});
        } else if (view.getId() == ViewIds.chooserBtnTakePicture) {
            InsightsTracker.recordEvent2("Additional_Document_TakePicture button");
            IDnowDataStorageManager storageManager = IDnowDataStorageManager.getInstance();
            // Stores null as the picked image, replacing any earlier upload, and clears the
            // chooser flag. onContinue therefore hides this fragment before handing over to the
            // host.
            storageManager.storePickedImage(null);
            isInFileChooserFlow = false;
            onContinue();
        } else if (view.getId() == ViewIds.continueButton) {
            onContinue();
        } else if (view.getId() == ViewIds.captureButton) {
            // The analytics label depends on the session state; with no state an empty label is
            // recorded.
            if (sessionState != null) {
                switch (sessionState) {
                    case FRONT_SEGMENTATION:
                    case BACK_SEGMENTATION:
                        event = "Manual_OCR_Capture_Capture button";
                        break;
                    default:
                        event = "Additional_Document_Capture button";
                        break;
                }
            } else {
                event = "";
            }
            InsightsTracker.recordEvent2(event);
            // Loading stays shown and capture stays disabled until onCaptureFailed reverses both,
            // or a later call to updateData or showLoading changes them.
            showLoading(true);
            captureButton.disable();
            if (activityCallback != null) {
                activityCallback.captureImage();
            }
        } else if (view.getId() == ViewIds.redoButton) {
            if (sessionState != null) {
                switch (sessionState) {
                    case FRONT_SEGMENTATION:
                    case BACK_SEGMENTATION:
                        event = "Manual_OCR_Image_Preview_Retake button";
                        break;
                    default:
                        event = "Additional_Document_Image_Preview _Retake button";
                        break;
                }
            } else {
                event = "";
            }
            InsightsTracker.recordEvent2(event);

            // OCR retakes reopen this screen in mode 0 with the same state and ID document kind
            // and an empty document key. Other retakes report a rejected upload through
            // confirmingClick(false).
            if (sessionState == SessionState.FRONT_SEGMENTATION ||
                    sessionState == SessionState.BACK_SEGMENTATION) {
                IDnowManualCaptureDocumentFragment.showMe(
                        (IDnowBaseActivity) getActivity(), 0, sessionState, "", idDocumentType);
            } else {
                confirmingClick(false);
            }
        } else if (view.getId() == ViewIds.closeButton) {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
            InsightsTracker.recordEvent2(InsightsTracker.cancelButtonLabel(sessionState));
        }
    }

    @Override
    public void onSimpleAlertDismiss() {
        // Finds the alert by the same tag showAlertFragment used and removes it; nothing happens
        // if it is already gone.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(IDnowSimpleAlertFragment.class.getSimpleName());
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    /**
     * Binds every view field, applies theme colours, fonts and animations, and routes all seven
     * buttons to onClick. The close button is the only one kept as a local rather than a field.
     */
    private void initView(View view) {
        chooserRoot = view.findViewById(ViewIds.chooserRoot);
        controllerLayout = view.findViewById(ViewIds.controllerLayout);
        message = view.findViewById(ViewIds.message);
        title = view.findViewById(ViewIds.title);
        continueButton = view.findViewById(ViewIds.continueButton);
        imageLoading = view.findViewById(ViewIds.imageLoading);

        captureButton = view.findViewById(ViewIds.captureButton);
        captureButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.capture"));
        redoButton = view.findViewById(ViewIds.redoButton);
        imagePreview = view.findViewById(ViewIds.imagePreview);
        retakeText = view.findViewById(ViewIds.retakeText);
        retakeRes = view.findViewById(ViewIds.retakeRes);
        popupMessage =  view.findViewById(ViewIds.popupMessage);
        animationGuidelineTop = view.findViewById(ViewIds.animationGuidelineTop);
        animationGuidelineBottom = view.findViewById(ViewIds.animationGuidelineBottom);
        loadingGuideline = view.findViewById(ViewIds.loadingGuideline);

        chooserTitle = view.findViewById(ViewIds.chooserTitle);
        chooserAnimation = view.findViewById(ViewIds.chooserAnimation);
        chooserMessage = view.findViewById(ViewIds.chooserMessage);
        chooserBtnUploadPicture = view.findViewById(ViewIds.chooserBtnUploadPicture);
        chooserBtnUploadPdf = view.findViewById(ViewIds.chooserBtnUploadPdf);
        chooserBtnTakePicture = view.findViewById(ViewIds.chooserBtnTakePicture);
        chooserLoading = view.findViewById(ViewIds.chooserLoading);
        chooserCheckmark = view.findViewById(ViewIds.chooserCheckmark);

        chooserTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        chooserMessage.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        // State lists are matched in order, and the empty set matches every state, so the pressed
        // entry must come first: pressed text is GRAY_2, and text in any other state is
        // PRIMARY_BUTTON.
        chooserBtnTakePicture.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
                        IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)
                }
        ));

        IDnowCommonUtils.updateButtonCornerRadius(getContext(), redoButton);

        LottieAnimationView closeButton = view.findViewById(ViewIds.closeButton);
        LottieAnimationHelper.playFromKeyOrRes(closeButton, "animation_close.json", StringIds.animationClose);
        // Tints the animation layer named disabledState white.
        LottieAnimationHelper.applyColorToLayer(closeButton,
                "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));

        closeButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));

        animationInstruction = view.findViewById(ViewIds.animationInstruction);
        idCardOverlay = view.findViewById(ViewIds.idCardOverlay);

        checkmark = view.findViewById(ViewIds.checkmark);
        checkmark.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.tick.success"));

        borderCorner = view.findViewById(ViewIds.borderCorner);

        captureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        chooserBtnUploadPicture.setOnClickListener(this);
        chooserBtnUploadPdf.setOnClickListener(this);
        chooserBtnTakePicture.setOnClickListener(this);

        setViewTypeFace(getContext(), title, "medium");
        setViewTypeFace(getContext(), message, "regular");
        setViewTypeFace(getContext(), popupMessage, "regular");
        setViewTypeFace(getContext(), chooserTitle, "medium");
        setViewTypeFace(getContext(), chooserMessage, "regular");
        setViewTypeFace(getContext(), chooserBtnTakePicture, "regular");
    }

    private void setViewTypeFace(Context context, TextView textView, String fontName) {
        // When the font can't be loaded, the view keeps its current typeface.
        Typeface materialMedium = FontCache.loadTypeface(context, fontName);
        if (materialMedium != null) {
            textView.setTypeface(materialMedium);
        }
    }

    /**
     * Shared by the continue button, the take-photo button and a successful file pick. In mode 2
     * it hands the session state to the host, and it hides this fragment only when no upload is in
     * progress, so the chooser's loading and checkmark stay on screen during an upload. In modes 0
     * and 1 it records the preview event and confirms the image as accepted.
     */
    private void onContinue() {
        if (fragmentType == 2) {
            InsightsTracker.recordEvent2("Additional_Document_Instruction_Continue button");
            if (!isInFileChooserFlow) {
                hideMe((IDnowBaseActivity) requireActivity());
            }
            if (activityCallback != null) {
                activityCallback.continueInstructionScreenButton(sessionState);
            }
        } else {
            String event;
            if (sessionState != null) {
                switch (sessionState) {
                    case FRONT_SEGMENTATION:
                    case BACK_SEGMENTATION:
                        event = "Manual_OCR_Image_Preview_Continue button";
                        break;
                    default:
                        event = "Additional_Document_Image_Preview _Continue button";
                        break;
                }
            } else {
                event = "";
            }
            InsightsTracker.recordEvent2(event);
            confirmingClick(true);
        }
    }

    /**
     * Returns whatever the fragment manager finds for this class, cast to this type.
     */
    public static IDnowManualCaptureDocumentFragment findMe(IDnowBaseActivity activity) {
        return (IDnowManualCaptureDocumentFragment) IDnowFragmentManager.findFragment(activity,
                IDnowManualCaptureDocumentFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowManualCaptureDocumentFragment.class);
    }

    /**
     * Builds the same four arguments as newInstance, whose keys must match those read in
     * onViewCreated, and shows the fragment in the root container.
     */
    public static void showMe(IDnowBaseActivity activity, int fragmentType,
                              SessionState sessionState, String document, DocumentType idDocumentType) {
        Bundle bundle = new Bundle();
        bundle.putString("document_type",
                document);
        bundle.putInt("fragment_type", fragmentType);
        bundle.putSerializable("session_state", sessionState);
        bundle.putSerializable("id_document_type", idDocumentType);

        // isRoot is passed as true. Its meaning depends on
        // IDnowFragmentManager.showFragment.
        IDnowFragmentManager.showFragment(activity, ViewIds.root,
                IDnowManualCaptureDocumentFragment.class, bundle, true, 0, 0);
    }

    /**
     * Only creates the fragment with its arguments. The caller must add it to a container before
     * onViewCreated applies the mode.
     */
    public static IDnowManualCaptureDocumentFragment newInstance(
            int fragmentType, SessionState sessionState, String document, DocumentType idDocumentType) {
        Bundle bundle = new Bundle();
        bundle.putString("document_type",
                document);
        bundle.putInt("fragment_type", fragmentType);
        bundle.putSerializable("session_state", sessionState);
        bundle.putSerializable("id_document_type", idDocumentType);

        IDnowManualCaptureDocumentFragment fragment = new IDnowManualCaptureDocumentFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Public entry that reapplies the overlay, border and mode-specific views. It uses view fields
     * without null checks, so it may only run while the view exists. The ratio is set before
     * drawIDCardBorder because the border is read back from the overlay.
     */
    public void updateData(final int type) {

        // OCR states change the ratio only for paper ID documents. Every other state is treated as
        // a paper additional document: the guidelines move and the ratio is chosen from the
        // document key.
        if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION)
            setRatio(idDocumentType);
        else {
            updateUiForPaperDocument();
            setRatio();
        }


        drawIDCardBorder();

        switch (type) {
            case 0:

                // Capture mode shows the camera controls and hides the preview and its
                // confirmation buttons.
                chooserRoot.setVisibility(View.GONE);

                String event;
                if (sessionState != null) {
                    switch (sessionState) {
                        case FRONT_SEGMENTATION:
                        case BACK_SEGMENTATION:
                            event = "Manual_OCR_Capture screen shown";
                            break;
                        default:
                            event = "Additional_Document screen shown";
                            break;
                    }
                } else {
                    event = "";
                }
                InsightsTracker.recordEvent2(event);

                imagePreview.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);

                // Reloads the capture animation and re-enables the button, undoing the disable
                // from an earlier capture click.
                LottieAnimationHelper.loadAnimationFromKey(captureButton,
                        "animation_capture.json", StringIds.animationCapture);
                captureButton.enable();

                message.setVisibility(View.VISIBLE);
                message.setText(getCaptureMessage(sessionState));

                // OCR states show a title. Additional documents show a hint popup keyed by the
                // document type instead.
                if (sessionState == SessionState.FRONT_SEGMENTATION ||
                        sessionState == SessionState.BACK_SEGMENTATION) {
                    showTitle();
                } else {
                    title.setVisibility(View.GONE);
                    popupMessage.setVisibility(View.VISIBLE);
                    popupMessage.setText(IDnowTextData.getTextFromKey(
                            IDnowTextData.getAdditionDocumentCaptureHint(documentType),
                            "Align your document inside the four corners"));
                    // The hint disappears after three seconds
                    popupMessage.postDelayed(() -> {
                        if (popupMessage != null) {
                            popupMessage.setVisibility(View.GONE);
                        }
                    }, 3000);
                }

                break;
            case 1:
                // Preview mode shows the stored image for this session state with continue and
                // retake. The capture button is made INVISIBLE rather than GONE, so it keeps its
                // space in the layout.
                chooserRoot.setVisibility(View.GONE);

                if (sessionState != null) {
                    switch (sessionState) {
                        case FRONT_SEGMENTATION:
                        case BACK_SEGMENTATION:
                            event = "Manual_OCR_Image_Preview screen shown";
                            break;
                        default:
                            event = "Additional_Document_Image_Preview screen shown";
                            break;
                    }
                } else {
                    event = "";
                }
                InsightsTracker.recordEvent2(event);
                imagePreview.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);

                // OCR and additional-document previews use separate text key families for the same
                // three views.
                if (sessionState == SessionState.FRONT_SEGMENTATION ||
                        sessionState == SessionState.BACK_SEGMENTATION) {
                    continueButton.setText(IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.continueButton"));
                    retakeText.setText(IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.retakeButton"));
                    message.setText(IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.preview.message"));
                } else {
                    continueButton.setText(IDnowTextData.getTextFromKey(
                            "idnow.platform.documentcapture.v2.preview.continueButton"));
                    retakeText.setText(IDnowTextData.getTextFromKey(
                            "idnow.platform.documentcapture.v2.preview.redoButton"));
                    message.setText(IDnowTextData.getTextFromKey(
                            "idnow.platform.documentcapture.v2.preview.message"));
                }

                LottieAnimationHelper.playWithFallbackKey(retakeRes,
                        "animation_retake_image.json", "retake_image.json", StringIds.animationRetakeImage);

                // When no bytes are stored for the state, the preview is left without an image.
                byte[] imageBytes = IDnowDataStorageManager.getInstance().getManualCaptureImageBytes(sessionState);
                if (imageBytes != null) {
                    new ByteArrayBitmapLoader(imagePreview).execute(imageBytes);
                }
                break;
            case 2:
                // Upload chooser: all capture and preview views are hidden, and the chooser texts
                // are keyed by the document key. For a key of proofOfAddress the title key becomes
                // idnow.platform.documentcapture.v2.proofOfAddress.upload.title, with the second
                // argument passed as default text.
                chooserRoot.setVisibility(View.VISIBLE);
                InsightsTracker.recordEvent2("Additional_Document_Instruction screen shown");
                imagePreview.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                animationInstruction.setVisibility(View.GONE);
                chooserTitle.setText(IDnowTextData.getTextFromKey(
                        "idnow.platform.documentcapture.v2."+documentType+".upload.title",
                        "Proof of Address"));
                chooserMessage.setText(IDnowTextData.getTextFromKey(
                        "idnow.platform.documentcapture.v2."+documentType+".upload.message",
                        "Take a photo or upload file showing the front of document where your address is located"));
                chooserBtnUploadPicture.setText(IDnowTextData.getTextFromKey(
                        "idnow.platform.documentcapture.v2.upload.buttonPicture",
                        "Upload picture"));
                chooserBtnUploadPdf.setText(IDnowTextData.getTextFromKey(
                        "idnow.platform.documentcapture.v2.upload.buttonFile",
                        "Upload file"));
                chooserBtnTakePicture.setText(IDnowTextData.getTextFromKey(
                        "idnow.platform.label.capture",
                        "Take photo"));

                // Tries an animation named after the document key, such as
                // animation_proofOfAddress.json, and passes the generic additional-document
                // animation as the fallback key.
                LottieAnimationHelper.playWithFallbackKey(chooserAnimation,
                        "animation_" + documentType + ".json",
                        "animation_additional_doc.json", StringIds.animationAdditionalDoc);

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
     * Skipped when no view exists, because the chooser fields are null then.
     */
    private void enableInstructionButtons(boolean enabled) {
        if (getView() != null) {
            chooserBtnUploadPicture.setEnabled(enabled);
            chooserBtnTakePicture.setEnabled(enabled);
            chooserBtnUploadPdf.setEnabled(enabled);
        }
    }

    /**
     * Adds the alert to the alert container unless one with the same tag is already visible, so
     * repeated failed picks don't stack visible alerts.
     */
    private void showAlertFragment(Fragment fragment, String tag) {
        Fragment currentFragment = getChildFragmentManager().findFragmentByTag(tag);
        if (currentFragment == null || !currentFragment.isVisible()) {
            getChildFragmentManager().beginTransaction()
                    .add(ViewIds.alertContainer, fragment, tag)
                    .commit();
        }
    }

    /**
     * Shows loading, then reports the result. OCR states send the controller a start-state command
     * for the current state with no payload, and additional documents send the accept or reject
     * flag. Without a host, only the loading is shown.
     */
    private void confirmingClick(boolean isSuccessUpload) {

        showLoading(true);
        if (activityCallback != null) {
            if (sessionState == SessionState.FRONT_SEGMENTATION
                    || sessionState == SessionState.BACK_SEGMENTATION) {
                activityCallback.sendCommandFromUiToController(
                        new IDnowStartStateData<>(sessionState, null));
            } else {
                activityCallback.confirmAdditionDocument(isSuccessUpload);
            }
        }
    }

    /**
     * Skips views that are null or already at the requested visibility.
     */
    private void setViewVisibility(View view, int level) {
        if (view != null && view.getVisibility() != level) {
            view.setVisibility(level);
        }
    }

    private void showTitle() {
        title.setVisibility(View.VISIBLE);
        title.setText(getCaptureTitle(sessionState));
    }

    /**
     * Chooses the mode-0 instruction text. The passport-signature-page flag on the storage manager
     * switches the back-side text, and states other than the three listed get an empty string.
     */
    private String getCaptureMessage(SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
                return IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.frontside.message");
            case BACK_SEGMENTATION:
                if (IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage) {
                    return IDnowTextData.getTextFromKey(
                            "idnow.platform.ocr.v4.instruction.passport.signature.message",
                            "Position the signature page of your passport in the indicated zone");
                } else {
                    return IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.backside.message");
                }
            case ADDITIONAL_DOCUMENT_IMAGE_CAPTURE:
                return IDnowTextData.getTextFromKey(
                        IDnowTextData.getAdditionDocumentInitial(documentType),
                        "Take a picture of the document");
            default:
                return "";
        }
    }

    /**
     * Titles exist only for the two OCR states, with the same passport-signature switch for the
     * back side; any other state yields an empty string.
     */
    private String getCaptureTitle(SessionState state) {
        switch (state) {
            case FRONT_SEGMENTATION:
                return IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.frontside.title");
            case BACK_SEGMENTATION:
                if (IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage) {
                    return IDnowTextData.getTextFromKey(
                            "idnow.platform.ocr.v4.instruction.passport.signature.title",
                            "Passport signature page");
                } else {
                    return IDnowTextData.getTextFromKey("idnow.platform.ocr.manual.instruction.backside.title");
                }
            default:
                return "";
        }
    }

    /**
     * Undoes what a capture click set: hides the loading and re-enables the capture button.
     */
    public void onCaptureFailed() {
        showLoading(false);
        captureButton.enable();
    }

    /**
     * Height factor for a full-page overlay. Screens whose aspect ratio, as reported by the
     * helper, exceeds 1.8 get 1.1 and others get 1.0; for example, 2.0 gives 1.1 and 1.78 gives
     * 1.0.
     */
    private float getRatioHeight() {
        if (IDnowCommonUtils.getScreenAspectRatio(getActivity()) > 1.8) {
            return 1.1F;
        }
        return 1.0F;
    }

    /**
     * Moves the animation band to span 20% to 90% of the height and places the loading guideline
     * at 75%.
     */
    private void updateUiForPaperDocument() {
        animationGuidelineTop.setGuidelinePercent(0.2F);
        animationGuidelineBottom.setGuidelinePercent(0.9F);
        loadingGuideline.setGuidelinePercent(0.75F);
    }

    /**
     * Operator precedence groups the test as (a non-null key equal to driversLicense ignoring
     * case) or isIdCardRatio(). Matches get the card shape 0.92 by 0.65, and others get the page
     * shape. A key of DRIVERSLICENSE matches only through the first test, since isIdCardRatio is
     * case-sensitive.
     */
    public void setRatio() {
        if (documentType != null && documentType.equalsIgnoreCase("driversLicense") || isIdCardRatio()) {
            idCardOverlay.setRatio(0.92F, 0.65F);
        } else {
            idCardOverlay.setRatio(0.92F, getRatioHeight());
        }
    }

    /**
     * Changes the overlay only for paper documents whose key isn't an ID-card key; otherwise the
     * overlay keeps the ratio it already had. The height expression computes the same value as
     * getRatioHeight.
     */
    public void setRatio(DocumentType idDocumentType) {
        if (IDnowCommonUtils.isPaperDocument(idDocumentType) && !isIdCardRatio()) {
            idCardOverlay.setRatio(0.92F,
                    IDnowCommonUtils.getScreenAspectRatio(getActivity()) > 1.8 ? 1.1F : 1.0F);
            updateUiForPaperDocument();
        }
    }

    /**
     * Exact, case-sensitive comparison; Objects.equals makes a null key return false rather than
     * throw.
     */
    private boolean isIdCardRatio() {
        return Objects.equals(documentType, "additionalIdDocumentFront")
                || Objects.equals(documentType, "additionalIdDocumentBack")
                || Objects.equals(documentType, "driversLicense")
                || Objects.equals(documentType, "driversLicenseFront")
                || Objects.equals(documentType, "driversLicenseBack");
    }

    public void hideMessageInstruction() {
        setViewVisibility(controllerLayout, View.GONE);
    }

    /**
     * Asks the overlay for its frame in screen coordinates, and returns null once onDestroyView
     * has cleared the overlay.
     */
    public RectF getBorderAreaRect() {
        if (idCardOverlay != null) {
            float screenWidth = (float) IDnowCommonUtils.getScreenWidth(requireContext());
            float screenHeight = (float) IDnowCommonUtils.getScreenHeight(requireContext());

            return idCardOverlay.getBorderRect(screenWidth, screenHeight);
        } else {
            return null;
        }
    }

    /**
     * Truncates the frame to whole pixels and passes the four corners in the order top-left,
     * top-right, bottom-left, bottom-right, then one normal border colour per corner. For left
     * 40.7, top 300.2, width 1000.9 and height 707.5, the corners are (40,300), (1040,300),
     * (40,1007) and (1040,1007). Nothing is drawn when the top is 0 or less.
     */
    public void drawIDCardBorder() {
        borderAreaRect = getBorderAreaRect();
        if (borderAreaRect != null) {
            int top = (int) borderAreaRect.top;
            int left = (int) borderAreaRect.left;
            int idCardWidth = (int) borderAreaRect.width();
            int idCardHeight = (int) borderAreaRect.height();

            if (top > 0) {
                borderCorner.setTrackingCoordinates(
                        left, top,
                        left + idCardWidth, top,
                        left, top + idCardHeight,
                        left + idCardWidth, top + idCardHeight,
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
     * Picks the chooser or capture loading view by the flow flag. Showing starts the animation
     * only when the view wasn't already visible, so repeated calls don't restart it; hiding only
     * changes visibility.
     */
    public void showLoading(final boolean isShow) {
        LottieAnimationView currentLoading = isInFileChooserFlow ? chooserLoading : imageLoading;
        if (isShow) {
            if (currentLoading.getVisibility() != View.VISIBLE) {
                currentLoading.setVisibility(View.VISIBLE);
                LottieAnimationHelper.playFromKeyOrRes(currentLoading,
                        "animation_loading.json", StringIds.animationLoading);
            }
        } else {
            currentLoading.setVisibility(View.GONE);
        }
    }

    /**
     * In the chooser flow, plays the chooser checkmark. Otherwise it turns the border the success
     * colour, shows the capture checkmark and the submitted text, and disables continue and retake
     * so that neither can be pressed again.
     */
    public void showSubmittedSuccess() {
        if (isInFileChooserFlow) {
            chooserCheckmark.setVisibility(View.VISIBLE);
            LottieAnimationHelper.playFromKeyOrRes(chooserCheckmark,
                    "animation_checkmark.json", StringIds.animationCheckmark);

            showLoading(false);
        } else {
            borderCorner.setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.SUCCESS_COLOR));
            checkmark.setVisibility(View.VISIBLE);
            LottieAnimationHelper.playFromKeyOrRes(checkmark,
                    "animation_checkmark.json", StringIds.animationCheckmark);

            message.setText(IDnowTextData.getTextFromKey(
                    "idnow.platform.documentcapture.v2.success.message", "Submitted"));

            showLoading(false);

            continueButton.setEnabled(false);
            redoButton.setEnabled(false);
        }
    }

    public boolean isInFileChooserFlow() {
        return isInFileChooserFlow;
    }

    /**
     * A null Uri, as delivered on cancel, is ignored. A decodable file hides the chooser buttons,
     * stores the bitmap as the picked image and continues, and onContinue then keeps this fragment
     * shown because the flow flag is set. A file that yields no bitmap shows the convert-failure
     * alert instead.
     */
    private void handleFilePickerResult(Uri fileUri) {
        if (fileUri != null) {
            Bitmap bitmap = getBitmapFromFilePicked(fileUri);
            if (bitmap != null) {
                // The flow flag is already true here, so this shows the chooser's loading view.
                showLoading(true);
                if (getView() != null) {
                    chooserBtnUploadPicture.setVisibility(View.INVISIBLE);
                    chooserBtnTakePicture.setVisibility(View.INVISIBLE);
                    chooserBtnUploadPdf.setVisibility(View.INVISIBLE);
                }

                IDnowDataStorageManager storageManager = IDnowDataStorageManager.getInstance();
                storageManager.storePickedImage(new IDnowBitmap(bitmap));
                onContinue();
            } else {
                showAlertFragment(IDnowSimpleAlertFragment.newInstance(
                        IDnowTextData.getTextFromKey(
                                "idnow.platform.additionalDocument.convertFail.title", "Whoops!"),
                        IDnowTextData.getTextFromKey(
                                "idnow.platform.additionalDocument.convertFail.message",
                                "Something went wrong retrieving the file from your storage"),
                        IDnowTextData.getTextFromKey(
                                "idnow.platform.additionalDocument.convertFail.okAction", "OK")
                ), IDnowSimpleAlertFragment.class.getSimpleName());
            }
        }
    }

    /**
     * Any exception, such as an unreadable stream or a PDF that can't be opened, returns null,
     * which the caller turns into the failure alert.
     */
    private Bitmap getBitmapFromFilePicked(Uri fileUri) {
        try {
            Bitmap bm = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), fileUri);
            ParcelFileDescriptor parcelFileDescriptor =
                    requireActivity().getContentResolver().openFileDescriptor(fileUri, "r");
            // Not a decodable image: render the first page of the PDF instead
            if (bm == null && parcelFileDescriptor != null) {
                // Only page 0 is rendered. Page size is given in points, so an A4 page of 595 by
                // 842 points becomes a 595 by 842 pixel ARGB_8888 bitmap of about 2 MB (595 × 842
                // × 4 bytes).
                PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                PdfRenderer.Page currentPage = pdfRenderer.openPage(0);
                bm = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
                // With a null clip and a null transform, the page is scaled to fill the whole
                // bitmap.
                currentPage.render(bm, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                currentPage.close();
            }
            return bm;
        } catch (Exception e) {
            return null;
        }
    }
}
