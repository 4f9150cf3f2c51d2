/*
 * Builds one aapt command from the app's manifest and resources plus each unpacked library
 * resource folder, runs it, then splits the generated R sources and records the outputs. Control
 * runs straight through main. It clears both output trees, assembles the arguments, and stops on a
 * nonzero aapt exit. It then moves every library R.java out of the app tree and writes the test
 * configuration. The res folders and packages.txt must already exist under aars/target/aar-res, in
 * the layout Unpack writes; otherwise Files.list or readAllBytes throws.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * Runs Debian's aapt over the app's manifest and res/ and every unpacked AAR's res/: writes R.java for
 * the app's packages (generated-sources/r, which Kotlin reads too) and the libraries' (r-lib, javac
 * only), the resource APK, and Robolectric's test_config.properties. Args: project dir, target dir.
 */
public class Aapt {
    /**
     * Colon-separated, the form --extra-packages takes; aapt writes an R class into each listed
     * package as well as the manifest's.
     */
    static final String APP_PACKAGES = "com.elberex.core:com.elberex.attestation:com.elberex.info:"
            + "com.elberex.learn:com.elberex.learning_programs:com.elberex.tasks";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path aarRes = base.resolve("aars/target/aar-res");
        Path gen = target.resolve("generated-sources/r");
        Path genLib = target.resolve("generated-sources/r-lib");
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // Old output is removed first so R files of packages no longer listed do not linger; only
        // gen is recreated, since genLib folders are made as files move in.
        deleteTree(gen);
        deleteTree(genLib);
        Files.createDirectories(gen);

        // -m makes package folders under the -J output, and --auto-add-overlay lets later -S
        // folders add resources the first one lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        try (Stream<Path> dirs = Files.list(aarRes)) {
            // Sorted so the overlay order, and so which duplicate resource wins, is the same on
            // every run; folders without res are skipped.
            for (Path dir : dirs.filter(d -> Files.isDirectory(d.resolve("res"))).sorted().collect(Collectors.toList())) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
        }
        // An empty file adds no separator, so the package argument never ends in a stray colon.
        String libPackages = new String(Files.readAllBytes(aarRes.resolve("packages.txt")), "UTF-8").trim();
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", apk.toString(),
                "--extra-packages", APP_PACKAGES + (libPackages.isEmpty() ? "" : ":" + libPackages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Library R classes go where only javac reads them.
        try (Stream<Path> files = Files.walk(gen)) {
            // Collected first so that moving files does not disturb the still-open directory walk.
            for (Path r : files.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                // R files under the app's own package root stay in gen.
                if (gen.relativize(r).startsWith("com/elberex")) continue;
                Path out = genLib.resolve(gen.relativize(r));
                Files.createDirectories(out.getParent());
                Files.move(r, out);
            }
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_custom_package=com.elberex\n").getBytes("UTF-8"));
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
