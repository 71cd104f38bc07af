/*
 * Keeps the signed-in account, tokens and a key-uploaded flag as strings in the key-value store
 * reached through StoreManagerLite, turning objects into JSON with Gson, and derives forms of a
 * signature key held by CryptoManagerLite. All store access goes through the application context
 * wrapped in the lazily created ContextAccountStore. Methods taking a Context call ensureStore
 * first. loadConfig, getLinkedBd and the two signature methods do not, so they return null or
 * empty results until an earlier call has created the store.
 */
package app.account.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

import hyperion.hap.CryptoManagerLite;
import hyperion.hap.StoreManagerLite;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.KeyGenerator;

public class AccountManager {
    /**
     * Created once by ensureStore and never reset; while it is null, reads return null or empty
     * defaults and writes are skipped.
     */
    public AccountStoreSource store;
    /**
     * Cached by getCipherParams on its first call and reused after that.
     */
    public CipherParams cipherParams;

    public void ensureStore(Context context) {
        // The outer test skips locking once the store exists; the inner test stops two threads
        // that both saw null from each building a store. A null context leaves the store unset.
        if (context != null && store == null) {
            synchronized (this) {
                if (store == null) {
                    store = new ContextAccountStore(context);
                }
            }
        }
    }

    /**
     * Builds the parameters once, from a 16-byte IV from SecureRandom and a fresh AES key; both
     * are held only in memory and are not written to the store.
     */
    public CipherParams getCipherParams() {
        if (cipherParams == null) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            String transform = "AES/CBC/PKCS5Padding";
            byte[] key;
            try {
                key = KeyGenerator.getInstance("AES").generateKey().getEncoded();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If AES is unavailable the key stays null, and the parameters are still cached
                // with that null key.
                key = null;
            }
            cipherParams = new CipherParams(transform, key, iv);
        }
        return cipherParams;
    }

    public void clearAccount(Context context) {
        ensureStore(context);
        if (store != null) {
            // An empty string marks "no account"; loadAccount treats it as absent and returns
            // null.
            StoreManagerLite.Companion.getInstance(((ContextAccountStore)store).context.getApplicationContext()).saveString("account", "");
        }
    }

    public void saveAccount(Context context, AccountRes account) {
        // A null account is ignored rather than clearing the saved one; clearAccount does the
        // clearing.
        if (account != null) {
            ensureStore(context);
            if (store != null) {
                StoreManagerLite.Companion.getInstance(((ContextAccountStore)store).context.getApplicationContext()).saveString("account", new Gson().toJson(account));
            }
        }
    }

    public AccountRes loadAccount(Context context) {
        ensureStore(context);
        if (store != null) {
            String value = StoreManagerLite.Companion.getInstance(((ContextAccountStore)store).context.getApplicationContext()).loadString("account");
            if (!TextUtils.isEmpty(value)) {
                return new Gson().fromJson(value, AccountRes.class);
            }
        }
        return null;
    }

    public void saveToken(Context context, String token, String refreshToken) {
        ensureStore(context);
        // Reads the existing config first so the other fields survive; a fresh Config is used only
        // when none is stored.
        Config config = loadConfig();
        if (config == null) {
            config = new Config();
        }
        config.token = token;
        config.refreshToken = refreshToken;
        // Without a store the tokens are set only on a local object and nothing is written.
        if (store != null) {
            StoreManagerLite.Companion.getInstance(((ContextAccountStore)store).context.getApplicationContext()).saveString("config", new Gson().toJson(config));
        }
    }

    public String getToken(Context context) {
        ensureStore(context);
        Config config = loadConfig();
        if (config != null) {
            return config.token;
        }
        // Returns an empty string, not null, when no config has been saved.
        return "";
    }

    public String getRefreshToken(Context context) {
        ensureStore(context);
        Config config = loadConfig();
        if (config != null) {
            return config.refreshToken;
        }
        return "";
    }

    public void setKeyUploaded(Context context, boolean uploaded) {
        ensureStore(context);
        if (store != null) {
            // Kept as its own string entry, apart from the flag inside the config JSON;
            // isKeyUploaded checks both.
            StoreManagerLite.Companion.getInstance(((ContextAccountStore)store).context.getApplicationContext()).saveString("isKeyUploaded", uploaded ? "true" : "false");
        }
    }

    public Config loadConfig() {
        // Takes no context, so it only sees a store already created by an earlier ensureStore
        // call.
        if (store != null) {
            String value = StoreManagerLite.Companion.getInstance(((ContextAccountStore)store).context.getApplicationContext()).loadString("config");
            if (!TextUtils.isEmpty(value)) {
                return new Gson().fromJson(value, Config.class);
            }
        }
        return null;
    }

    public boolean isKeyUploaded(Context context) {
        ensureStore(context);
        Config config = loadConfig();
        if (config != null) {
            // A non-null config means the store exists, since loadConfig returns null without one,
            // so this cast has a store to read. Either the config flag or the separate entry equal
            // to "true" counts as uploaded.
            return config.isKeyUploaded || "true".equals(StoreManagerLite.Companion.getInstance(((ContextAccountStore)store).context.getApplicationContext()).loadString("isKeyUploaded"));
        }
        if (store != null) {
            return "true".equals(StoreManagerLite.Companion.getInstance(((ContextAccountStore)store).context.getApplicationContext()).loadString("isKeyUploaded"));
        }
        return false;
    }

    /**
     * Returns the raw linked_bd entry, or null while no store exists; BrandUtils uses it to pick
     * brand text.
     */
    public String getLinkedBd() {
        if (store != null) {
            return StoreManagerLite.Companion.getInstance(((ContextAccountStore)store).context.getApplicationContext()).loadString("linked_bd");
        }
        return null;
    }

    public String getSignatureKeyHash(Context context) {
        String sigKeyHash = "";
        byte[] sigKeyBytes = null;
        if (store != null) {
            // Exports first, then regenerates only when the alias is not listed, exporting again
            // so the hash covers the new key.
            sigKeyBytes = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).exportKey("signatureAlias");
            List aliases = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).aliases();
            if (aliases == null || !aliases.contains("signatureAlias")) {
                CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).generateKey("signatureAlias", 1061);
                Log.d("com.palm.id.log", "generateSignatureKey");
                // Export the newly generated key bytes.
                sigKeyBytes = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).exportKey("signatureAlias");
            }
        }

        if (sigKeyBytes != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(sigKeyBytes);
                byte[] digest = md.digest();
                StringBuffer sb = new StringBuffer();
                // Lower-case hex with zero padding: byte 0x0A gives "a", padded to "0a", so the
                // 32-byte SHA-256 digest yields 64 characters.
                for (int i = 0; i < digest.length; i++) {
                    int v = digest[i] & 0xff;
                    String hv = Integer.toHexString(v);
                    if (hv.length() == 1) {
                        sb.append("0");
                    }
                    sb.append(hv);
                }
                sigKeyHash = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Empty when no store exists, no key bytes were exported, or SHA-256 is unavailable.
        return sigKeyHash;
    }

    public String getSignatureKeyBase64(Context context) {
        // Unlike getSignatureKeyHash, returns null rather than empty when no store exists; an
        // export with no bytes gives an empty string.
        if (store != null) {
            String signatureKeyBase64 = "";
            byte[] sigKeyBytes = null;
                sigKeyBytes = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).exportKey("signatureAlias");
                List aliases = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).aliases();
                if (aliases == null || !aliases.contains("signatureAlias")) {
                    CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).generateKey("signatureAlias", 1061);
                    Log.d("com.palm.id.log", "generateSignatureKey");
                    // Export the newly generated key bytes.
                    sigKeyBytes = CryptoManagerLite.Companion.getInstance(context.getApplicationContext()).exportKey("signatureAlias");
                }

            if (sigKeyBytes != null) {
                // NO_WRAP keeps the Base64 text on one line with no trailing newline.
                signatureKeyBase64 = Base64.encodeToString(sigKeyBytes, Base64.NO_WRAP);
            }
            return signatureKeyBase64;
        } else {
            return null;
        }
    }

    /**
     * Single shared instance; BrandUtils reads it through INSTANCE.
     */
    public static class Holder {
        public static AccountManager INSTANCE = new AccountManager();

    }
}
