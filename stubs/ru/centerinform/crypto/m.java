/*
 * Stand-in for one of the PKCS#11 signing provider's Crypto implementations,
 * which can't be had here: it only takes what the library hands it.
 */
package ru.centerinform.crypto;

import java.security.cert.X509Certificate;

import sun.security.pkcs11.wrapper.PKCS11;

public class m implements k {

	public m(PKCS11 pkcs11, long session, long key, X509Certificate certificate, long mechanism) {
	}
}
