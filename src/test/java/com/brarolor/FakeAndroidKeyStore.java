/*
 * Registers a java.security Provider named AndroidKeyStore whose RSA key pair generator and key
 * store share the static ENTRIES map. Code under test initializes the generator with a
 * KeyPairGeneratorSpec. generateKeyPair then makes a real RSA pair and files it under the spec's
 * alias, and a KeyStore of type AndroidKeyStore reads it back as a private key entry. install()
 * must run before the code asks for either service.
 */
package com.brarolor;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's "AndroidKeyStore" for tests (Robolectric has none): RSA key pairs made with
 * KeyPairGeneratorSpec are kept in memory under their alias and handed out as private key
 * entries, as DeviceUtils asks for them.
 */
public class FakeAndroidKeyStore extends java.security.Provider {
	/**
	 * Static because the security framework creates Generator and Store instances itself by class
	 * name; this map is the only link between them.
	 */
	static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new HashMap<>();

	public FakeAndroidKeyStore() {
		super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for tests");
		// Maps each service type and algorithm to an implementing class name. The framework
		// creates these classes by reflection, so they must stay public static with no-argument
		// constructors.
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyPairGenerator.RSA", Generator.class.getName());
	}

	/** Installs the provider once per JVM; the keys of earlier tests are dropped. */
	public static void install() {
		// The map is cleared on every call, while the provider is added only when no provider
		// named AndroidKeyStore is registered, so later tests reuse the first instance with an
		// emptied map.
		ENTRIES.clear();
		if (Security.getProvider("AndroidKeyStore") == null)
			Security.addProvider(new FakeAndroidKeyStore());
	}

	/** A certificate that only carries the public key. */
	static class KeyCertificate extends Certificate {
		/**
		 * The public key is the certificate's only content: getEncoded returns the key's encoding,
		 * and both verify methods return without checking anything.
		 */
		final PublicKey key;

		KeyCertificate(PublicKey key) {
			super("X.509");
			this.key = key;
		}

		@Override
		public byte[] getEncoded() {
			return key.getEncoded();
		}

		@Override
		public void verify(PublicKey key) {
		}

		@Override
		public void verify(PublicKey key, String sigProvider) {
		}

		@Override
		public String toString() {
			return "KeyCertificate " + key;
		}

		@Override
		public PublicKey getPublicKey() {
			return key;
		}
	}

	/**
	 * Only the spec form of initialize sets alias; a generator initialized by key size alone
	 * stores its pair under a null alias.
	 */
	public static class Generator extends KeyPairGeneratorSpi {
		private String alias;

		@Override
		public void initialize(int keysize, SecureRandom random) {
		}

		@Override
		public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			// Any spec other than KeyPairGeneratorSpec fails here with a ClassCastException.
			alias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
		}

		@Override
		public KeyPair generateKeyPair() {
			try {
				// The pair is always 2048-bit RSA from SunRsaSign, whatever key size the spec asks
				// for.
				KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
				rsa.initialize(2048);
				KeyPair pair = rsa.generateKeyPair();
				// The entry's chain holds a single KeyCertificate for the new public key, which is
				// what engineGetCertificate returns for the alias.
				ENTRIES.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] { new KeyCertificate(pair.getPublic()) }));
				return pair;
			} catch (java.security.GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Entries are read, listed and deleted here but never written, since every set method throws;
	 * they arrive only through Generator. engineLoad and engineStore do nothing, so
	 * KeyStore.load(null) succeeds.
	 */
	public static class Store extends KeyStoreSpi {
		@Override
		public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
			return ENTRIES.get(alias);
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return ENTRIES.containsKey(alias) ? ENTRIES.get(alias).getPrivateKey() : null;
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return ENTRIES.containsKey(alias) ? ENTRIES.get(alias).getCertificateChain() : null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return ENTRIES.containsKey(alias) ? ENTRIES.get(alias).getCertificate() : null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			// No creation time is kept, so every alias reports the current time.
			return new Date();
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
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
			ENTRIES.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(ENTRIES.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return ENTRIES.containsKey(alias);
		}

		@Override
		public int engineSize() {
			return ENTRIES.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			// Every stored alias counts as a key entry, and none as a certificate entry.
			return ENTRIES.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}
	}
}
