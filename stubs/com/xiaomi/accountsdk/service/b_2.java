// Stand-in for com.xiaomi.accountsdk.service.b_2 (a short, obfuscated name) of the sign-in (account)
// SDK (outside code): the SDK's default service implementation that the passport start registers.
// The SDK is not here; it carries nothing.
package com.xiaomi.accountsdk.service;

public class b_2 {
}
