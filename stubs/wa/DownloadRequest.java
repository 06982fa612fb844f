// Stand-in for wa.DownloadRequest of the sign-in (account) SDK (outside code, obfuscated package with
// no file in the tree): the session object account.service.SessionStore keeps. The tree reads none
// of its members.
package wa;

public class DownloadRequest {
}
