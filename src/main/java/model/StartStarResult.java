/*
 * Holds the reply to putting a record on the star list: a result code, a message, content and
 * detail. All four have setters, but only result and message can be read back.
 */
package model;

public class StartStarResult {
    private int result;
    private String message;
    private String content;
    private String detail;

    public void setResult(int result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** 0 when the record was put on the star list. */
    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
