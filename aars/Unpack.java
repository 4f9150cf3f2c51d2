import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Unpacks every AAR in target/aar: classes.jar and libs/*.jar into target/classes, res/ into
 * target/aar-res/NAME/res. Writes target/aar-res/packages.txt, the packages of the AARs that declare
 * resources (aapt writes an R class for each).
 */
public class Unpack {
    public static void main(String[] args) throws IOException {
        Path target = Paths.get(args[0]);
        Path classes = target.resolve("classes");
        Path resRoot = target.resolve("aar-res");
        List<String> packages = new ArrayList<>();
        // listFiles gives null when the aar folder does not exist, so the sort then throws.
        File[] aars = target.resolve("aar").toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            // Strips only a trailing .aar, e.g. foo-1.0.aar gives the folder name foo-1.0.
            String name = aar.getName().replaceAll("\\.aar$", "");
            boolean hasResources = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String path = entry.getName();
                    if (entry.isDirectory()) continue;
                    // Nested jars are read straight from the archive stream and never written to
                    // disk.
                    if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                        unzipClasses(zip.getInputStream(entry), classes);
                    } else if (path.startsWith("res/")) {
                        Path out = resRoot.resolve(name).resolve(path);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(entry)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    } else if (path.equals("R.txt")) {
                        // A zero-size R.txt means no resources; getSize is -1 when the size is
                        // unknown, which also counts as none.
                        hasResources = entry.getSize() > 0;
                    } else if (path.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                        // Takes the first package attribute found by a plain regex over the
                        // manifest text.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            // A package is listed only when the library has both resources and a package to hold
            // their R class.
            if (hasResources && pkg != null) packages.add(pkg);
        }
        Files.createDirectories(resRoot);
        // Written even when empty, because Aapt reads this file unconditionally.
        Files.write(resRoot.resolve("packages.txt"), String.join(":", packages).getBytes("UTF-8"));
    }

    private static void unzipClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            // META-INF is skipped so per-jar manifests and signatures are not merged into the
            // shared folder.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            // ZipInputStream ends the data at the current entry's boundary, so copy takes just
            // this entry; in stays open, and the caller's ZipFile closes its source.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
