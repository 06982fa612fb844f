/*
 * Encodes and decodes the framed byte packets of a command protocol, in DataOutputStream's
 * big-endian layout. The builders work from the inside out. A command value is wrapped with its
 * command code. That body follows a header of key type, nonce timestamp and target component id,
 * and the whole value goes through CryptoPrimitives.lengthPrefix after a fixed two-byte prefix
 * (prefixA for requests, prefixB for responses). The parsers read the same layout back through one
 * shared DataInputStream, so the header method must run before the body method.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.xiaomi.accountsdk.request.CipherException;

import protocol.spec.NoiseRequestSpecParams;
import protocol.spec.RequestSpecParams;
import protocol.spec.SeparateNotifyRequestSpecParams;

import response.DeviceInfoResponse;
import response.NoiseResponse;
import response.ResponseContent;
import response.ResponseSpecResult;

import wearable.protocol.BoxState;
import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.Priority;
import wearable.protocol.ProtocolConstants;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;
import wearable.protocol.StatusCodec;
import wearable.protocol.ToggleState;
import wearable.protocol.WearState;

public class PacketCodec {

    static {
        // Adds the Bouncy Castle provider only when no provider named "BC" is installed, so an
        // existing one is kept and never duplicated.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Writes a two-byte battery level, one flag byte from StatusCodec.packFlags, a two-byte zero,
     * then CryptoPrimitives.lengthPrefix of the UTF-8 firmware version. Wear and box state are
     * fixed to NOT_WEARING and NOT_IN_BOX, so only charging varies in the flag byte.
     */
    public static void writeGetDeviceInfoBody(DataOutputStream dataOutputStream, DeviceInfoResponse dataResponse) throws IOException {
        dataOutputStream.writeShort(dataResponse.getBatteryLevel());
        dataOutputStream.writeByte(StatusCodec.packFlags(dataResponse.getCharging(), WearState.NOT_WEARING, BoxState.NOT_IN_BOX));
        dataOutputStream.writeShort(0);
        dataOutputStream.write(
                CryptoPrimitives.lengthPrefix(dataResponse
                        .getFirmwareVersion()
                        .getBytes("UTF-8")));
    }

    /**
     * Prefixes the encoded value with the command code byte and CryptoPrimitives.lengthPrefix of
     * the value. For NOISE and SEPARATE_NOTIFY the params must be the matching subclass, or the
     * cast throws ClassCastException.
     */
    public static byte[] buildRequestBody(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        // Commands other than SEPARATE_NOTIFY and NOISE carry an empty value, so only the command
        // code and a zero length are written.
        byte[] valueB = new byte[0];
        switch (requestSpecParams.getCommandType()){
            case NOISE:
                NoiseRequestSpecParams noiseParams = (NoiseRequestSpecParams) requestSpecParams;
                ByteArrayOutputStream noiseBo = new ByteArrayOutputStream();
                DataOutputStream noiseDo = new DataOutputStream(noiseBo);
                // The NOISE value is 5 bytes: a 4-byte duration, then one volume level code byte,
                // the order parseNoiseSpec reads back.
                noiseDo.writeInt(noiseParams.getDuration());
                noiseDo.writeByte(noiseParams.getVolumeLevel().getCode());
                valueB = noiseBo.toByteArray();
                break;
            case SEPARATE_NOTIFY:
                valueB = encodeSeparateNotifyBody((SeparateNotifyRequestSpecParams)requestSpecParams);
                break;
        }
        ByteArrayOutputStream bodyBo = new ByteArrayOutputStream();
        DataOutputStream bodyDo = new DataOutputStream(bodyBo);

        //写入command type
        bodyDo.writeByte(requestSpecParams.getCommandType().getCode());
        //写入bBLen
        bodyDo.write(CryptoPrimitives.lengthPrefix(valueB));
        return bodyBo.toByteArray();
    }

    /**
     * Writes a 10-byte header (1 key type byte, 8 nonce bytes, 1 target component byte) followed
     * by the body, and passes it to CryptoPrimitives.lengthPrefix after prefixA.
     * parseRequestHeader expects 2 prefix bytes, then an unsigned short equal to the total length
     * minus 4, then those 10 bytes, so the body starts at offset 14.
     */
    public static byte[] buildRequestPacket(RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        //构建value body数据bA
        byte[] bA = buildRequestBody(requestSpecParams);

        ByteArrayOutputStream packetValueBo = new ByteArrayOutputStream();
        DataOutputStream packetValueDo = new DataOutputStream(packetValueBo);

        //写入key type
        packetValueDo.writeByte(requestSpecParams.getKeyType().getCode());
        //写入nonceTs
        packetValueDo.writeLong(requestSpecParams.getNonceTs());
        //写入targetComponentID
        packetValueDo.writeByte(requestSpecParams.getTargetComponentId());

        //写入body
        packetValueDo.write(bA);

        //构建完整修饰包packet数据
        ByteArrayOutputStream packetBo = new ByteArrayOutputStream();
        DataOutputStream packetDo = new DataOutputStream(packetBo);

        //写入prefix
        packetDo.write(ProtocolConstants.prefixA);
        //写入整体packetValue长度
        packetDo.write(
                CryptoPrimitives.lengthPrefix(
                        packetValueBo
                                .toByteArray()));

        return packetBo.toByteArray();
    }

    /**
     * Nests three layers. The value is the result code byte plus command data. The component is
     * the Region.ALL code plus lengthPrefix of the value. The body is the command code plus
     * lengthPrefix of the component. Commands other than NOISE and GET_DEVICE_INFO get a one-byte
     * value holding only the result code; NOISE adds a 4-byte remaining duration, making 5 bytes.
     */
    public static byte[] buildResponseBody(RequestSpecParams requestSpecParams, ResponseContent responseContent) throws IOException, GeneralSecurityException {
        //构建component value数据B
        ByteArrayOutputStream bodyValue = new ByteArrayOutputStream();
        DataOutputStream bodyValueDo = new DataOutputStream(bodyValue);
        //写入result code
        bodyValueDo.writeByte(responseContent.getResponseCode().getCode());

        switch (requestSpecParams.getCommandType()){
            case NOISE:
                NoiseResponse response = (NoiseResponse) responseContent;
                //写入剩余响铃时间
                bodyValueDo.writeInt(response.getLeftDuration());
                break;
            case GET_DEVICE_INFO:
                writeGetDeviceInfoBody(bodyValueDo, (DeviceInfoResponse)responseContent);
                break;
        }

        //构建component B数据
        ByteArrayOutputStream bB = new ByteArrayOutputStream();
        DataOutputStream bBDo = new DataOutputStream(bB);
        //写入region ID
        bBDo.writeByte(Region.ALL.getCode());
        //写入bNLen
        bBDo.write(CryptoPrimitives.lengthPrefix(bodyValue.toByteArray()));

        //构建body数据bA
        ByteArrayOutputStream bA = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(bA);
        //写入component type
        dataOutputStream.writeByte(requestSpecParams.getCommandType().getCode());
        //写入bBLen
        dataOutputStream.write(CryptoPrimitives.lengthPrefix(bB.toByteArray()));

        return bA.toByteArray();
    }

    /**
     * Same framing as buildRequestPacket, but with prefixB and an extra result code byte, giving
     * an 11-byte header and a body offset of 15. The header code is always SUCCESS; the per-region
     * code comes from responseContent.
     */
    public static byte[] buildResponsePacket(RequestSpecParams specParams, ResponseContent responseContent) throws IOException, GeneralSecurityException {

        //构建body数据baEncry
        byte[] baEncry = buildResponseBody(specParams, responseContent);

        //构建完整packetValue数据
        ByteArrayOutputStream packetValueBo = new ByteArrayOutputStream();
        DataOutputStream packetValueDo = new DataOutputStream(packetValueBo);
        //写入key type
        packetValueDo.writeByte(specParams.getKeyType().getCode());
        //写入nonceTs
        packetValueDo.writeLong(specParams.getNonceTs());
        //写入targetComponentID
        packetValueDo.writeByte(specParams.getTargetComponentId());

        //写入result code
        packetValueDo.writeByte(ResultCode.SUCCESS.getCode());

        //写入body
        packetValueDo.write(baEncry);

        //构建完整修饰包packet数据
        ByteArrayOutputStream packetBo = new ByteArrayOutputStream();
        DataOutputStream packetDo = new DataOutputStream(packetBo);

        //写入packet固定前缀
        packetDo.write(ProtocolConstants.prefixB);
        //写入整体packetValue长度
        packetDo.write(
                CryptoPrimitives.lengthPrefix(
                        packetValueBo
                                .toByteArray()));

        return packetBo.toByteArray();
    }

    /**
     * The SEPARATE_NOTIFY value is one byte, the toggle status code, which parseSeparateNotifySpec
     * reads back.
     */
    public static byte[] encodeSeparateNotifyBody(SeparateNotifyRequestSpecParams requestSpecParams) throws IOException {
        ByteArrayOutputStream bodyBa = new ByteArrayOutputStream();
        DataOutputStream bodyDo = new DataOutputStream(bodyBa);
        //写入开关状态
        bodyDo.writeByte(requestSpecParams.getSeparateNotifyStatus().getCode());
        return bodyBa.toByteArray();
    }

    //============================解析相关==============================

    public static RequestSpecParams parseRequest(byte[] bytes) throws GeneralSecurityException, IOException, CipherException {
        // Both steps read the same stream, so the header step leaves it positioned at the first
        // body byte.
        RequestSpecParams requestSpecParams = new RequestSpecParams();

        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));

        parseRequestHeader(bytes, dataInputStream, requestSpecParams);

        return parseRequestBody(bytes, dataInputStream, requestSpecParams);
    }

    /**
     * Reads the 14-byte header into the params. CryptoPrimitives.checkArgument rejects a packet
     * whose first two bytes differ from prefixA, or whose length field is not the array length
     * minus 4; for a 30-byte packet the field must read 26.
     */
    public static void parseRequestHeader(byte[] bytes, DataInputStream dataInputStream, RequestSpecParams requestSpecParams) throws IOException {
        byte[] prefix = new byte[2];
        dataInputStream.read(prefix);
        CryptoPrimitives.checkArgument(Arrays.equals(ProtocolConstants.prefixA, prefix), "requestSpec 固定前缀不正确");
        int packetLen = dataInputStream.readUnsignedShort();
        CryptoPrimitives.checkArgument(packetLen == bytes.length - 4, "requestSpec 整体value长度不正确");
        byte keyTypeCode = dataInputStream.readByte();
        requestSpecParams.setKeyType(KeyType.fromCode(keyTypeCode));
        long nonceTs = dataInputStream.readLong();
        requestSpecParams.setNonceTs(nonceTs);
        requestSpecParams.setTargetComponentId(dataInputStream.readByte());
    }

    /**
     * Takes every byte after the 14 header bytes as the body, and accepts only KeyType.NONE; any
     * other key type throws IllegalArgumentException. A zero bBLen returns the base params with
     * only the command type added. Commands other than NOISE and SEPARATE_NOTIFY return the base
     * params, with their bB bytes ignored.
     */
    public static RequestSpecParams parseRequestBody(byte[] bytes, DataInputStream dataInputStream, RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        //读取真正body数据(是否加密的数据)
        byte[] realBody = new byte[bytes.length - 14];
        dataInputStream.read(realBody);

        switch (requestSpecParams.getKeyType()){
            case NONE:
                DataInputStream bodyDin = new DataInputStream(new ByteArrayInputStream(realBody));
                CommandType commandType = CommandType.fromCode(bodyDin.readByte());
                requestSpecParams.setCommandType(commandType);
                int bBLen = bodyDin.readUnsignedShort();
                if(bBLen == 0) break;
                // bBLen must fit in what is left. For a 6-byte body, 3 bytes remain after the code
                // and length, so bBLen may be at most 3.
                CryptoPrimitives.checkArgument(bBLen > 0 && bBLen <= bodyDin.available(), "requestSpec bBLen 长度不正确");
                byte[] bB = new byte[bBLen];
                bodyDin.read(bB);

                DataInputStream bBDin = new DataInputStream(new ByteArrayInputStream(bB));
                switch (commandType){
                    case NOISE:
                        requestSpecParams = parseNoiseSpec(bBDin, requestSpecParams);
                        break;
                    case SEPARATE_NOTIFY:
                        requestSpecParams = parseSeparateNotifySpec(bBDin, requestSpecParams);
                        break;
                }

                break;
            default:throw new IllegalArgumentException("requestSpecParams 不支持 keyType:" + requestSpecParams.getKeyType());

        }
        return requestSpecParams;
    }

    /**
     * When the header result code is not SUCCESS, returns without reading the body, so the command
     * type and response map are never set.
     */
    public static ResponseSpecResult parseResponse(byte[] bytes) throws CipherException, IOException, GeneralSecurityException {

        ResponseSpecResult responseSpecParams = new ResponseSpecResult();
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
        parseResponseHeader(bytes, dataInputStream, responseSpecParams);

        if (responseSpecParams.getResponseCode() != ResultCode.SUCCESS) return responseSpecParams;

        parseResponseBody(bytes, dataInputStream, responseSpecParams);
        return responseSpecParams;
    }

    /**
     * Mirrors parseRequestHeader with prefixB, plus the header result code, consuming 15 bytes.
     */
    public static void parseResponseHeader(byte[] bytes, DataInputStream dataInputStream, ResponseSpecResult responseSpecParams) throws IOException {
        byte[] prefix = new byte[2];
        dataInputStream.read(prefix);
        CryptoPrimitives.checkArgument(Arrays.equals(ProtocolConstants.prefixB, prefix), "responseSpec 固定前缀不正确");
        int packetLen = dataInputStream.readUnsignedShort();
        CryptoPrimitives.checkArgument(packetLen == bytes.length - 4, "responseSpec 整体value长度不正确");
        responseSpecParams.setKeyType(KeyType.fromCode(dataInputStream.readByte()));
        long nonceTs = dataInputStream.readLong();
        responseSpecParams.setNonceTs(nonceTs);
        responseSpecParams.setTargetComponentId(dataInputStream.readByte());
        responseSpecParams.setResponseCode(ResultCode.fromCode(dataInputStream.readByte()));
    }

    /**
     * Reads the command code and component length, then one region component: a region byte, a
     * positive length that fits, and that many bytes. Only the component's leading result code is
     * decoded, so the map gets exactly one entry; later command data and components are left
     * unread.
     */
    public static ResponseSpecResult parseResponseBody(byte[] bytes, DataInputStream dataInputStream, ResponseSpecResult responseSpecParams) throws IOException, GeneralSecurityException {
        //读取剩余的body真实数据(是否加密的数据)
        byte[] realBody = new byte[bytes.length - 15];
        dataInputStream.read(realBody);

        //当前不做解密操作
        DataInputStream bodyDin = new DataInputStream(new ByteArrayInputStream(realBody));

        //读取body
        responseSpecParams.setCommandType(CommandType.fromCode(bodyDin.readByte()));
        int bBatteryLen = bodyDin.readUnsignedShort();
        // A zero length passes this check, but the region read below then finds no bytes and
        // throws EOFException.
        CryptoPrimitives.checkArgument(bBatteryLen >= 0 && bBatteryLen <= bodyDin.available(), "responseSpec bBLen 长度不正确");
        byte[] bB = new byte[bBatteryLen];
        bodyDin.read(bB);

        DataInputStream bBDin = new DataInputStream(new ByteArrayInputStream(bB));
        Map<Region, ResponseContent> responseContentMap = new HashMap<>();
        responseSpecParams.setResponseMap(responseContentMap);


        Region region = Region.fromCode(bBDin.readByte());
        int componentNlen = bBDin.readUnsignedShort();
        CryptoPrimitives.checkArgument(componentNlen > 0, "componentNLength 必须大于0");
        CryptoPrimitives.checkArgument(componentNlen <= bBDin.available(), "componentNLength 长度不正确");
        byte[] componentN = new byte[componentNlen];
        bBDin.read(componentN);

        DataInputStream componentDin = new DataInputStream(new ByteArrayInputStream(componentN));
        ResultCode responseCode = ResultCode.fromCode(componentDin.readByte());
        ResponseContent responseContent = new ResponseContent();
        responseContent.setResponseCode(responseCode);

        responseContentMap.put(region, responseContent);

        if (responseCode == ResultCode.SUCCESS) {
            //具体response data数据暂不解析
            componentDin.available();
        }

        return responseSpecParams;
    }

    /**
     * Copies the four header fields into a new subclass instance, since the base object cannot
     * become the subclass, then reads the one-byte toggle status.
     */
    public static RequestSpecParams parseSeparateNotifySpec(DataInputStream bbin, RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        SeparateNotifyRequestSpecParams separateNotifyRequestSpecParams = new SeparateNotifyRequestSpecParams();
        separateNotifyRequestSpecParams.setCommandType(requestSpecParams.getCommandType());
        separateNotifyRequestSpecParams.setKeyType(requestSpecParams.getKeyType());
        separateNotifyRequestSpecParams.setNonceTs(requestSpecParams.getNonceTs());
        separateNotifyRequestSpecParams.setTargetComponentId(requestSpecParams.getTargetComponentId());

        byte statusCode = bbin.readByte();
        ToggleState toggleState = ToggleState.fromCode(statusCode);

        separateNotifyRequestSpecParams.setSeparateNotifyStatus(toggleState);

        return separateNotifyRequestSpecParams;
    }

    /**
     * Copies the header fields the same way, then reads a 4-byte duration and one byte that
     * Priority.fromCode turns into the volume level, matching the NOISE value buildRequestBody
     * writes.
     */
    public static RequestSpecParams parseNoiseSpec(DataInputStream bbin, RequestSpecParams requestSpecParams) throws IOException, GeneralSecurityException {
        NoiseRequestSpecParams noiseRequestSpecParams = new NoiseRequestSpecParams();
        noiseRequestSpecParams.setCommandType(requestSpecParams.getCommandType());
        noiseRequestSpecParams.setKeyType(requestSpecParams.getKeyType());
        noiseRequestSpecParams.setNonceTs(requestSpecParams.getNonceTs());
        noiseRequestSpecParams.setTargetComponentId(requestSpecParams.getTargetComponentId());

        int duration = bbin.readInt();
        noiseRequestSpecParams.setDuration(duration);
        byte priorityByte = bbin.readByte();
        Priority priority = Priority.fromCode(priorityByte);
        noiseRequestSpecParams.setVolumeLevel(priority);

        return noiseRequestSpecParams;
    }

}
