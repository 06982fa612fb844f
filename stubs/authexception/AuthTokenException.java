// Stand-in for authexception.AuthTokenException, the failure of the sign-in (account) SDK when a
// token cannot be had (obfuscated package "authexception", no file of it in the tree). The tree
// only declares and passes it on.
package authexception;

public class AuthTokenException extends Exception {
}
