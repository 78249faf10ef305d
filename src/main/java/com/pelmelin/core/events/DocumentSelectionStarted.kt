package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class DocumentSelectionStarted : ReadIDEvent("document_selection_started")
