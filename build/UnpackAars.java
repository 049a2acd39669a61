import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks classes.jar and libs/*.jar of every AAR in a folder (args[0]) into a class
 * folder (args[1]), since Maven puts no AAR on a class path.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives null when args[0] is not a readable folder, and the step then writes
        // nothing.
        if (aars == null) {
            return;
        }
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(entry), out);
                    }
                }
            }
        }
    }

    private static void unpackJar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            if (entry.isDirectory() || entry.getName().equals("META-INF/MANIFEST.MF")) {
                continue;
            }
            Path target = out.resolve(entry.getName());
            Files.createDirectories(target.getParent());
            // Only the current entry is copied, because the zip stream stops at that entry's end.
            // A file with the same path from an earlier jar is overwritten, so the last jar read
            // wins.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
