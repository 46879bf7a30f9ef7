/*
 * Decrypts Base64-encoded AES ciphertext with the object's fixed key, using the Bouncy Castle
 * provider for PKCS7 padding. decrypt returns the plaintext, or returns null after printing the
 * stack trace of a caught crypto exception.
 */
package app.crypto

import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.util.encoders.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.Security
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.ShortBufferException
import javax.crypto.spec.SecretKeySpec

/**
 * Helper object for decrypting AES encrypted messages
 */
object AesDecryptor {
    /** Encryption key used for the aes encryption */
    val secretKey: String = "REPLACE_WITH_32_BYTE_AES_KEY____"

    /**
     * Tries to decrypt the given value with the stored key. Prints the stack trace of any decryption error.
     *
     * @param value the value to decrypt
     * @return the decrypted value if it could be decrypted, otherwise null
     */
    fun decrypt(value: String?): String? {
        Security.addProvider(BouncyCastleProvider())
        var returnV = null

        try {
            // The key's UTF-8 byte length must be 16, 24 or 32; otherwise init throws
            // InvalidKeyException and null is returned.
            val secretkeySpec = SecretKeySpec(secretKey.toByteArray(Charset.forName("UTF8")), "AES")

            // Leading and trailing whitespace and control characters are stripped before Base64
            // decoding.
            val decodeme = value?.trim { it <= ' ' }?.toByteArray(Charset.forName("UTF8"))

            val decodedValue = Base64.decode(decodeme)
            var decrypted: ByteArray

            // Locking on the Cipher class serializes decryption across all threads calling this
            // method.
            synchronized(Cipher::class.java) {

                val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")

                cipher.init(Cipher.DECRYPT_MODE, secretkeySpec)

                // getOutputSize is an upper bound, so the buffer can end in zero bytes past the
                // unpadded plaintext.
                decrypted = ByteArray(cipher.getOutputSize(decodedValue.size))

                val decodeLength = cipher.update(decodedValue, 0, decodedValue.size, decrypted, 0)

                // doFinal writes the remaining bytes after those produced by update and strips the
                // padding.
                cipher.doFinal(decrypted, decodeLength)
            }
            // Trimming removes those trailing zero bytes. For example, a 32-byte ciphertext
            // holding 20 plaintext bytes leaves 12 zeros, which are dropped here along with any
            // trailing whitespace.
            return String(decrypted, Charsets.UTF_8).trim { it <= ' ' }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: ShortBufferException) {
            e.printStackTrace()
        }

        return returnV
    }
}
