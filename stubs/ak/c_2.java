// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no served package provides; the app
// names its IUiListener ak.c_2.
package ak;

public interface c_2 {
    /** onError */
    void a(e_2 error);

    /** onWarning */
    void b(int code);

    /** onComplete */
    void c(Object response);

    void onCancel();
}
