// Stand-in for the sign-in (account) SDK's default service implementation (outside code) that the
// passport start registers. The SDK is not here; it carries nothing.
package com.xiaomi.accountsdk.service;

public class DefaultAccountService {
}
