package com.xiaomi.aivsbluetoothsdk.voice;

/**
 * How speech arrives and where the decoded audio goes. inputWay 1 means the device sends its
 * voice data over bluetooth; outputWay 0 decodes into a file (debugging), 1 into a stream.
 */
public class InputWay {

    private int inputWay;
    private int outputWay;

    public int getInputWay() {
        return inputWay;
    }

    public void setInputWay(int inputWay) {
        this.inputWay = inputWay;
    }

    public int getOutputWay() {
        return outputWay;
    }

    public void setOutputWay(int outputWay) {
        this.outputWay = outputWay;
    }

    @Override
    public String toString() {
        return "InputWay{" +
                "inputWay=" + inputWay +
                ", outputWay=" + outputWay +
                '}';
    }
}
