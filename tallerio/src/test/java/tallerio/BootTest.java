/*
 * Boots on an empty plugin folder, checks that the boot plugin is then the only plugin, and checks
 * that a URL scheme registered through Protocols opens through its handler.
 */
package tallerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootTest
{
    @Test
    void bootOnEmptyFolderKeepsBootPluginAndServesRegisteredProtocols(@TempDir Path empty) throws Exception
    {
        // The property points the boot at an empty folder, so no other plugin can be found.
        System.setProperty("TALLERIO_PLUGIN_PATH", empty.toString());
        Boot.INSTANCE.start();
        
        assertEquals(List.of(Boot.INSTANCE), Plugin.all());
        
        URLConnection connection = new URLConnection(null)
        {
            @Override
            public void connect() { }
        };
        Protocols.register("tallerio-test", new URLStreamHandler()
        {
            @Override
            protected URLConnection openConnection(URL u) { return connection; }
        });
        // Same instance: the connection came from the registered handler.
        assertSame(connection, new URL("tallerio-test:anything").openConnection());
    }
}
