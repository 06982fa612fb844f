/*
 * Input stream whose current byte offset can be read and set directly.
 */
package app.util3;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableInputStream extends InputStream {
	public abstract long getPosition();
	public abstract void seek(long pos) throws IOException;
}
