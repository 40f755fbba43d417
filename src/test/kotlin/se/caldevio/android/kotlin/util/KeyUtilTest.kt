/*
 * Tests KeyUtil against the in-memory key store that Phone.install puts in place before each test.
 * A signature over a message must verify with the public key that KeyUtil exports, and initKeys
 * keeps a key that is already there. After kill, sign and base64PublicKey return null, and the
 * next initKeys makes a different key.
 */
package se.caldevio.android.kotlin.util

import android.app.Application
import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.caldevio.android.stubs.device.Phone

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeyUtilTest {

    @Before
    fun setUp() {
        Phone.install()
    }

    @Test
    fun signatureVerifiesWithThePublishedPublicKey() {
        KeyUtil.initKeys()
        val message = "1700000000000:device-1"

        // Signature and public key both come back as Base64 without line breaks; the key is an
        // X.509 SubjectPublicKeyInfo, which the EC KeyFactory reads.
        val signature = Base64.decode(KeyUtil().sign(message), Base64.NO_WRAP)
        val publicKey = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(Base64.decode(KeyUtil().base64PublicKey(), Base64.NO_WRAP)))

        // The verifier checks SHA256withECDSA over the message's default-charset bytes, so the
        // test passes only if KeyUtil signs those same bytes in that same way.
        val verifier = Signature.getInstance("SHA256withECDSA").apply { initVerify(publicKey) }
        verifier.update(message.toByteArray())
        assertTrue(verifier.verify(signature))
    }

    @Test
    fun killRemovesTheKeyUntilNewKeysAreMade() {
        KeyUtil.initKeys()
        val first = KeyUtil().base64PublicKey()
        // A second initKeys while a key exists leaves the public key unchanged.
        KeyUtil.initKeys()
        assertEquals(first, KeyUtil().base64PublicKey())

        KeyUtil.kill()
        assertNull(KeyUtil().sign("1700000000000:device-1"))
        assertNull(KeyUtil().base64PublicKey())

        KeyUtil.initKeys()
        assertNotNull(KeyUtil().sign("1700000000000:device-1"))
        assertNotEquals(first, KeyUtil().base64PublicKey())
    }
}
