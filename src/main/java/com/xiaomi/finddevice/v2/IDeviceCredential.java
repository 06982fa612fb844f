/*
 * Declares what a device credential offers: signing data, reporting host, FId and owning user id,
 * and recording and querying a sign error.
 */
package com.xiaomi.finddevice.v2;

import finddevice.ServiceClient;

public interface IDeviceCredential {
    byte[] sign(byte[] data) throws ServiceClient.ServiceException;

    String getHost() throws ServiceClient.ServiceException;

    String getFId() throws ServiceClient.ServiceException;

    String getOwnUserId() throws ServiceClient.ServiceException;

    void onSignError();

    boolean hasSignError();
}
