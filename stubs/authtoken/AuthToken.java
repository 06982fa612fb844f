// Stand-in for authtoken.AuthToken, the token type of the sign-in (account) SDK (obfuscated
// package "authtoken", no file of it in the tree). The tree only passes it through
// accountutil.AccountManager2.AccountInfo and ApiAdapter and reads none of its members.
package authtoken;

public class AuthToken {
}
