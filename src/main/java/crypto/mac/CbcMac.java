/*
 * Computes a CBC-MAC over a stream of bytes, using a block cipher run in CBC encryption mode. The
 * update methods buffer input in buf and encrypt full blocks into mac, but always keep the last
 * block buffered. doFinal zero-fills or pads that block, encrypts it and copies out the first
 * macSize bytes. init must be called first, and doFinal resets state so the instance can
 * authenticate the next message with the same key.
 */
package crypto.mac;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;

/**
 * CBC方式的Mac
 */
public class CbcMac implements Mac {
    public BlockCipher cipher;
    public BlockCipherPadding padding;

    /** CbcMac的长度（字节） */
    public int macSize;

    /** CBC链的当前输出，长度为一个块 */
    public byte[] mac;
    public byte[] buf;
    public int bufOff;

    public CbcMac(BlockCipher cipher) {
        // The default tag is half a block: a 16-byte block gives 64 bits, which is a macSize of 8.
        this(cipher, cipher.getBlockSize() * 8 / 2, null);
    }

    public CbcMac(BlockCipher cipher, BlockCipherPadding padding) {
        this(cipher, cipher.getBlockSize() * 8 / 2, padding);
    }

    /**
     * 注意一个Block的Cbc Mac是加密一个Block的最后一组输出，
     * 如果加密多个Block的话，则CbcMac取决于加密的最后一个Block的最后一组输出。
     */
    public CbcMac(BlockCipher cipher, int macSizeBits) {
        this(cipher, macSizeBits, null);
    }

    public CbcMac(BlockCipher cipher, int macSizeBits, BlockCipherPadding padding) {
        // Only whole bytes are allowed: 64 bits is accepted, but 60 throws.
        if ((macSizeBits % 8) != 0) {
            throw new IllegalArgumentException("MAC size must be multiple of 8");
        }

        // The given cipher is wrapped in CBC mode before use, so every block call below goes through
        // that wrapper.
        this.cipher = new CBCBlockCipher(cipher);
        this.padding = padding;
        this.macSize = macSizeBits / 8;

        // mac must be exactly one block because each processBlock call writes a whole block into it.
        mac = new byte[cipher.getBlockSize()];

        buf = new byte[cipher.getBlockSize()];
        bufOff = 0;
    }

    @Override
    public void init(CipherParameters params) {
        // Clears any buffered input before the cipher is keyed for encryption.
        reset();

        cipher.init(true, params);
    }

    @Override
    public String getAlgorithmName() {
        return cipher.getAlgorithmName();
    }

    @Override
    public int getMacSize() {
        return macSize;
    }

    @Override
    public void update(byte in) {
        /**
         *  当需要处理下一组时，需要先把当前组（已经填满的）处理掉
         */
        if (bufOff == buf.length) {
            // A full buffer is only processed when another byte arrives, so the last block always
            // stays buffered for doFinal() to finish.
            cipher.processBlock(buf, 0, mac, 0);
            bufOff = 0;
        }

        // 把byte拷贝到还存在空闲的一个buf槽中
        buf[bufOff++] = in;
    }

    @Override
    public void update(byte[] in, int inOff, int len) {
        if (len < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }

        int blockSize = cipher.getBlockSize();
        int gapLen = blockSize - bufOff;

        // Trace with 16-byte blocks, bufOff 10 and len 40. Six bytes fill buf and are encrypted,
        // two 16-byte blocks go straight from in, and the last 2 bytes are buffered, leaving
        // bufOff at 2.
        if (len > gapLen) {
            System.arraycopy(in, inOff, buf, bufOff, gapLen);
            cipher.processBlock(buf, 0, mac, 0);
            bufOff = 0;
            len -= gapLen;
            inOff += gapLen;

            /** 重要：写入足够的完整的block，Mac由这些block决定 */
            while (len > blockSize) {
                // The loop stops at len == blockSize, so an exactly aligned last block stays in
                // buf for doFinal.
                cipher.processBlock(in, inOff, mac, 0);

                len -= blockSize;
                inOff += blockSize;
            }
        }

        /**
         * 拷贝剩下的数据
         */
        System.arraycopy(in, inOff, buf, bufOff, len);
        bufOff += len;
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        int blockSize = cipher.getBlockSize();

        /**
         * 没有填充，则填0表示最后一个block完成
         */
        if (padding == null) {
            // Zero-fills the rest of buf. A buf that is already full is used as it is.
            while (bufOff < blockSize) {
                buf[bufOff] = 0;

                bufOff++;
            }
        } else {
            /** 刚好填满了，提交 */
            if (bufOff == blockSize) {
                // A full buf is encrypted first, so the padding goes into a fresh block. A 16-byte
                // message therefore gets a whole block of padding.
                cipher.processBlock(buf, 0, mac, 0);
                bufOff = 0;
            }

            padding.addPadding(buf, bufOff);
        }

        /** 处理最后一块，取mac的前macSize字节作为结果 */
        cipher.processBlock(buf, 0, mac, 0);
        System.arraycopy(mac, 0, out, outOff, macSize);

        reset();

        return macSize;
    }

    @Override
    public void reset() {
        /** 清除明文 */
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }

        bufOff = 0;

        // Returns the CBC chain to its initial IV, so the next message is chained independently of
        // this one.
        cipher.reset();
    }
}
