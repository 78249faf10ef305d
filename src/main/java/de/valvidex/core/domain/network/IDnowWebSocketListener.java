/*
 * Passes OkHttp socket events to IDnowWebSocketClient: open, non-empty binary frames, close and
 * failure are forwarded, and text frames are ignored.
 */
package de.valvidex.core.domain.network;

import okio.ByteString;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class IDnowWebSocketListener extends WebSocketListener {

  private final IDnowWebSocketClient mClient;

  private final String TAG = "WEBSOCKET";

  public IDnowWebSocketListener(IDnowWebSocketClient client) {
    this.mClient = client;
  }

  @Override
  public void onClosed(WebSocket webSocket, int code, String reason) {
    super.onClosed(webSocket, code, reason);
    mClient.onSocketDisconnected(code);
  }

  @Override
  public void onClosing(WebSocket webSocket, int code, String reason) {
    // Answers the peer's close frame with normal closure 1000, whatever code the peer sent.
    webSocket.close(1000, null);
  }

  @Override
  public void onFailure(WebSocket webSocket, Throwable throwable,
      Response httpResponse) {
    if (null != httpResponse) {
      // Closes the HTTP response, when OkHttp supplies one, before the client's reconnect logic
      // runs.
      httpResponse.close();
    }
    mClient.websocketFailed(throwable.getMessage());
  }

  @Override
  public void onMessage(WebSocket webSocket, String text) {
  }

  @Override
  public void onOpen(WebSocket webSocket, Response httpResponse) {
    mClient.onConnectionOpen();
  }

  @Override
  public void onMessage(WebSocket webSocket, ByteString message) {
    byte[] bytes = message.toByteArray();
    // Empty binary frames are dropped, so listeners get only payloads.
    if (message.size() != 0 && bytes != null) {
      mClient.receive(bytes);
    }
  }
}
