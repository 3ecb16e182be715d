package ng.slots.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import dalvik.system.DexFile;

/**
 * Fills a gap of the host, not of the app: Robolectric's DexFile has no natives, so Sugar could
 * not list the app's classes to make its tables. Here the "dex" lists the .class files found in
 * the class path's directories, as the app's dex would list its classes on a device.
 */
@Implements(DexFile.class)
public class ShadowDexFileListing extends ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources(""))) {
            if (!"file".equals(url.getProtocol())) continue;
            Path root = Paths.get(new File(url.getPath()).getPath());
            try (Stream<Path> files = Files.walk(root)) {
                names.addAll(files.map(root::relativize).map(Path::toString)
                        .filter(name -> name.endsWith(".class"))
                        .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                        .collect(Collectors.toList()));
            }
        }
        return Collections.enumeration(names);
    }
}
