/*
 * Converts WebSocket messages between MessagePack bytes and request, response and error objects
 * through one shared Jackson mapper backed by the MessagePack factory. Decoding a request or
 * response first reads the raw map to find its command name, then hands the mapper and the same
 * bytes to that Command, so each message is parsed twice. getNextState and isError each read a
 * single key from the raw map without building objects. getNextState reports problems as
 * PROCESS_FAILED, while getCommand throws.
 */
package de.valvidex.ai.websocket.messagepack;

import static java.lang.String.format;
import static java.util.Objects.requireNonNull;
import static org.msgpack.value.ValueType.MAP;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.ErrorResponse;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.io.IOException;
import java.util.Set;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.msgpack.value.ImmutableStringValue;
import org.msgpack.value.ImmutableValue;
import org.msgpack.value.MapValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueType;
import org.msgpack.value.impl.ImmutableStringValueImpl;

/**
 * This class contains helper methods for MessagePack en/decoding.
 */
public class MessagePackHelper {

  private static final String UNEXPECTED_TYPE = "%s expected.";
  private static final Logger LOG = Logger.getLogger(MessagePackHelper.class.getSimpleName());

  /**
   * MessagePack values compare by content, so these constants match any string key in a decoded
   * map that has the same text.
   */
  private static final ImmutableStringValue MSGP_FIELDNAME_COMMAND = new ImmutableStringValueImpl("command");
  private static final ImmutableStringValue MSGP_FIELDNAME_ERROR = new ImmutableStringValueImpl("error");
  private static final ImmutableStringValue MSGP_FIELDNAME_NEXT_STATE = new ImmutableStringValueImpl("next_state");

  /**
   * Configured once here and shared by every pack and unpack call. Unknown properties are ignored
   * for all types, in addition to the ignoreUnknown annotations on the message classes.
   */
  private static final ObjectMapper objectMapper =
      new ObjectMapper(new MessagePackFactory())
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  @SneakyThrows
  private static Command getCommand(byte[] bytes) {
    requireNonNull(bytes);
    Command result;

    try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes)) {
      // getNextFormat only peeks at the next byte, so a top-level value that is not a map is
      // rejected before anything is consumed. Checked exceptions from the unpacker escape
      // unchecked through SneakyThrows.
      ValueType valueType = unpacker.getNextFormat().getValueType();
      if (valueType != MAP) {
        throw new IllegalArgumentException(format(UNEXPECTED_TYPE, MAP));
      }
      // Only the first top-level value is read; any bytes after it are ignored.
      ImmutableValue v = unpacker.unpackValue();
      if (!v.isMapValue()) {
        throw new IllegalArgumentException(format(UNEXPECTED_TYPE, MAP));
      }
      MapValue map = v.asMapValue();
      Set<Value> keys = map.keySet();
      // Check for required fields
      if (!keys.contains(MSGP_FIELDNAME_COMMAND)) {
        throw new IllegalArgumentException(format("Required field '%s' is missing.", "command"));
      }
      // A command value that is not a string makes asStringValue throw its own type-cast
      // exception, not the IllegalArgumentException below.
      String commandName = ((Value) map.map().get(MSGP_FIELDNAME_COMMAND)).asStringValue().asString();
      try {
        // The lookup is by exact name. An unknown name is rethrown as an IllegalArgumentException
        // whose message includes that name.
        result = Command.valueOf(commandName);
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException(format("ProductAction <%s> is not supported.", commandName));
      }
    }
    return result;
  }

  /**
   * Extracts the State from a MessagePack ByteArray.
   */
  @SneakyThrows
  public static SessionState getNextState(byte[] bytes) {
    requireNonNull(bytes);
    SessionState result;

    // Uses the same parsing as getCommand, but structural problems are logged and mapped to
    // PROCESS_FAILED instead of thrown. A null array and a non-string next_state value still
    // throw.
    try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes)) {
      ValueType valueType = unpacker.getNextFormat().getValueType();
      if (valueType != MAP) {
        LOG.warning(format(UNEXPECTED_TYPE, MAP));
        return SessionState.PROCESS_FAILED;
      }
      ImmutableValue v = unpacker.unpackValue();
      if (!v.isMapValue()) {
        LOG.warning(format(UNEXPECTED_TYPE, MAP));
        return SessionState.PROCESS_FAILED;
      }
      MapValue map = v.asMapValue();
      Set<Value> keys = map.keySet();
      // Check for required fields
      if (!keys.contains(MSGP_FIELDNAME_NEXT_STATE)) {
        LOG.warning(format("Required field '%s' is missing.", "next_state"));
        return SessionState.PROCESS_FAILED;
      }
      String stateName = ((Value) map.map().get(MSGP_FIELDNAME_NEXT_STATE)).asStringValue().asString();
      try {
        // For example, a map whose next_state names no SessionState logs a warning and returns
        // PROCESS_FAILED.
        result = SessionState.valueOf(stateName);
      } catch (IllegalArgumentException e) {
        LOG.warning(format("SessionState <%s> is not supported.", stateName));
        return SessionState.PROCESS_FAILED;
      }
    }
    return result;
  }

  /**
   * Checks whether a MessagePack contains an error.
   */
  @SneakyThrows
  public static boolean isError(byte[] bytes) {
    requireNonNull(bytes);
    boolean result;
    try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes)) {
      ValueType valueType = unpacker.getNextFormat().getValueType();
      if (valueType != MAP) {
        // Unlike a map missing the error key, a non-map input throws here rather than returning
        // false.
        throw new IllegalArgumentException(format(UNEXPECTED_TYPE, MAP));
      }
      ImmutableValue v = unpacker.unpackValue();
      if (!v.isMapValue()) {
        return false;
      }
      MapValue map = v.asMapValue();
      Set<Value> keys = map.keySet();
      // Only the presence of the key counts: an error entry with any value, even nil, makes this
      // true, and its content is not inspected.
      result = keys.contains(MSGP_FIELDNAME_ERROR);
    }
    return result;
  }

  @SneakyThrows
  public static byte[] packError(ErrorResponse errorResponse) {
    return objectMapper.writeValueAsBytes(errorResponse);
  }

  @SneakyThrows
  public static byte[] packRequest(WebSocketRequest webSocketRequest) {
    // Jackson writes the object using its runtime class, so subclass fields and the data payload
    // are included.
    return objectMapper.writeValueAsBytes(webSocketRequest);
  }

  @SneakyThrows
  public static byte[] packResponse(WebSocketResponse webSocketResponse) {
    return objectMapper.writeValueAsBytes(webSocketResponse);
  }

  public static ErrorResponse unpackError(byte[] bytes) throws IOException {
    // Decodes straight into ErrorResponse without looking at the error key or the command. isError
    // is the separate test for whether this decoding applies.
    return objectMapper.readValue(bytes, ErrorResponse.class);
  }

  public static WebSocketRequest unpackRequest(byte[] bytes) throws IOException {
    // getCommand validates the map and selects the Command, which then decodes the same bytes with
    // the shared mapper. A missing or unknown command therefore fails with an
    // IllegalArgumentException before Jackson sees the bytes.
    return getCommand(bytes).unpackRequest(objectMapper, bytes);
  }

  public static WebSocketResponse unpackResponse(byte[] bytes) throws IOException {
    return getCommand(bytes).unpackResponse(objectMapper, bytes);
  }
}
