package transfer;

import exception.TransferException;

public interface SourceResolver {
    TransferResult openSource(String path) throws TransferException;
}
