package start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the backend's replacement (stubs/server) started before the
 * Application is created, hero.server pointing at it. The server's classes stay outside the
 * sandbox, so a test's own calls reach the same state the app's requests do. An exception
 * uncaught on any thread ends the run as Android's own default handler does, printed first; the
 * crash reporter hands it on there.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server.Server.start();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, java.lang.reflect.Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // The crash reporter, which the agreement switches on, reports to the local server in every test.
        sandbox.getRobolectricClassLoader().loadClass("com.tencent.bugly.crashreport.CrashReport")
                .getMethod("setServerUrl", String.class).invoke(null, server.Server.base() + "/crash");
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new FatalHandler());
        }
    }

    /** Android's default handler: the exception is printed, then the process ends. */
    private static class FatalHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            System.err.print("FATAL EXCEPTION in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
            System.exit(10);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server.")
                .build();
    }
}
