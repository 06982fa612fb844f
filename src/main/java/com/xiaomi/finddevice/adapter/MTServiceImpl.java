/*
 * Picks one hardware service backend when constructed, using the board's first API level or a
 * device-name list. getFid, eccSign and reload are forwarded unchanged to that backend, exceptions
 * included.
 */
package com.xiaomi.finddevice.adapter;

import android.os.Build;
import android.os.SystemProperties;

import com.xiaomi.finddevice.common.MTService;

import java.util.HashSet;
import java.util.Set;

public final class MTServiceImpl extends MTService {
    /**
     * Fixed for the object's lifetime, so the property is read only once per instance.
     */
    private final MTService mMTService;
    /**
     * Device names that select the Above34 backend whatever the board property says.
     */
    private static final Set<String> sFirstApiLevel34Models = new HashSet<String>();

    static {
        sFirstApiLevel34Models.add("shennong");
        sFirstApiLevel34Models.add("houji");
    }

    public MTServiceImpl() {
        // A missing property reads as 0. Board level 33 on device "Houji" still picks Above34,
        // because the name is lowercased to "houji" and matches.
        if (SystemProperties.getInt("ro.board.first_api_level", 0) >= 34 || sFirstApiLevel34Models.contains(Build.DEVICE.toLowerCase())) {
            mMTService = new MTServiceImplAbove34();
        } else {
            mMTService = new MTServiceImplBelow34();
        }
    }

    @Override
    public String getFid() throws MTService.MTServiceNotAvailableException {
        return mMTService.getFid();
    }

    @Override
    public String eccSign(int index, String challenge) throws MTService.MTServiceNotAvailableException {
        return mMTService.eccSign(index, challenge);
    }

    @Override
    public int reload(String path, String data) throws MTService.MTServiceNotAvailableException {
        return mMTService.reload(path, data);
    }
}
