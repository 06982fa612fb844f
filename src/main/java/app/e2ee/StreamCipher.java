/*
 * Returns a DecryptingInputStream over the given stream, using a CTR cipher built from the record
 * in the requested mode. An E2eeException from building the cipher is first dispatched to the
 * EventDispatcher, then rethrown unchanged.
 */
package app.e2ee;

import java.io.InputStream;

import crypto.DecryptingInputStream;
import crypto2.CipherFactory;
import e2ee.EncryptedRecord;
import event.EventDispatcher;

public class StreamCipher extends CryptoProcessor<InputStream> {
    public StreamCipher() {
    }

    @Override
    public InputStream process(InputStream inputStream, EncryptedRecord encryptedRecord, int mode) throws E2eeException, InterruptedException {
        try {
            return new DecryptingInputStream(inputStream, CipherFactory.createCtrCipherForRecord(encryptedRecord, mode));
        } catch (E2eeException e) {
            EventDispatcher.getInstance().dispatch(e);
            throw e;
        }
    }
}
