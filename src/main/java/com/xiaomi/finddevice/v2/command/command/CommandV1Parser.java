/*
 * Reads the version-1 layout, where type and uid sit inside an encrypted block. When the signed
 * data is rebuilt, only the device identity bytes are appended.
 */
package com.xiaomi.finddevice.v2.command.command;

import app.proxy.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class CommandV1Parser extends CommandContentParser {
  public static final int IV_OFFSET = 2;
  public static final int IV_LENGTH = 16;

  @Override
  public void parseContent(byte[] contentBodyBin, DataInputStream contentBodyStream, ContentDecryptor decoder, CommandInfo c) throws CommandParseException, BaseCommand.CommandDecryptException {
    try {
      // The iv needs body bytes 2 to 17, which are the same bytes the base parse already read as
      // sequence and nonce.
      if (IV_OFFSET + IV_LENGTH >= contentBodyBin.length) {
        throw new CommandParseException("Too short to get an iv. ");
      }

      byte[] iv = Arrays.copyOfRange(contentBodyBin, IV_OFFSET, IV_OFFSET + IV_LENGTH);

      int contentLength;

      {
        byte b = contentBodyStream.readByte();
        // Masking reads the length byte as unsigned, 0 to 255, so 0xF0 gives 240 instead of -16.
        // readFully then fails if fewer bytes remain, and that failure surfaces as a parse
        // exception.
        contentLength = b & 0b11111111;
      }

      byte[] contentBytes = new byte[contentLength];
      contentBodyStream.readFully(contentBytes);

      DataInputStream contentStream = decoder.decrypt(contentBytes, iv);
      try {
        // The decrypted block must start with a two-byte type followed by an eight-byte uid.
        c.type = contentStream.readShort();
        c.uid = contentStream.readLong();
      } finally {
        StreamUtils.close(contentStream);
      }
    } catch (IOException e) {
      throw new CommandParseException(e);
    }
  }

  @Override
  public void writeContent(DataOutputStream contentStream, String uid, byte[] fidBytes, byte[] imeiBytes) throws CommandParseException {
    try {
      contentStream.write(fidBytes);
      contentStream.write(imeiBytes);
    } catch (IOException e) {
      throw new RuntimeException("Never happed. ", e);
    }
  }

}
