/*
 * Returns the no attribute of a response when its one-digit error_code is 0, and null otherwise,
 * including for null or blank input.
 */
package app.payment;

public class ErrorCodeParser {
	
	private final int code;
	private final String errorCodeTag;
	private final String noTag;
	private final String endTag;
	
	public ErrorCodeParser(){
		code = 0;
		errorCodeTag = "error_code=\"";
		noTag = "no=\"";
		endTag = "\"/>";
	}

	protected String parseResult(String result) {
		
		if(result == null){
			return null;
		}else if(result.trim().length() < 1){
			return null;
		}
		int beg1 = result.indexOf(errorCodeTag);
		int beg2 = result.indexOf(noTag);
		int end2 = result.lastIndexOf(endTag);
		// The offsets 12 and 4 are the tag lengths: for error_code="0" no="AB"/> the digit read is
		// 0 and AB is returned.
		int index1 = beg1 + 12;
		int index2 = beg2 + 4;
		int status = Integer.parseInt(result.substring(index1, index1 + 1));
		
		if(status == code){
			String ret = result.substring(index2, end2);
			return ret;
		}
		
		return null;
	}
}
