// Stand-in for the hyperion key manager (hyperion.hap): EC key pairs made with the JDK, kept in memory by alias.
package hyperion.hap;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CryptoManagerLite {
    public static final Companion Companion = new Companion();
    public static final Map<String, KeyPair> keys = new HashMap<>();

    public void generateKey(String alias, int keyType) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            keys.put(alias, generator.generateKeyPair());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] exportKey(String alias) {
        KeyPair pair = keys.get(alias);
        return pair == null ? null : pair.getPublic().getEncoded();
    }

    public List<String> aliases() {
        return new ArrayList<>(keys.keySet());
    }

    public static final class Companion {
        public static final CryptoManagerLite INSTANCE = new CryptoManagerLite();

        public CryptoManagerLite getInstance(Context context) {
            return INSTANCE;
        }
    }
}
