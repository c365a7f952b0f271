/*
 * Holds the fields of a payment order, set one by one, and turns them into a signed query string.
 * The sign is the UTF-8 MD5 of the field values, concatenated in a fixed order with the key
 * appended. The key itself is never placed in the query.
 */
package app.payment;

import java.io.Serializable;
import java.net.URLEncoder;

public class PayOrder implements Serializable   {
	
	private static final long serialVersionUID = 1L;
	
	private String name = "";
	private String id = "";
	private String fee = "";
	private String bargainorId = "";
	private String imei = "";
	private int serviceType = 0;
	private String customData = "";
	private String key = "";
	
	private int payType = 0;
	

	public String toQueryString() {
		String data = null;
		// A null or blank customData is left out of both the query and the signed text.
		if(customData == null || customData.trim().length() < 1){
			data = "name=" + name + "&id=" + id + "&fee=" + fee + "&bargainorId=" + bargainorId + "&imei=" + imei + "&serviceType=" + serviceType + "&payType="
			+ payType + "&sign="+ Md5Util.md5(name + id + fee + bargainorId + imei + serviceType + payType + key, "UTF-8");
		}else{
			// customData is URL-encoded in the query but hashed raw. In the signed text it sits
			// between serviceType and payType, although in the query it follows payType.
			data = "name=" + name + "&id=" + id + "&fee=" + fee + "&bargainorId=" + bargainorId + "&imei=" + imei + "&serviceType=" + serviceType + "&payType="
			+ payType + "&customData="+ URLEncoder.encode(customData) + "&sign="+ Md5Util.md5(name + id + fee + bargainorId + imei + serviceType + customData + payType+ key, "UTF-8");
		}
		return data;
	}


	public void setImei(String imei) {
		this.imei = imei;
	}


	public void setBargainorId(String bargainorId) {
		this.bargainorId = bargainorId;
	}


	public void setKey(String key) {
		this.key = key;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}


	public void setPayType(int payType) {
		this.payType = payType;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setFee(String fee) {
		this.fee = fee;
	}


	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
}
