package app.account.store;

/**
 * The key and IV arrays are kept as passed in, without copies. The key is null when AES key
 * generation failed.
 */
public class CipherParams {

    // Never set by the constructor; the transformation argument is not kept.
    public String verifyId;
    public final byte[] key;
    public final byte[] iv;

    public CipherParams(String transformation, byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

}
