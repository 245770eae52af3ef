/*
 * Stand-in for the PKCS#11 signing provider's Crypto type, which can't be had
 * here. It has no members: the library only chooses and returns one.
 */
package ru.centerinform.crypto;

public interface k {
}
