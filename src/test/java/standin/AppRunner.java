// The runner of the tests and of the start: Robolectric's, except that the Apache HttpClient classes come from
// httpclient's jar, not from android-all, whose few org.apache.http.conn classes (SSLSocketFactory, ...) break HTTPS.
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Names beginning with org.apache.http. are left to the parent class loader, so those
        // classes load from the ordinary classpath rather than through Robolectric's sandbox
        // loader; the builder starts from the inherited configuration, so all its other rules
        // stay.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
    }
}
