package http.body;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * The body of a request to the document server: the headers it needs and its content.
 */
public interface RequestBody {
    Map<String, String> getHeaders();

    /**
     * Writing may fail with IOException after part of the body is already in the stream.
     */
    void writeTo(OutputStream outputStream) throws IOException;
}
