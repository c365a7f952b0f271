package app.pay

import android.util.Base64
import org.json.JSONObject
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/** A store purchase as the store reports it: its signed JSON and signature. purchaseState 0 is purchased. */
class Flow(val originalJson: String, val signature: String?) {
    private val json = JSONObject(originalJson)

    val orderId: String? = json.optString("orderId", null)
    val productId: String? = json.optString("productId", null)
    val sku: String? = productId
    val purchaseTime: Long = json.optLong("purchaseTime")
    val purchaseState: Int = json.optInt("purchaseState", -1)
    val token: String? = json.optString("purchaseToken", json.optString("token", null))
}

/**
 * Checks that signedData was signed (SHA1withRSA) by the key whose base64 X.509 form is publicKey.
 * Any empty part, an unreadable key or a wrong signature fails the check.
 */
fun verifyPurchase(publicKey: String?, signedData: String?, signature: String?): Boolean {
    if (publicKey.isNullOrEmpty() || signedData.isNullOrEmpty() || signature.isNullOrEmpty()) {
        return false
    }
    return try {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(key)
        verifier.update(signedData.toByteArray())
        verifier.verify(Base64.decode(signature, Base64.DEFAULT))
    } catch (e: Exception) {
        false
    }
}
