package start;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup, listed in robolectric.properties: android.util.Xml.parse reads with native Expat on a
 * device, which Robolectric lacks; this hands the app's parse calls the framework's own host reader
 * (Xml.newXMLReader$ravenwood, the JVM's SAX).
 */
@Implements(android.util.Xml.class)
public class ShadowXml {
    @Implementation
    protected static org.xml.sax.XMLReader newXMLReader() {
        return ReflectionHelpers.callStaticMethod(android.util.Xml.class, "newXMLReader$ravenwood");
    }
}
