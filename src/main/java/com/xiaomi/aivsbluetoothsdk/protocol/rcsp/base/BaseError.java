/*
 * Holds an error's code and subcode, an optional message and byte payload, plus an opcode and
 * status. The setters for code, subcode, message and payload return this so they can be chained,
 * while setOpCode and setStatus return void. toString joins the stored message with the text
 * ErrorCode.code2Msg gives for the code and subcode pair, and prints the payload as hex.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

import com.xiaomi.aivsbluetoothsdk.constant.ErrorCode;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * SDK internal error information
 *
 */
public class BaseError {

    /**
     * Error code
     */
    private int code;
    /**
     * subcode
     */
    private int subCode;
    /**
     * Customized data carried with the error, e.g. from a command response
     */
    private byte[] param;
    /**
     * Error information
     */
    private String message;
    /**
     * Set only through setOpCode and setStatus; every constructor leaves both at 0.
     */
    private int opCode;
    private int status;

    public BaseError()
    {

    }

    public BaseError(int code, int subCode, String message)
    {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public BaseError(int code, int subCode, byte[] param, String message)
    {
        this.code = code;
        this.subCode = subCode;
        this.param = param;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the stored param array itself, so writes through it change this error.
     */
    public byte[] getCustomizedCode() {
        return param;
    }

    public String getMessage() {
        return message;
    }

    public int getOpCode() {
        return opCode;
    }

    public int getStatus() {
        return status;
    }

    public int getSubCode() {
        return subCode;
    }

    public BaseError setCode(int code) {
        this.code = code;
        return this;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BaseError setCustomizedCode(byte[] param) {
        this.param = param;
        return this;
    }

    public BaseError setMessage(String message) {
        this.message = message;
        return this;
    }

    public BaseError setSubCode(int subCode) {
        this.subCode = subCode;
        return this;
    }

    @Override
    public String toString() {
        // This local shadows the field; a null message field becomes the text "null" ahead of the
        // code2Msg text, as Java string concatenation does with null.
        String message = this.message + ErrorCode.code2Msg(this.code, this.subCode);
        // A null or empty payload both print as "null"; opCode is printed in hex.
        return "BaseError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", param=" + (param != null && param.length > 0 ? CHexConver.byte2HexStr(param, param.length) : "null") +
                ", opCode=" + CHexConver.intToHexString(this.opCode) +
                ", message='" + message + '\'' +
                '}';
    }
}
