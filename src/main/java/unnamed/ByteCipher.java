package unnamed;

/**
 * XOR with a repeating key; encrypting twice gives the data back.
 */
public final class ByteCipher {
    private final byte[] key;

    public ByteCipher(byte[] key) {
        this.key = key;
    }

    /** Returns a new array; the input is left as it is. */
    public final byte[] encrypt(byte[] data) {
        // The output always has the input's length.
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // A null or empty key gives an unchanged copy of the data.
            if (key == null || key.length == 0) {
                result[i] = data[i];
            } else {
                // The key repeats, so with a 4-byte key, data byte 9 uses key byte 1.
                result[i] = (byte) (data[i] ^ key[i % key.length]);
            }
        }
        return result;
    }
}
