package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.spec.NoiseRequestSpecParams;
import protocol.spec.RequestSpecParams;
import response.NoiseResponse;
import response.ResponseContent;
import response.ResponseSpecResult;
import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

/**
 * The accessory command packets: a ring request built by the command layer, encrypted with the
 * session key, reads back as the same command; a device's ring response reads back with its
 * remaining time; a frame read with the wrong session key is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandPacketTest {

    private static LocalData session(byte fill) {
        LocalData localData = new LocalData();
        byte[] key = new byte[16];
        Arrays.fill(key, fill);
        localData.setSessionKey(key);
        return localData;
    }

    private static NoiseRequestSpecParams ringRequest() {
        NoiseRequestSpecParams noise = new NoiseRequestSpecParams();
        noise.setKeyType(KeyType.SESSION_KEY);
        noise.setNonceTs(1700000000123L);
        noise.setTargetComponentId((byte) 2);
        noise.setCommandType(CommandType.NOISE);
        noise.setDuration(10);
        return noise;
    }

    @Test
    public void ringRequestIsEncryptedAndReadsBack() throws Exception {
        LocalData localData = session((byte) 7);
        byte[] packet = CommandDispatcher.dispatch(ringRequest(), localData);

        RequestSpecParams decoded = MessageCodec.decodeFrame(packet, localData);
        assertEquals(CommandType.NOISE, decoded.getCommandType());
        assertEquals(KeyType.SESSION_KEY, decoded.getKeyType());
        assertEquals(1700000000123L, decoded.getNonceTs());
        assertEquals(2, decoded.getTargetComponentId());
        // the command itself travels encrypted: its plain code byte is not after the header
        assertNotEquals(CommandType.NOISE.getCode(), packet[14]);
    }

    @Test
    public void deviceRingResponseReadsBackWithItsRemainingTime() throws Exception {
        RequestSpecParams request = new RequestSpecParams();
        request.setKeyType(KeyType.NONE);
        request.setNonceTs(42L);
        request.setTargetComponentId((byte) 1);
        request.setCommandType(CommandType.NOISE);
        NoiseResponse ringing = new NoiseResponse();
        ringing.setResponseCode(ResultCode.SUCCESS);
        ringing.setLeftDuration(7);

        ResponseSpecResult result = ResponseParser.parse(PacketCodec.buildResponsePacket(request, ringing), null);
        assertEquals(ResultCode.SUCCESS, result.getResponseCode());
        assertEquals(CommandType.NOISE, result.getCommandType());
        assertEquals(42L, result.getNonceTs());
        ResponseContent content = result.getResponseMap().get(Region.ALL);
        assertTrue(content instanceof NoiseResponse);
        assertEquals(7, ((NoiseResponse) content).getLeftDuration());
    }

    @Test
    public void sessionResponseNeedsTheSameKey() throws Exception {
        RequestSpecParams request = ringRequest();
        ResponseContent ok = new ResponseContent();
        ok.setResponseCode(ResultCode.SUCCESS);
        byte[] frame = MessageCodec.encodeFrame(request, ok, session((byte) 3));

        ResponseSpecResult result = ResponseParser.parse(frame, session((byte) 3));
        assertEquals(CommandType.NOISE, result.getCommandType());
        assertEquals(ResultCode.SUCCESS, result.getResponseMap().get(Region.ALL).getResponseCode());
        try {
            ResponseParser.parse(frame, session((byte) 4));
            fail("a frame under another session key must not decrypt");
        } catch (GeneralSecurityException expected) {
            // the GCM tag does not match
        }
    }
}
