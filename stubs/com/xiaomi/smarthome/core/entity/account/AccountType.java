// Stand-in for the account-type entity of the smart-home (IoT) SDK (outside code).
package com.xiaomi.smarthome.core.entity.account;

public enum AccountType {
    NONE,
    MI_ACCOUNT
}
