// Stand-in for the phone's "AndroidKeyStore" JCA provider (the hardware-backed key store that
// Android registers in every app process). Robolectric has none. This one keeps software keys in
// memory, made and used by the JDK's own providers, and offers what the app's KeyUtil uses:
// KeyStore "AndroidKeyStore" (load(null), containsAlias, getKey, getEntry, getCertificate,
// deleteEntry) and KeyPairGenerator "EC" on "AndroidKeyStore" initialized with a
// KeyGenParameterSpec. Signatures go through the standard Signature algorithms of the JDK.
package se.caldevio.android.stubs.device

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.Signature
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.AlgorithmParameterSpec
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "In-memory stand-in for the device's AndroidKeyStore") {

    private class StoredKey(val privateKey: PrivateKey, val certificate: X509Certificate, val created: Date)

    /** The device's keys, by alias: shared by every KeyStore and KeyPairGenerator of this provider. */
    private val storedKeys = ConcurrentHashMap<String, StoredKey>()

    init {
        putService(object : Service(this, "KeyStore", NAME, KeyStoreSpiImpl::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = KeyStoreSpiImpl()
        })
        putService(object : Service(this, "KeyPairGenerator", KeyProperties.KEY_ALGORITHM_EC, KeyPairGeneratorSpiImpl::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = KeyPairGeneratorSpiImpl()
        })
    }

    private inner class KeyStoreSpiImpl : KeyStoreSpi() {

        override fun engineLoad(stream: InputStream?, password: CharArray?) {
            // As on the device: the store lives in the system, there is nothing to load from a stream.
            require(stream == null) { "$NAME loads from no stream" }
        }

        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("$NAME can't be written to a stream")

        /**
         * This gives the JDK's software private key, whose getEncoded returns its bytes; the
         * device's AndroidKeyStore private keys have no encoded form and return null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = storedKeys[alias]?.privateKey

        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            storedKeys[alias]?.let { arrayOf(it.certificate) }

        override fun engineGetCertificate(alias: String): Certificate? = storedKeys[alias]?.certificate

        override fun engineGetCreationDate(alias: String): Date? = storedKeys[alias]?.created

        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            storedKeys[alias]?.let { KeyStore.PrivateKeyEntry(it.privateKey, arrayOf(it.certificate)) }

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            val certificate = chain?.firstOrNull() as? X509Certificate
            if (key !is PrivateKey || certificate == null) {
                throw KeyStoreException("Only a private key with its X.509 certificate can be stored")
            }
            storedKeys[alias] = StoredKey(key, certificate, Date())
        }

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("Keys in encoded form are not supported")

        /**
         * Android's AndroidKeyStore stores trusted certificates through this call and reports them
         * from isCertificateEntry; this stub refuses them and never reports one.
         */
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw KeyStoreException("Trusted certificate entries are not supported by this stand-in")

        override fun engineDeleteEntry(alias: String) {
            storedKeys.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(storedKeys.keys.toList())

        override fun engineContainsAlias(alias: String): Boolean = storedKeys.containsKey(alias)

        override fun engineSize(): Int = storedKeys.size

        override fun engineIsKeyEntry(alias: String): Boolean = storedKeys.containsKey(alias)

        override fun engineIsCertificateEntry(alias: String): Boolean = false

        override fun engineGetCertificateAlias(cert: Certificate): String? =
            storedKeys.entries.firstOrNull { it.value.certificate == cert }?.key
    }

    private inner class KeyPairGeneratorSpiImpl : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw InvalidParameterException("$NAME keys are described by a KeyGenParameterSpec")

        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("$NAME needs a KeyGenParameterSpec, got $params")
        }

        override fun generateKeyPair(): KeyPair {
            val spec = spec ?: throw IllegalStateException("Not initialized with a KeyGenParameterSpec")
            val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC)
            // Only the alias, the curve or size, and the certificate fields of the spec are used.
            // Purposes, digests and user-authentication requirements are ignored, so a use the
            // device would refuse, such as signing with a digest the spec does not allow, works
            // here.
            when {
                spec.algorithmParameterSpec != null -> generator.initialize(spec.algorithmParameterSpec)
                spec.keySize > 0 -> generator.initialize(spec.keySize)
                else -> generator.initialize(DEFAULT_EC_KEY_SIZE)
            }
            val pair = generator.generateKeyPair()
            storedKeys[spec.keystoreAlias] = StoredKey(pair.private, selfSignedCertificate(pair, spec), Date())
            return pair
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private const val DEFAULT_EC_KEY_SIZE = 256

        /**
         * Puts a fresh, empty key store in place of any earlier one, as on a newly set-up phone.
         * Call before the app's code runs.
         */
        fun install() {
            Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreProvider())
        }

        // The device gives every generated key a certificate with the spec's subject, serial and
        // validity (by default CN=fake, serial 1, 1970 to 2048), self-signed when the key may sign.
        private fun selfSignedCertificate(pair: KeyPair, spec: KeyGenParameterSpec): X509Certificate {
            val subject = spec.certificateSubject.encoded
            val tbs = der(
                0x30,
                der(0xA0, der(0x02, byteArrayOf(2))),
                der(0x02, spec.certificateSerialNumber.toByteArray()),
                ECDSA_WITH_SHA256,
                subject,
                der(0x30, time(spec.certificateNotBefore), time(spec.certificateNotAfter)),
                subject,
                pair.public.encoded,
            )
            // Unlike on the device, the certificate here is signed with the new key whatever
            // purposes the spec allows.
            val signature = Signature.getInstance("SHA256withECDSA").run {
                initSign(pair.private)
                update(tbs)
                sign()
            }
            val certificate = der(0x30, tbs, ECDSA_WITH_SHA256, der(0x03, byteArrayOf(0), signature))
            return CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(certificate)) as X509Certificate
        }

        /** AlgorithmIdentifier { ecdsa-with-SHA256 (1.2.840.10045.4.3.2) }. */
        private val ECDSA_WITH_SHA256 =
            der(0x30, byteArrayOf(0x06, 0x08, 0x2A, 0x86.toByte(), 0x48, 0xCE.toByte(), 0x3D, 0x04, 0x03, 0x02))

        private fun der(tag: Int, vararg contents: ByteArray): ByteArray {
            val content = contents.fold(ByteArray(0)) { all, part -> all + part }
            val length = if (content.size < 0x80) {
                byteArrayOf(content.size.toByte())
            } else {
                val bytes = BigInteger.valueOf(content.size.toLong()).toByteArray().dropWhile { it == 0.toByte() }
                byteArrayOf((0x80 or bytes.size).toByte()) + bytes
            }
            return byteArrayOf(tag.toByte()) + length + content
        }

        /** UTCTime for 1950 to 2049, GeneralizedTime otherwise (RFC 5280 4.1.2.5). */
        private fun time(date: Date): ByteArray {
            val utc = TimeZone.getTimeZone("UTC")
            val year = Calendar.getInstance(utc).apply { time = date }.get(Calendar.YEAR)
            val (tag, pattern) = if (year in 1950..2049) 0x17 to "yyMMddHHmmss'Z'" else 0x18 to "yyyyMMddHHmmss'Z'"
            val text = SimpleDateFormat(pattern, Locale.US).apply { timeZone = utc }.format(date)
            return der(tag, text.toByteArray(Charsets.US_ASCII))
        }
    }
}
