/*
 * Declares the one lookup that opens a path as a TransferResult, throwing TransferException on
 * failure.
 */
package transfer;

import app.net.error.TransferException;

public interface SourceResolver {
    TransferResult openSource(String path) throws TransferException;
}
