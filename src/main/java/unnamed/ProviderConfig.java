/*
 * Extends JCAContext with separate providers for ciphers, digests and keys. Each getter returns
 * its own provider when one is set and otherwise falls back to the general getProvider().
 */
package unnamed;

import com.nimbusds.jose.jca.JCAContext;

import java.security.Provider;
import java.security.SecureRandom;

public final class ProviderConfig extends JCAContext {
    public Provider cipherProvider;
    public Provider digestProvider;
    public Provider keyProvider;

    /**
     * Leaves every provider and the SecureRandom null, so all three getters fall back to
     * getProvider().
     */
    public ProviderConfig() {
        this(null, null, null, null, null);
    }

    public Provider getDigestProvider() {
        Provider provider = this.digestProvider;
        return provider == null ? getProvider() : provider;
    }

    public Provider getCipherProvider() {
        Provider provider = this.cipherProvider;
        return provider == null ? getProvider() : provider;
    }

    public Provider getKeyProvider() {
        Provider provider = this.keyProvider;
        return provider == null ? getProvider() : provider;
    }

    /**
     * provider and secureRandom go to JCAContext. Any of the three specific providers may be null
     * and then defers to provider.
     */
    public ProviderConfig(Provider provider, Provider cipherProvider, Provider digestProvider, Provider keyProvider, SecureRandom secureRandom) {
        super(provider, secureRandom);
        this.cipherProvider = cipherProvider;
        this.digestProvider = digestProvider;
        this.keyProvider = keyProvider;
    }
}
