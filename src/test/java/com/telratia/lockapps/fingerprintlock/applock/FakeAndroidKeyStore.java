/*
 * Registers a security provider named "AndroidKeyStore" whose KeyStore and AES KeyGenerator are
 * the two nested classes, linked only through the static KEYS map. A caller first inits Generator
 * with a KeyGenParameterSpec, which fixes the alias, and then generates a key that is filed under
 * that alias. Store then answers lookups, alias listings and deletions from the same map. Entries
 * stay until deleted, so every Store and Generator in the class loader sees keys made by earlier
 * callers.
 */
package com.telratia.lockapps.fingerprintlock.applock;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the device's "AndroidKeyStore" provider, which Robolectric lacks; it is the host's
 * part, not the app's. Only what the lock screens call: a key store whose load does nothing and
 * whose getKey returns the key last made under that alias, and an AES key generator that takes the
 * alias from a KeyGenParameterSpec and makes a real random AES key.
 */
public final class FakeAndroidKeyStore extends Provider {

    /**
     * Alias-to-key map shared by Generator, which writes it, and Store, which reads and deletes
     * from it.
     */
    private static final Map<String, SecretKey> KEYS = new HashMap<>();

    /**
     * Takes effect only once the provider is registered with java.security.Security, after which
     * KeyStore and KeyGenerator lookups naming this provider reach the nested classes.
     */
    public FakeAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "test stand-in for the device key store");
        // The JCA reads "Type.Algorithm" entries and creates the named class reflectively, which
        // is why the nested classes are public and static with default constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Any spec other than a KeyGenParameterSpec fails here with a ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Inits that carry no spec give no alias to store the key under, so they are refused.
            throw new UnsupportedOperationException();
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // The key is a real AES key built from the registered providers' defaults.
                SecretKey key = KeyGenerator.getInstance("AES").generateKey();
                // A second key made under the same alias replaces the first, so getKey returns the
                // newest.
                KEYS.put(alias, key);
                return key;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * There is nothing to read, so load with any stream or password leaves the map as it is.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Password is ignored, and an unknown alias yields null.
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates the live key set, so it should not be held while keys are added.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // Every entry is a secret key, so no certificate data exists and these lookups return
            // false or null.
            return false;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Keys enter only through Generator, so direct imports are refused.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Removing an alias that is absent changes nothing.
            KEYS.remove(alias);
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // The map lives only in memory and cannot be saved to a stream.
            throw new UnsupportedOperationException();
        }
    }
}
