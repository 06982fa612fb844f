/*
 * Runs a single locate command, waits for it to finish and returns the location fix as a
 * TrackReport. locate blocks a worker thread on a latch that the command's result listener
 * releases. Meanwhile LocationCallback, handed out through getLocationListener, maps each received
 * fix to a map-provider code, builds a reply JSON and stores it as a TrackReport for locate to
 * return. The normal execute entry point is closed off, so the command runs only through locate
 * and only once per instance.
 */
package com.xiaomi.finddevice.v2.track;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationListener;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.command.command.CommandBase2;
import com.xiaomi.finddevice.v2.command.command.CommandOptions;
import com.xiaomi.finddevice.v2.command.command.CommandReplyBuilder;
import com.xiaomi.finddevice.v2.command.command.CommandRequest;
import com.xiaomi.finddevice.v2.command.command.LocateCommand;

import app.bluetooth.FindDeviceEnums;

import crypto2.ThreadGuard;

import app.proxy.Logger;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Locator extends LocateCommand {
    /**
     * Set by the first locate call; a second call on the same instance throws
     * IllegalStateException.
     */
    private final AtomicBoolean mUsed = new AtomicBoolean();
    private LocationRecord mBaseStationRecord;
    private LocationRecord mLocationFacilityRecord;
    
    /**
     * Written by LocationCallback and read by locate after the latch opens; stays null if no fix
     * arrived or building the report failed.
     */
    private TrackReport mlocationRecordReceipt;
    private LocationResult mLatestLocationResult;
    
    public Locator(Context ctx, FindDeviceSecretKey skey, String userId, long lostSessionId) {
        // The header carries the secret key, protocol V1, the LOCATE sequence name, the
        // lost-session ID, the current time and the user ID; the request builder sets only the SMS
        // encoding.
        super(ctx, new CommandRequest(new CommandRequest.CommandHeader(skey, CommandBase2.ProtocolVersion.V1,
                CommandOptions.LOCATE.seqName, lostSessionId, System.currentTimeMillis(), userId, false),
                new CommandRequest.CommandRequestBuilder()
                .setSmsEncode("4")));
    }

    private LocationRecord.LocationRecordData buildLocationRecord(LocateCommand.ReplyPayload option)
            throws CommandBase2.CommandException {
        // Only time and the two encoded reply forms are filled, so provider, coordinates and
        // accuracy keep their null or NaN defaults.
        LocationRecord.LocationRecordData record = new LocationRecord.LocationRecordData();
        record.time = commandInfo.timestamp;
        record.encodedJson = getFullJsonReplyMessage(option);
        record.encodedBinary = getFullBinaryReplyMessage(option);
        return record;
    }
    
    @Override
    public CommandBase2.ReplyRoute reply(Object args) throws CommandBase2.ReplyFailedException {
        // Every reply is routed to MEMORY whatever args holds.
        return CommandBase2.ReplyRoute.MEMORY;
    }

    @Override
    public void execute(CommandBase2.ResultListener handler) {
        // Direct execution is refused so the command starts only from locate, which calls
        // super.execute with its own latch listener.
        throw new RuntimeException("Locator::execute should not be called. ");
    }

    public TrackReport[] locate() throws InterruptedException {
        if (!mUsed.compareAndSet(false, true)) {
            throw new IllegalStateException("Can be used only once. ");
        }
        // The wait below has no timeout, so this call must not run on the main thread.
        ThreadGuard.assertNotMainThread("Don't call this method in the main thread. ");
        final CountDownLatch latch = new CountDownLatch(1);
        super.execute(new CommandBase2.ResultListener() {
            @Override
            public void onResult(int resultCode, Bundle extra) {
                latch.countDown();
            }
        });
        // keeps waiting after an interrupt, then rethrows it once the command has finished
        InterruptedException exception = null;
        for ( ; ; ) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                exception = e;
                Logger.warn("Interrupted. ", exception);
                // An interrupt stops the command and the loop waits again, so locate returns only
                // after onResult fires and then throws the saved exception; if several interrupts
                // arrive, only the last one is kept.
                stop();
                continue;
            }
            if (exception != null) {
                throw exception;
            }
            ArrayList<LocationRecord> records = new ArrayList<LocationRecord>();
            ArrayList<TrackReport> receipts = new ArrayList<TrackReport>();
            if (mBaseStationRecord != null) {
                records.add(mBaseStationRecord);
            }
            if (mLocationFacilityRecord != null) {
                records.add(mLocationFacilityRecord);
            }
            if (mlocationRecordReceipt != null) {
                receipts.add(mlocationRecordReceipt);
            }
            
            // Holds at most one report, the one stored by LocationCallback; an empty array means
            // no report was built.
            return receipts.toArray(new TrackReport[0]);
        }
    }

    @Override
    public FindDeviceLocationListener getLocationListener() {
        return new LocationCallback();
    }

    public class LocationCallback extends FindDeviceLocationListener {
        @Override
        public void onReceiveLocation(LocationResult locationResult) {
            Logger.info("Locator: received location");
            Locator.this.mLatestLocationResult = locationResult;
            int mapType;
            if (Locator.this.mLatestLocationResult != null) {
                // Maps the coordinate tag: "baidu" gives BAIDU, "autonavi" or "amap" give
                // AUTONAVI, and anything else, including null, gives ORDINARY.
                if ("baidu".equals(Locator.this.mLatestLocationResult.coordinate)) {
                    mapType = LocateCommand.MapProvider.BAIDU.getCode();
                } else if ("autonavi".equals(Locator.this.mLatestLocationResult.coordinate)
                        || "amap".equals(Locator.this.mLatestLocationResult.coordinate)) {
                    mapType = LocateCommand.MapProvider.AUTONAVI.getCode();
                } else {
                    mapType = LocateCommand.MapProvider.ORDINARY.getCode();
                }
            } else {
                // A null result returns early and leaves any earlier report in place.
                Logger.error("mLatestLocationResult is null");
                return;
            }
            
            try {
                JSONObject locationInfo = buildLocationInfo(locationResult, mapType);
                CommandReplyBuilder builder = new CommandReplyBuilder(getContext());
                JSONObject finalJson = builder.buildLocationReply(FindDeviceEnums.CommandType.LOST.getCode(), "phone",
                        FindDeviceEnums.ComponentType.ALLDEVICES.getCode(), locationInfo);

                // The reply JSON is parsed into TrackReportData and rebuilt once more through
                // toTrackReport; any failure is logged and leaves the stored report unchanged.
                Locator.this.mlocationRecordReceipt = TrackReport.TrackReportData.fromJson(finalJson).toTrackReport();
            } catch (Exception e) {
                Logger.error("should never happen exception", e);
            }
        }
    }
}
