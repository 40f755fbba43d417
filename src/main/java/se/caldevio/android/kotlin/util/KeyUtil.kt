package se.caldevio.android.kotlin.util

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * The device's key pair, kept in the Android key store under one alias; the private key never
 * leaves it. The server gets the public key as Base64 (no line breaks) of its X.509
 * SubjectPublicKeyInfo encoding, and signatures as Base64 of the DER-encoded SHA256withECDSA
 * signature over the UTF-8 bytes of the signed text.
 */
class KeyUtil {

    /**
     * Null when there is no key (never created, or killed) or when signing fails.
     */
    fun sign(data: String): String? {
        return try {
            val privateKey = keyStore().getKey(KEY_ALIAS, null) as? PrivateKey ?: return null
            val signature = Signature.getInstance(SIGNATURE_ALGORITHM).run {
                initSign(privateKey)
                update(data.toByteArray(Charsets.UTF_8))
                sign()
            }
            Base64.encodeToString(signature, Base64.NO_WRAP)
        } catch (e: GeneralSecurityException) {
            Log.w(TAG, "Signing failed", e)
            null
        } catch (e: IOException) {
            Log.w(TAG, "Signing failed", e)
            null
        }
    }

    /**
     * Null when there is no key.
     */
    fun base64PublicKey(): String? {
        return try {
            val certificate = keyStore().getCertificate(KEY_ALIAS) ?: return null
            Base64.encodeToString(certificate.publicKey.encoded, Base64.NO_WRAP)
        } catch (e: GeneralSecurityException) {
            Log.w(TAG, "Reading the public key failed", e)
            null
        } catch (e: IOException) {
            Log.w(TAG, "Reading the public key failed", e)
            null
        }
    }

    companion object {
        private const val TAG = "KeyUtil"
        private const val KEY_STORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "device_key"
        private const val CURVE = "secp256r1"
        private const val SIGNATURE_ALGORITHM = "SHA256withECDSA"

        /**
         * Creates the key pair when the store holds none; an existing one is kept.
         */
        fun initKeys() {
            try {
                if (keyStore().containsAlias(KEY_ALIAS)) return
                val spec = KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(ECGenParameterSpec(CURVE))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build()
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE).run {
                    initialize(spec)
                    generateKeyPair()
                }
            } catch (e: GeneralSecurityException) {
                Log.e(TAG, "Creating the device key failed", e)
            } catch (e: IOException) {
                Log.e(TAG, "Creating the device key failed", e)
            }
        }

        /**
         * Deletes the key pair: later signing gives null until initKeys makes a new one.
         */
        fun kill() {
            try {
                keyStore().deleteEntry(KEY_ALIAS)
            } catch (e: GeneralSecurityException) {
                Log.e(TAG, "Deleting the device key failed", e)
            } catch (e: IOException) {
                Log.e(TAG, "Deleting the device key failed", e)
            }
        }

        private fun keyStore(): KeyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
    }
}
