package com.raldetix.emojimm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Checks that CryptoUtil.encrypt and decrypt round-trip a JSON text with CJK, accented and symbol
 * characters under the same key. It also checks that a different key, text that is not Base64, or
 * a too-short ciphertext gives null rather than an exception.
 */
public class CryptoUtilTest {
	private static final String TEXT = "{\"name\":\"表情 Ñandú ☺\"}";

	@Test
	public void decryptsWhatItEncryptedIncludingNonAscii() {
		String sealed = CryptoUtil.encrypt(TEXT, "key");
		assertNotEquals(TEXT, sealed);
		assertEquals(TEXT, CryptoUtil.decrypt(sealed, "key"));
	}

	@Test
	public void wrongKeyOrGarbageGivesNull() {
		assertNull(CryptoUtil.decrypt(CryptoUtil.encrypt(TEXT, "key"), "other"));
		assertNull(CryptoUtil.decrypt("not base64 %%", "key"));
		assertNull(CryptoUtil.decrypt("AAAA", "key"));
	}
}
