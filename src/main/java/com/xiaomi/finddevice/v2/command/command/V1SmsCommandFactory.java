/*
 * Turns the text of an SMS command into a verified command object. build takes the body between
 * the first "mf" header and the next "#" footer and decodes it with ContentCodec. It reads a
 * leading version short to pick CommandV1Parser or CommandV2Parser, and that parser reads the body
 * with a decryptor bound to the given secret key. build then resolves the uid, checks the
 * sequence, and calls verifySignature before it builds the request. verifySignature tries the id
 * of each SIM slot in turn and accepts the command as soon as the content signed with one slot's
 * id matches.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import account.auth.FindService;
import app.bluetooth.FindDeviceEnums;
import app.device.common.ErrorHelper;
import app.device.common.SignatureVerifier;
import app.proxy.Logger;
import app.proxy.StreamUtils;
import finddevice.GatewayConfig;
import finddevice.ServiceClient;
import miui.telephony.CloudTelephonyManager;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;
import com.xiaomi.finddevice.v2.IDeviceCredential;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

public class V1SmsCommandFactory extends VerifiedCommand {
  /**
   * The header is found with indexOf, so any text before its first occurrence in the SMS is
   * skipped.
   */
  public static final String HEADER = "mf";
  public static final String FOOTER = "#";
  /**
   * The static block registers only the location code. The same map is passed to
   * lookupCommandType, createCommandFromType and selectVerificationKey.
   */
  public static final Map<Short, CommandOptions> COMMAND_TYPES = new HashMap<Short, CommandOptions>();

  static {
    COMMAND_TYPES.put((short) FindDeviceEnums.CommandType.LOCATION.getCode(), CommandOptions.LOCATE);
  }

  public V1SmsCommandFactory(Context c) {
    super(c);
  }

  @Override
  public CommandBase2 build(Bundle data, String uid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey decryptionKey, FindDevicePublicKey verificationKeyWapper1, FindDevicePublicKey verificationKeyWapper2, GatewayConfig gateways) throws BaseCommand.CommandFormatException, BaseCommand.CommandDecryptException, BaseCommand.CommandRejectedException, BaseCommand.CommandVerifyException {
    // The command text comes from the intent extras; a missing extra gives null, which is rejected
    // as a format error.
    String smsCommand = data.getString("android.intent.extra.finddevice.command", null);
    if (smsCommand == null) {
      throw new BaseCommand.CommandFormatException("Null command content. ");
    }

    int start;
    {
      int pos = smsCommand.indexOf(HEADER);
      if (pos < 0) {
        throw new BaseCommand.CommandFormatException("Header not found: " + smsCommand + ". ");
      }
      // start points just past the header: in "xxmfABC#", pos is 2 and start is 4.
      start = pos + HEADER.length();
    }

    int end;
    {
      // The first '#' after the header is taken as the end. An empty body gives a length of 0 and
      // is rejected below.
      int pos = smsCommand.indexOf(FOOTER, start);
      if (pos < 0) {
        throw new BaseCommand.CommandFormatException("Footer not found: " + smsCommand + ". ");
      }
      end = pos;
    }

    // The footer search begins at start, so end is never below start. For "mfABC#", start is 2,
    // end is 5 and length is 3; "mf#" gives 0.
    int length = Math.max(0, end - start);
    if (length == 0) {
      throw new BaseCommand.CommandFormatException("Null command body: " + smsCommand + ". ");
    }

    String smsCommandSubStr = smsCommand.substring(start, end);
    android.util.Log.e("V1SmsCommandFactory", "build: smsCommand" + smsCommandSubStr);

    // The decoded binary body is read both by the parser and by the signature check. The encode
    // prefix is worked out separately and passed to the request builder through setSmsEncode.
    byte[] contentBodyBin = ContentCodec.decode(smsCommandSubStr);
    String encodePrefix = ContentCodec.detectEncodePrefix(smsCommandSubStr);

    DataInputStream contentBodyStream = new DataInputStream(new ByteArrayInputStream(contentBodyBin));

    CommandContentParser c;
    CommandContentParser.CommandInfo commandInfo;
    try {
      // The first two bytes are a big-endian version: 1 selects the V1 parser, 2, 3 and 5 select
      // the V2 parser, and any other value is rejected. parse receives the stream already past
      // these bytes, while contentBodyBin still holds the whole body.
      short ver = contentBodyStream.readShort();

      if (ver == 1) {
        Log.i("FD-CHECK", "SMSCDV1");
        c = new CommandV1Parser();
      } else if (ver == 2 || ver == 3 || ver == 5) {
        Log.i("FD-CHECK", "SMSCDV2");
        c = new CommandV2Parser();
      } else {
        throw new BaseCommand.CommandFormatException("Bad content: " + smsCommand + ". " + "Serialization version " + ver + " not supported. ");
      }
      commandInfo = c.parse(contentBodyBin, contentBodyStream, decoderFor(decryptionKey));
    } catch (IOException e) {
      throw new BaseCommand.CommandFormatException("Bad content: " + smsCommand + ". ", e);
    } catch (CommandContentParser.CommandParseException e) {
      throw new BaseCommand.CommandFormatException("Bad content: " + smsCommand + ". ", e);
    } finally {
      // The stream is closed whether parsing succeeds or fails. IO and parse failures are both
      // rethrown as format errors that carry the raw SMS text.
      StreamUtils.close(contentBodyStream);
    }

    String smsCommandUid;
    // A content uid of 0 falls back to the local uid; any other value is used in its decimal form,
    // so 12345 becomes "12345".
    if (commandInfo.uid == 0) {
      smsCommandUid = uid;
    } else {
      smsCommandUid = String.valueOf(commandInfo.uid);
    }

    Logger.debug(String.format("server uid %s, local uid %s, cmd uid %s", commandInfo.uid, uid, smsCommandUid));

    CommandOptions commandOptions = BaseCommand.lookupCommandType(commandInfo.type, COMMAND_TYPES);

    // The sequence is checked before the signature. checkSeqOrder compares the stored sequence for
    // this command's seqName with the sequence in the content.
    BaseCommand.checkSeqOrder(seqs.get(commandOptions.seqName), commandInfo.sequence);

    // The resolved uid, not the local one, is fed into the signed content, so a command that
    // carries its own uid is verified against that uid.
    verifySignature(contentBodyBin, c, commandInfo.type, smsCommandUid, verificationKeyWapper1, verificationKeyWapper2);

    // When the SMS extras are absent, the sender defaults to "" and the slot and sub ids default
    // to -1.
    CommandRequest commandRequest = new CommandRequest(
        new CommandRequest.CommandHeader(decryptionKey, CommandBase2.ProtocolVersion.V1, commandOptions.seqName, commandInfo.sequence, commandInfo.nonce, smsCommandUid, false)
            .setGateways(gateways),
        new CommandRequest.CommandRequestBuilder()
            .setSmsFrom(data.getString("android.intent.extra.from_address", ""))
            .setSmsSlotId(data.getInt("android.intent.extra.from_slotId", -1))
            .setSmsSubId(data.getInt("android.intent.extra.from_subId", -1))
            .setSmsEncode(encodePrefix));

    CommandBase2 command = BaseCommand.createCommandFromType(getContext(), commandRequest, commandInfo.type, COMMAND_TYPES);

    // A negative seq on the built command is rejected.
    if (command.commandInfo.seq < 0) {
      throw new BaseCommand.CommandFormatException("Bad seq: " + command.commandInfo.seq + ". ");
    }

    ErrorHelper.validateSmsInfo(getContext(), command);
    return command;
  }

  /**
   * Wraps decryptPart in the parser's decryptor interface and captures the key, so a parser can
   * decrypt each cipher part with its own iv.
   */
  public final CommandContentParser.ContentDecryptor decoderFor(final FindDeviceSecretKey secretKey) {
    return new CommandContentParser.ContentDecryptor() {
      @Override
      public DataInputStream decrypt(byte[] cipherPartContent, byte[] iv) throws BaseCommand.CommandDecryptException {
        return decryptPart(cipherPartContent, secretKey, iv);
      }
    };
  }

  /**
   * Converts the raw signature bytes taken from the content to DER through SignatureVerifier
   * before they reach Signature.verify.
   */
  public final byte[] extractSignature(FindDevicePublicKey verificationKey, byte[] signature) {
    return SignatureVerifier.rawSignatureToDer(signature);
  }

  public final void verifySignature(byte[] contentBodyBin, CommandContentParser c, short commandType, String smsCommandUid, FindDevicePublicKey verificationKeyWapper1, FindDevicePublicKey verificationKeyWapper2) throws BaseCommand.CommandFormatException, BaseCommand.CommandVerifyException {
    // The key is chosen by command type from the two supplied keys, and one Signature object is
    // reused for every slot.
    FindDevicePublicKey verificationKey = VerifiedCommand.selectVerificationKey(commandType, COMMAND_TYPES, verificationKeyWapper1, verificationKeyWapper2);
    Signature sig = VerifiedCommand.createVerifier(verificationKey);

    byte[] fidBytes;
    {
      IDeviceCredential deviceCredential;
      try {
        // Every failure while fetching the device credential, interruption included, becomes a
        // verify exception, so build reports it as a verification failure rather than a format
        // failure.
        deviceCredential = DeviceTypeBasedFactory.getDeviceCredentialManager(getContext()).get(getContext());
      } catch (InterruptedException e) {
        throw new BaseCommand.CommandVerifyException("Getting device credential failed. ", e);
      } catch (FindService.RequestException e) {
        throw new BaseCommand.CommandVerifyException("Getting device credential failed. ", e);
      } catch (FindService.HttpException e) {
        throw new BaseCommand.CommandVerifyException("Getting device credential failed. ", e);
      } catch (FindService.ResponseException e) {
        throw new BaseCommand.CommandVerifyException("Getting device credential failed. ", e);
      } catch (FindService.ApiException e) {
        throw new BaseCommand.CommandVerifyException("Getting device credential failed. ", e);
      } catch (IOException e) {
        throw new BaseCommand.CommandVerifyException("Getting device credential failed. ", e);
      } catch (ServiceClient.ServiceException e) {
        throw new BaseCommand.CommandVerifyException("Getting device credential failed. ", e);
      }

      if (deviceCredential == null) {
        throw new BaseCommand.CommandVerifyException("Null device credential. ");
      }

      try {
        // The fid is turned into bytes with the platform default charset.
        fidBytes = deviceCredential.getFId().getBytes();
      } catch (ServiceClient.ServiceException e) {
        throw new BaseCommand.CommandVerifyException("MTService not available. ", e);
      }
    }

    // The id of every slot is read before any check. A slot count of 0 skips both loops and ends
    // in the final exception.
    int phoneCount = CloudTelephonyManager.getMultiSimCount();
    String[] imeis = new String[phoneCount];
    for (int slot = 0; slot < phoneCount; slot++) {
      imeis[slot] = CloudTelephonyManager.getSimId(getContext(), slot);
    }

    Logger.debug(String.format("%s slot(s) here. ", phoneCount));
    for (int slot = 0; slot < phoneCount; slot++) {
      Logger.debug(String.format("Try to verify signature by the sim of slot %s. ", slot));

      String imei = imeis[slot];
      if (imei == null) {
        Logger.debug(String.format("Sim id of slot %s is null. Abort. ", slot));
      } else {
        byte[] imeiBytes = imei.getBytes();

        try {
          // The signed content is rebuilt for each slot from the body, key, uid, fid and that
          // slot's id. A parse failure here only moves on to the next slot.
          CommandContentParser.SignedContent signedContent = c.buildSignedContent(contentBodyBin, verificationKey, smsCommandUid, fidBytes, imeiBytes);

          sig.update(signedContent.signedPart);
          byte[] signature = extractSignature(verificationKey, signedContent.signature);
          // Signature.verify resets the object to its state just after initialization for
          // verification, so the next slot's update starts fresh.
          if (sig.verify(signature)) {
            Logger.debug(String.format("Signature verified by the sim of slot %s. ", slot));
            // Verified; no need to try the other slots
            return;
          } else {
            Logger.warn(String.format("Sim of slot %s: Signatures do not match. ", slot));
            // Try next slot
          }
        } catch (CommandContentParser.CommandParseException e) {
          Logger.warn(String.format("Failed to verify signature by the sim of slot %s . ", slot), e);
          // Do nothing. Try next slot.
        } catch (SignatureException e) {
          Logger.warn(String.format("Failed to verify signature by the sim of slot %s . ", slot), e);
          // Do nothing. Try next slot.
        }
      }
    }

    // Reached when every slot had a null id, a parse failure, a signature error or a mismatch.
    throw new BaseCommand.CommandVerifyException("All sims tried. Failed to verify the signature. ");
  }
}
