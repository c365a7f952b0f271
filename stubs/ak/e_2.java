// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no served package provides; the app
// names its UiError ak.e_2.
package ak;

public class e_2 {
    /** errorCode */
    public final int a;
    /** errorMessage */
    public final String b;
    /** errorDetail */
    public final String c;

    public e_2(int errorCode, String errorMessage, String errorDetail) {
        a = errorCode;
        b = errorMessage;
        c = errorDetail;
    }
}
