package de.valvidex.core.domain.network;

import io.ReaderSettings;

import http.HttpResponse;
import http.WebSocket;
import http.WebSocketListener;

public class IDnowWebSocketListener extends WebSocketListener {

  private final IDnowWebSocketClient mClient;

  private final String TAG = "WEBSOCKET";

  public IDnowWebSocketListener(IDnowWebSocketClient client) {
    this.mClient = client;
  }

  /**
   * Hands the close code to the client so a normal close ends the session.
   */
  @Override
  public void onClosed(WebSocket webSocket, int code, String reason) {
    super.onClosed(webSocket, code, reason);
    mClient.onSocketDisconnected(code);
  }

  @Override
  public void onClosing(WebSocket webSocket, int code, String reason) {
    // Answers a server close with a normal close code, which then ends the session in onClosed.
    webSocket.close(1000, null);
  }

  @Override
  public void onFailure(WebSocket webSocket, Throwable throwable,
      HttpResponse httpResponse) {
    // Closes the failed handshake response so its body is released.
    if (null != httpResponse) {
      httpResponse.close();
    }
    mClient.websocketFailed(throwable.getMessage());
  }

  @Override
  public void onMessage(WebSocket webSocket, String text) {
  }

  @Override
  public void onOpen(WebSocket webSocket, HttpResponse httpResponse) {
    mClient.onConnectionOpen();
  }

  @Override
  public void onMessage(WebSocket webSocket, ReaderSettings message) {
    byte[] bytes = message.toByteArray();
    if (message.size() != 0 && bytes != null) {
      mClient.receive(bytes);
    }
  }
}
