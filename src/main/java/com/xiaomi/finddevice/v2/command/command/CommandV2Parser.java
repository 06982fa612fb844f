/*
 * Reads the version-2 layout, a plain type short after the nonce and no uid. When the signed data
 * is rebuilt, it appends the user id as an eight-byte big-endian long ahead of the device identity
 * bytes.
 */
package com.xiaomi.finddevice.v2.command.command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CommandV2Parser extends CommandContentParser {
  @Override
  public void parseContent(byte[] contentBodyBin, DataInputStream contentBodyStream, ContentDecryptor decoder, CommandInfo c) throws CommandParseException, BaseCommand.CommandDecryptException {
    try {
      c.type = contentBodyStream.readShort();
    } catch (IOException e) {
      throw new CommandParseException(e);
    }
  }

  @Override
  public void writeContent(DataOutputStream contentStream, String uid, byte[] fidBytes, byte[] imeiBytes) throws CommandParseException {
    try {
      contentStream.writeLong(Long.valueOf(uid));
      contentStream.write(fidBytes);
      contentStream.write(imeiBytes);
    } catch (IOException e) {
      // Never happed to byte array i/o. 
      throw new RuntimeException("Never happed. ", e);
    } catch (NumberFormatException e) {
      // A uid that is not a decimal long, such as an empty string, is reported as a checked parse
      // error rather than a runtime failure.
      throw new CommandParseException("Bad user id " + uid + ". ");
    }
  }
}
