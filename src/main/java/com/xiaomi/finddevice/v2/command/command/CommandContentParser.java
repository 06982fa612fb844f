/*
 * Splits a decoded command body into header fields, and rebuilds the bytes its signature covers.
 * The caller reads the leading version short and picks a subclass. parse then reads sequence and
 * nonce and hands the rest of the stream to the subclass's parseContent, which fills type and, in
 * some layouts, uid. buildSignedContent takes the body minus its trailing signature and appends
 * whatever the subclass's writeContent writes for one device identity.
 */
package com.xiaomi.finddevice.v2.command.command;

import com.xiaomi.finddevice.v2.FindDevicePublicKey;

import app.proxy.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class CommandContentParser {
  public static interface ContentDecryptor {
    /**
     * The parser supplies the iv, taken from the body itself.
     */
    DataInputStream decrypt(byte[] cipherPartContent, byte[] iv) throws BaseCommand.CommandDecryptException;
  }

  public static class CommandParseException extends Exception {
    public CommandParseException() {
    }

    public CommandParseException(String detailMessage) {
      super(detailMessage);
    }

    public CommandParseException(String detailMessage, Throwable throwable) {
      super(detailMessage, throwable);
    }

    public CommandParseException(Throwable throwable) {
      super(throwable);
    }
  }

  public static class CommandInfo {
    public short type;
    public long uid;
    public long sequence;
    public long nonce;
  }

  public static class SignedContent {
    public byte[] signedPart;
    public byte[] signature;
  }

  /**
   * The stream must already be past the two-byte version, so sequence and nonce are body bytes 2
   * to 17. Any IOException, such as a body that ends early, is wrapped as CommandParseException.
   */
  public CommandInfo parse(byte[] contentBodyBin, DataInputStream contentBodyStream, ContentDecryptor decoder) throws CommandParseException, BaseCommand.CommandDecryptException {
    CommandInfo c = new CommandInfo();
    try {
      c.sequence = contentBodyStream.readLong();
      c.nonce = contentBodyStream.readLong();
      parseContent(contentBodyBin, contentBodyStream, decoder, c);
      return c;
    } catch (IOException e) {
      throw new CommandParseException(e);
    }
  }

  public abstract void parseContent(byte[] contentBodyBin, DataInputStream contentBodyStream, ContentDecryptor decoder, CommandInfo c) throws CommandParseException, BaseCommand.CommandDecryptException;

  public abstract void writeContent(DataOutputStream contentStream, String uid, byte[] fidBytes, byte[] imeiBytes) throws CommandParseException;

  public SignedContent buildSignedContent(byte[] contentBodyBin, FindDevicePublicKey verificationKey, String uid, byte[] fidBytes, byte[] imeiBytes) throws CommandParseException {
    /*
     * Called once for each sim when verifying signatures.
     */
    SignedContent signedContent = new SignedContent();

    // The trailing signature is at most the key's signature length
    int signatureLength = Math.min(verificationKey.getKeyDescription().signLen, contentBodyBin.length);

    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream contentStream = new DataOutputStream(byteArrayOutputStream);
    try {
      // Example: a 100-byte body with a 64-byte signLen puts bytes 0 to 35 here, then the
      // subclass's identity bytes. A body shorter than signLen gives an empty prefix, and the
      // whole body becomes the signature.
      contentStream.write(contentBodyBin, 0, contentBodyBin.length - signatureLength);
      writeContent(contentStream, uid, fidBytes, imeiBytes);
    } catch (IOException e) {
      throw new RuntimeException("Never happed. ", e);
    } finally {
      StreamUtils.close(contentStream);
    }
    signedContent.signedPart = byteArrayOutputStream.toByteArray();
    // Cut at the same offset as the prefix, so prefix and signature together cover the body
    // exactly once.
    signedContent.signature = Arrays.copyOfRange(contentBodyBin, contentBodyBin.length - signatureLength, contentBodyBin.length);

    return signedContent;
  }
}
