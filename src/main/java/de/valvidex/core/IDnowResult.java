/*
 * Immutable pair of a result type and a status code, handed to the listener. The status code is
 * either an SDK error code such as "E100" or a named code such as
 * "USER_CANCELLATION_TRY_ALTERNATIVE_METHOD", which finishIdent and handleAbort match by string
 * equality.
 */
package de.valvidex.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public class IDnowResult {

  @Keep
  public enum ResultType {
    FINISHED,
    ERROR,
    CANCELLED
  }

  public final ResultType type;
  public final String statusCode;

  public IDnowResult(ResultType type, String statusCode) {
    super();
    this.type = type;
    this.statusCode = statusCode;
  }

  @Keep
  @NonNull
  public ResultType getResultType() {
    return type;
  }

  @Keep
  @NonNull
  public String getStatusCode() {
    return this.statusCode;
  }

  @Override
  public final String toString() {
    return "IDnowResult{" + "ResultType=" + type + ", StatusCode=" + statusCode + "}";
  }
}
