/*
 * Declares the envelope that every analytics event shares, the Source values an event can name,
 * and a lookup from event class to its wire type string. Each property carries its @SerializedName
 * on the getter because an interface property has no backing field. The data classes in this
 * package repeat the same keys on their constructor fields. Each Source constant uses one string
 * for both its value and its @SerializedName, so JSON and code read the same text.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import kotlin.reflect.KClass
import com.google.gson.annotations.SerializedName

/**
 * Common envelope for analytics events. getTypeFor knows the event classes of this package and
 * throws for any other; AnalyticsManager.SessionEventData carries the envelope alone.
 */
@Keep
public interface SessionEvent {
    /**
     * id.
     */
    @get:SerializedName("id")
    public val id: UUID

    /**
     * type.
     */
    @get:SerializedName("type")
    public val type: String

    /**
     * version.
     */
    @get:SerializedName("version")
    public val version: Int

    /**
     * source.
     */
    @get:SerializedName("source")
    public val source: Source

    /**
     * sourceSequenceNumber.
     */
    @get:SerializedName("sourceSequenceNumber")
    public val sourceSequenceNumber: Int

    /**
     * sourceTimestamp.
     */
    @get:SerializedName("sourceTimestamp")
    public val sourceTimestamp: Long

    /**
     * sessionId.
     */
    @get:SerializedName("sessionId")
    public val sessionId: UUID

    /**
     * (Optional) correlationId.
     */
    @get:SerializedName("correlationId")
    public val correlationId: String?

    @Keep
    public enum class Source(public val value: String) {
        /**
         * ReadID.SDK.Base.
         */
        @SerializedName("ReadID.SDK.Base")
        ReadIDPeriodSDKPeriodBase("ReadID.SDK.Base"),

        /**
         * ReadID.SDK.UI.
         */
        @SerializedName("ReadID.SDK.UI")
        ReadIDPeriodSDKPeriodUI("ReadID.SDK.UI"),

        /**
         * ReadID.Server.
         */
        @SerializedName("ReadID.Server")
        ReadIDPeriodServer("ReadID.Server"),
    }

    /**
     * Both getTypeFor overloads end in the same when. The reified one takes T at the call site, so
     * getTypeFor<SessionCreatedSdkEvent>() returns "ReadID.Session.Created".
     */
    @Keep
    public companion object {
        /**
         * Returns the event type string for the given event class.
         */
        @Suppress("CyclomaticComplexMethod")
        public fun getTypeFor(clazz: KClass<out SessionEvent>): String {
            // The match is exact KClass equality over a fixed list. Any class not listed falls to
            // the else branch and throws IllegalStateException, so each new event class needs its
            // own branch here.
            return when (clazz) {
                DebugOccurredEvent::class -> "ReadID.Debug.Occurred"
                ExceptionOccurredEvent::class -> "ReadID.Exception.Occurred"
                FinishTransitionedEvent::class -> "ReadID.Finish.Transitioned"
                FlowFinishedEvent::class -> "ReadID.Flow.Finished"
                FlowStartedEvent::class -> "ReadID.Flow.Started"
                MetadataRetrievedEvent::class -> "ReadID.Metadata.Retrieved"
                NfcFinishedEvent::class -> "ReadID.NFC.Finished"
                NfcStartedEvent::class -> "ReadID.NFC.Started"
                NfcVerifiedEvent::class -> "ReadID.NFC.Verified"
                // Strings follow "ReadID.<Area>.<Action>", but the area is not always the
                // class-name prefix. Both Session...SdkEvent classes drop "Sdk", and the Nfc and
                // Viz classes map to upper-case NFC and VIZ.
                SessionCommittedSdkEvent::class -> "ReadID.Session.Committed"
                SessionCreatedSdkEvent::class -> "ReadID.Session.Created"
                SessionReceivedEvent::class -> "ReadID.Session.Received"
                VizFinishedEvent::class -> "ReadID.VIZ.Finished"
                VizStartedEvent::class -> "ReadID.VIZ.Started"
                else -> throw IllegalStateException("Unknown subclass of SessionEvent: $clazz")
            }
        }

        /**
         * Retrieves the event type for the given [T].
         */
        public inline fun <reified T : SessionEvent> getTypeFor(): String = getTypeFor(T::class)
    }
}
