package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MiPush pass-through messages: a command goes on to the command service, a notice to its handler. */
@RunWith(RobolectricTestRunner.class)
public class PushParserTest {

    @Test
    public void commandAndNoticePushesBecomeTheirTypes() {
        PushPayload command = PushParser.parse("{\"type\":\"command\",\"msgId\":7,\"timestamp\":1000,"
                + "\"commandContent\":\"abc\",\"sign\":\"s1\"}");
        assertTrue(command instanceof PushCommand);
        assertEquals("abc", ((PushCommand) command).commandContent);
        assertEquals("s1", ((PushCommand) command).sign);

        PushPayload notice = PushParser.parse("{\"type\":\"notice\",\"name\":\"device.detail.update\","
                + "\"item\":\"noiseStatus\",\"targetFid\":\"f1\",\"noiseStatus\":\"ringing\","
                + "\"noiseEndTime\":99,\"componentIdList\":[1,12]}");
        assertTrue(notice instanceof PushNotice);
        PushNotice n = (PushNotice) notice;
        assertEquals("device.detail.update", n.name);
        assertEquals("noiseStatus", n.item);
        assertEquals("f1", n.targetFid);
        assertEquals("ringing", n.noiseStatus);
        assertEquals(99L, n.noiseEndTime);
        assertEquals(Arrays.asList("1", "12"), n.componentIdList);
    }

    @Test
    public void unknownTypesAndBrokenFieldsGiveNoPush() {
        assertNull(PushParser.parse("{\"type\":\"other\"}"));
        assertNull(PushParser.parse("not json"));
        assertNull(PushParser.parse("{\"type\":\"command\",\"version\":\"x\"}"));
        assertNull(PushParser.parse("{\"type\":\"notice\",\"componentIdList\":[\"a\"]}"));
    }
}
