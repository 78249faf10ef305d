/*
 * Represents a MIME part whose Content-Length is zero, keeping only its headers.
 */
package app.multipart

internal class EmptyPart(headers: Map<String, List<String>>) : MimePart(headers) {

}
