package com.xiaomi.aivsbluetoothsdk;

public final class R {
    private R(){

    }
}
