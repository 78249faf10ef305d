/*
 * Starts the document reading flow from configuration already stored in ReadIDData. onCreate gets
 * the view model, asks it for the device NFC location when a session is stored, and on a fresh
 * start picks the MRZ flow or the NFC flow. startMrzFlow opens document selection, an instruction
 * animation or the scanner. startNfcFlow records the access key and document type, then opens the
 * NFC fragment. Missing configuration ends with SESSION_EXPIRED and cancel.
 */
package com.pelmelin.core.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.configuration.NFCConfiguration;
import com.pelmelin.core.events.MRZProcessStarted;
import com.pelmelin.core.events.NFCProcessStarted;
import com.pelmelin.core.interfaces.AnimationTopic;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.DocumentTypeUtils;
import com.pelmelin.core.utils.InstructionsUtils;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.ReflectionUtils;
import com.pelmelin.core.viewmodels.ReadIDViewModel;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * The main activity of the library responsible for launching the first fragment of the document fetching flow.
 */
public class ReadIDActivity extends BaseActivity {

    private void startMrzFlow() {
        trackEvent(new MRZProcessStarted());
        MRZConfiguration mrzConfiguration = ReadIDData.getMRZConfiguration();
        if (mrzConfiguration == null) {
            throw new IllegalStateException("MRZConfiguration should not be null!");
        }
        List<DocumentType> documentTypeButtons = mrzConfiguration.getShownDocumentTypeButtons();
        List<DocumentType> allowedDocumentTypes = mrzConfiguration.getAllowedDocumentTypes();
        Class fragmentToShow = null;
        // For example, buttons [X] use X, and buttons [] with allowed [A, B] use A. Buttons [X,
        // Y], or no buttons and no allowed types, fall through to the selection screen.
        if (documentTypeButtons.size() == 1 || (documentTypeButtons.isEmpty() && !allowedDocumentTypes.isEmpty())) {
            InternalDocumentType internalDocumentType;
            if (documentTypeButtons.size() == 1) {
                internalDocumentType = DocumentTypeUtils.parse(documentTypeButtons.get(0));
            } else {
                internalDocumentType = DocumentTypeUtils.parse(allowedDocumentTypes.get(0));
            }
            ReadIDData.setInternalDocumentType(internalDocumentType);
            Configuration configuration = ReadIDData.getConfiguration();
            try {
                // The animation topic is looked up by class name through reflection. A failed
                // invocation is rethrown as IllegalStateException, which onCreate reports as
                // SESSION_EXPIRED before cancelling.
                AnimationTopic topic = ReflectionUtils.invokeStaticMethod("com.pelmelin.mrz.components.MRZAnimationTopic", "getInstance", AnimationTopic.class, null, null, true);
                // Instructions are shown only when a configuration is stored and the instruction
                // check passes; otherwise scanning starts directly.
                if (configuration != null && InstructionsUtils.shouldShowInstructions(this, configuration, topic, internalDocumentType)) {
                    fragmentToShow = ReflectionUtils.getFragmentClass(ReflectionUtils.MRZFragment.MRZ_ANIMATION);
                } else {
                    fragmentToShow = ReflectionUtils.getFragmentClass(ReflectionUtils.MRZFragment.MRZ);
                }
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Unable to get MRZ animation topic!");
            }
        } else {
            fragmentToShow = ReflectionUtils.getFragmentClass(ReflectionUtils.MRZFragment.DOCUMENT_SELECTION);
        }
        goTo(fragmentToShow, true, null, false);
    }

    private void startNfcFlow() {
        NFCConfiguration nfcConfiguration = ReadIDData.getNFCConfiguration();
        if (nfcConfiguration == null) {
            throw new IllegalStateException("NFCConfiguration should not be null!");
        }
        trackEvent(new NFCProcessStarted());
        // A key in the NFC configuration replaces any stored key. When the configuration has no
        // key, the key stored earlier is kept.
        if (nfcConfiguration.getNFCAccessKey() != null) {
            ReadIDData.setNFCAccessKey(nfcConfiguration.getNFCAccessKey());
        }
        // Document info that is already stored is not overwritten by the configuration's value.
        if (ReadIDData.getDocumentInfo() == null) {
            ReadIDData.setDocumentInfo(nfcConfiguration.getDocumentInfo());
        }
        NFCAccessKey nfcAccessKey = ReadIDData.getNFCAccessKey();
        if (nfcAccessKey == null) {
            throw new IllegalStateException("NFC access key is not set!");
        }
        // Here the document type comes from the access key, not from the MRZ configuration.
        ReadIDData.setInternalDocumentType(DocumentTypeUtils.parse(nfcAccessKey.getDocumentType()));
        goTo(ReflectionUtils.getFragmentClass(ReflectionUtils.NFCFragment.NFC), true, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReadIDViewModel viewModel = new ViewModelProvider(this).get(ReadIDViewModel.class);

        if (ReadIDData.getReadIDSession() != null) {
            viewModel.requestDeviceNFCLocation(this, ReadIDData.getReadIDSession());
        }

        // A restored instance skips flow selection, so the flow is not started a second time.
        if (savedInstanceState == null) {
            try {
                MRZConfiguration mrzConfiguration = ReadIDData.getMRZConfiguration();
                NFCConfiguration nfcConfiguration = ReadIDData.getNFCConfiguration();
                // MRZ runs only when it is configured and no NFC access key exists in the NFC
                // configuration or in stored data. For example, MRZ plus NFC with a key goes
                // straight to NFC, and NFC alone always goes to NFC.
                if (mrzConfiguration != null && (nfcConfiguration == null || (nfcConfiguration.getNFCAccessKey() == null && ReadIDData.getNFCAccessKey() == null))) {
                    startMrzFlow();
                } else if (nfcConfiguration != null) {
                    startNfcFlow();
                } else {
                    LogUtils.e("ReadIDActivity", "MRZConfiguration or NFCConfiguration should not be null!");
                    ReadIDData.setError(ErrorCode.SESSION_EXPIRED);
                    cancel();
                }
            } catch (IllegalStateException e) {
                LogUtils.e("ReadIDActivity", "IllegalStateException with message - " + e.getMessage());
                ReadIDData.setError(ErrorCode.SESSION_EXPIRED);
                cancel();
            }
        }
    }
}
