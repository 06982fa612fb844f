/*
 * Translates transfer-layer outcomes into this package's Result enum, either from an enum value or
 * from its constant name.
 */
package app.upload;

import transfer.TransferResult;

public class ResultMapper {

  public static Result map(TransferResult.Value v) {
    // A null value throws NullPointerException at the switch; any value not listed here maps to
    // Error.
    switch (v) {
      case OK:
        return Result.OK;
      case Error:
        return Result.Error;
      case Cancel:
        return Result.Cancel;
      case NetTimeout:
        return Result.NetTimeout;
      case NeedRequest:
        return Result.NeedRequest;
      case DataCorrupted:
        return Result.DataCorrupted;
      case SpaceOver:
        return Result.SpaceOver;
      case ServerDenyReadOnly:
        return Result.ServerDenyReadOnly;
      default:
        return Result.Error;
    }
  }

  /**
   * Maps a transfer outcome given by its TransferResult.Value name.
   */
  public static Result fromResult(String value) {
    // valueOf throws IllegalArgumentException for a name that matches no constant, and
    // NullPointerException for null.
    return map(TransferResult.Value.valueOf(value));
  }

  public enum Result {
    OK,
    Error,
    Cancel,
    NetTimeout,
    NeedRequest,
    DataCorrupted,
    SpaceOver,
    ServerDenyReadOnly,
    Unsupported;

    public static Result[] all() {
      // Returns a fresh array in declaration order on each call, including Unsupported, which map
      // never produces.
      return new Result[]{
          OK,
          Error,
          Cancel,
          NetTimeout,
          NeedRequest,
          DataCorrupted,
          SpaceOver,
          ServerDenyReadOnly,
          Unsupported
      };
    }
  }
}
