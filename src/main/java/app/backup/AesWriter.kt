/*
 * Extends BufferedWriter so an export can store each text section as one encrypted record: a fixed
 * marker line, then one line of ciphertext. The key is the UTF-8 bytes of AesDecryptor.secretKey,
 * so a reader needs the same key bytes and the same transformation.
 */
package app.backup

import app.crypto.AesDecryptor
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.util.encoders.Base64
import java.io.BufferedWriter
import java.io.IOException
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

// Writes the separator line, then the AES encrypted, Base64 encoded text on its own line
// (an empty line if the encryption fails).
@Throws(IOException::class)
fun BufferedWriter.writeEncrypted(strToEncrypt: String) {
    write("1359c4m1llaSaml0v\n")
    val builder = StringBuilder()
    // Runs on every call. Security.addProvider returns -1 and changes nothing when a provider with
    // the same name is already installed, so repeated calls leave a single copy.
    Security.addProvider(BouncyCastleProvider())
    val encrypted: String? = try {
        // AES accepts only 16, 24 or 32 key bytes. Any other length raises InvalidKeyException,
        // which is caught below and leaves the ciphertext line empty.
        val keySpec = SecretKeySpec(AesDecryptor.secretKey.toByteArray(Charset.forName("UTF8")), "AES")
        val input = strToEncrypt.toByteArray(Charset.forName("UTF8"))
        // Holding the Cipher class lock makes concurrent calls in this process encrypt one at a
        // time.
        synchronized(Cipher::class.java) {
            val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, keySpec)
            // With PKCS7 padding, the output is rounded up to the next 16-byte block, and a full
            // extra block is added when the input is already aligned. For example, 20 bytes give
            // 32 and 32 bytes give 48.
            val cipherText = ByteArray(cipher.getOutputSize(input.size))
            // update writes the complete blocks from offset 0 and returns how many bytes it wrote.
            // doFinal continues at that offset with the padded final block.
            cipher.doFinal(cipherText, cipher.update(input, 0, input.size, cipherText, 0))
            String(Base64.encode(cipherText), Charsets.UTF_8)
        }
    } catch (e: UnsupportedEncodingException) {
        // Every caught failure only prints its stack trace and becomes null. The caller is never
        // told, and the marker line has already been written.
        e.printStackTrace()
        null
    } catch (e: IllegalBlockSizeException) {
        e.printStackTrace()
        null
    } catch (e: BadPaddingException) {
        e.printStackTrace()
        null
    } catch (e: InvalidKeyException) {
        e.printStackTrace()
        null
    } catch (e: NoSuchPaddingException) {
        e.printStackTrace()
        null
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        null
    } catch (e: ShortBufferException) {
        e.printStackTrace()
        null
    }
    // A null result is written as an empty string, so each record always takes exactly two lines.
    write(builder.append(encrypted ?: "").append('\n').toString())
}
