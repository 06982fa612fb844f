// Stand-in for decrypt.DecryptionKey of the maker's cloud file-transfer SDK (outside this tree):
// the key material an app id gets for decrypting its stored files. It carries nothing here.
package decrypt;

public class DecryptionKey {
}
