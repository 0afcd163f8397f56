// Build step run by exec-maven-plugin (java tools/BuildTool.java BASEDIR PACKAGE) in generate-sources:
// 1. copies src/main/java, less the files named in tools/excluded-sources.txt, to target/app-src;
// 2. unpacks each library AAR's classes (and libs/*.jar) into target/classes (test AARs: target/test-classes)
//    and its res/ into target/aar-res, mended for aapt v1;
// 3. runs aapt: R for the app and every library package, and the resource apk Robolectric loads;
// 4. writes BuildConfig and Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class BuildTool {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        String pkg = args[1];
        target = base.resolve("target");
        copySources();
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        unpackAars(target.resolve("aars"), target.resolve("classes"), resDirs, packages);
        unpackAars(target.resolve("test-aars"), target.resolve("test-classes"), null, null);
        runAapt(pkg, resDirs, packages);
        writeBuildConfig(pkg);
        writeTestConfig(pkg);
    }

    static void copySources() throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("app-src");
        Set<String> excluded = new HashSet<>();
        Path list = base.resolve("tools/excluded-sources.txt");
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                line = line.replaceAll("#.*", "").trim();
                if (!line.isEmpty()) excluded.add(line.split("\\s+")[0]);
            }
        }
        deleteTree(out);
        // Classes compiled from sources now on the leave-out list must not linger in target/classes.
        for (String pkg : List.of("unnamed", "com/ralvalix", "com/mivitra", "net/sqlcipher")) deleteTree(target.resolve("classes").resolve(pkg));
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
                if (excluded.contains(rel)) continue;
                Path dest = out.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unpackAars(Path dir, Path classes, List<String> resDirs, List<String> packages) throws IOException {
        if (!Files.isDirectory(dir)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.list(dir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classes);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path resOut = target.resolve("aar-res").resolve(name);
            String manifestPackage = null;
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unzipJar(in, classes); }
                    } else if (n.equals("AndroidManifest.xml")) {
                        String xml = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                        if (m.find()) manifestPackage = m.group(1);
                    } else if (n.startsWith("res/") && resDirs != null && !name.startsWith("support-")) {
                        // the old support libraries' resources stand in androidx under the same names
                        hasRes = true;
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) data = mendLibraryXml(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Path dest = resOut.resolve(n);
                        Files.createDirectories(dest.getParent());
                        Files.write(dest, data);
                    }
                }
            }
            if (resDirs != null && hasRes) resDirs.add(resOut.resolve("res").toString());
            if (packages != null && manifestPackage != null && !packages.contains(manifestPackage)) packages.add(manifestPackage);
        }
    }

    /** aapt v1 (API 29) reads these library resources only after three mends. */
    static String mendLibraryXml(String name, String xml) {
        if (name.startsWith("res/values")) {
            StringBuilder sb = new StringBuilder();
            Matcher styleable = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(xml);
            int last = 0;
            while (styleable.find()) {
                sb.append(xml, last, styleable.start());
                sb.append(styleable.group().replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1"));
                last = styleable.end();
            }
            sb.append(xml.substring(last));
            xml = sb.toString().replaceAll("<id name=", "<item type=\"id\" name=");
        } else if (name.startsWith("res/layout")) {
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    static void unzipJar(InputStream in, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            boolean keep = n.endsWith(".class") || n.endsWith(".kotlin_module") || !n.startsWith("META-INF/");
            if (!keep || n.equals("module-info.class")) continue;
            Path dest = out.resolve(n).normalize();
            if (!dest.startsWith(out)) continue;
            Files.createDirectories(dest.getParent());
            Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void runAapt(String pkg, List<String> resDirs, List<String> packages) throws Exception {
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk"));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        packages.remove(pkg);
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static void writeBuildConfig(String pkg) throws IOException {
        Path f = target.resolve("generated-sources/r/" + pkg.replace('.', '/') + "/BuildConfig.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "package " + pkg + ";\n\npublic final class BuildConfig {\n"
                + "  public static final boolean DEBUG = true;\n"
                + "  public static final String APPLICATION_ID = \"" + pkg + "\";\n"
                + "  public static final String BUILD_TYPE = \"debug\";\n"
                + "  public static final int VERSION_CODE = 1;\n"
                + "  public static final String VERSION_NAME = \"1.0\";\n"
                + "  public static final Boolean SOCKET_V2 = true;\n}\n");
    }

    static void writeTestConfig(String pkg) throws IOException {
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + pkg + "\n");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
        }
    }
}
