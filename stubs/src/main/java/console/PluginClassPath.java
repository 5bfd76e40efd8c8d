// Part of the stand-in for the Minecraft server.
package console;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The system class loader as on the Java 8 servers the plug-in was written for: a URLClassLoader,
 * to which a plug-in may add jars. Chosen with -Djava.system.class.loader=console.PluginClassPath.
 */
public class PluginClassPath extends URLClassLoader {

    public PluginClassPath(ClassLoader parent) {
        super(new URL[0], parent);
    }
}
