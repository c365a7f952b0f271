/*
 * Holds an order-status reply's code and kind, both zero until set.
 */
package app.payment;

public class OrderResult {

	
	private int code=0;
	private int kind=0;
	
	public int getCode() {
		return code;
	}
	public int getKind() {
		return kind;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	
}
