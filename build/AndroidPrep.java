/*
 * Prepares Android inputs for a Maven build: main walks the AARs in name order, sends each AAR's
 * jars through explode into the shared class folder, copies manifest, res and assets into a
 * per-AAR folder, then builds and runs one aapt command from what it found. pkg reads a manifest's
 * package attribute, deleteTree clears a folder before it is rewritten, and fail prints an error
 * and exits with status 1. The per-AAR folders and the generated-source folder are cleared on each
 * run; the class folder is not cleared, only overwritten entry by entry.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Run by Maven (exec-maven-plugin, JDK 11+ single-file source launch) in generate-sources:
 *   java build/AndroidPrep.java <basedir> <buildDir> <aarFilesDir> <classesDir>
 * 1. unpacks every AAR found in aarFilesDir to buildDir/aars/NAME/ (AndroidManifest.xml, res/, assets/)
 * 2. extracts every AAR's classes.jar and libs/*.jar into classesDir (target/classes: on the class path of
 *    kotlinc, javac and surefire; kotlinc itself writes to target/kotlin-classes, see the pom)
 * 3. runs Debian's aapt: R.java for the app and every AAR package (--extra-packages) into
 *    buildDir/generated-sources/aapt, and the compiled resources into buildDir/resources.apk
 */
public class AndroidPrep {
  /**
   * Finds a package="..." attribute, allowing spaces around the equals sign; group 1 is the
   * package name.
   */
  static final Pattern PKG = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

  public static void main(String[] a) throws Exception {
    // Arguments are positional and unchecked: fewer than four throws
    // ArrayIndexOutOfBoundsException before any work.
    Path base = Paths.get(a[0]), build = Paths.get(a[1]), aarFiles = Paths.get(a[2]), classes = Paths.get(a[3]);
    // The ANDROID_FRAMEWORK_RES environment variable overrides this path; aapt receives it through
    // -I.
    String fw = System.getenv().getOrDefault("ANDROID_FRAMEWORK_RES",
        "/usr/share/android-framework-res/framework-res.apk");
    if (!Files.isRegularFile(Paths.get(fw)))
      fail(fw + " missing: apt-get install -y aapt android-framework-res");
    Path aars = build.resolve("aars");
    Files.createDirectories(classes);
    List<Path> aarList;
    try (Stream<Path> s = Files.list(aarFiles)) {
      // Sorting makes the order of the -S arguments, and which AAR wins when two jars hold the
      // same class file, independent of directory listing order.
      aarList = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    // Null when the app manifest has no package attribute; then no library package is dropped as
    // equal to it.
    String appPkg = pkg(manifest);
    // The app's res folder is the first -S argument, ahead of every library's.
    List<String> resArgs = new ArrayList<>(List.of("-S", base.resolve("src/main/res").toString()));
    // A TreeSet drops duplicate package names and keeps them sorted, so the joined
    // --extra-packages value is stable.
    SortedSet<String> pkgs = new TreeSet<>();
    int classCount = 0;
    for (Path aar : aarList) {
      // For example, foo-1.0.aar is unpacked to aars/foo-1.0.
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = aars.resolve(name);
      deleteTree(dir);
      Files.createDirectories(dir);
      boolean hasR = false;   // R.txt non-empty: the library's code may use its own R class
      try (ZipFile z = new ZipFile(aar.toFile())) {
        ZipEntry rTxt = z.getEntry("R.txt");
        // getSize returns -1 when the size is unknown, which counts here as no R.txt.
        hasR = rTxt != null && rTxt.getSize() > 0;
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          // Jar entries go straight into the class folder, so a later AAR's class file replaces an
          // earlier one with the same name.
          boolean jar = n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"));
          if (jar) {
            try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) { classCount += explode(in, classes); }
          } else if (n.equals("AndroidManifest.xml") || n.startsWith("res/") || n.startsWith("assets/")) {
            // normalize then startsWith skips entries whose names climb out of the AAR's folder
            // with "..".
            Path out = dir.resolve(n).normalize();
            if (!out.startsWith(dir)) continue;
            Files.createDirectories(out.getParent());
            try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
          }
        }
      }
      Path res = dir.resolve("res");
      // androidx.core's attrs clash with the support library's; its classes (flexbox needs them) read only its ids
      if (name.startsWith("androidx.") && Files.isDirectory(res)) {
        StringBuilder ids = new StringBuilder("<resources>\n");
        // Only items written exactly as <item name="word" type="id"/> are kept; any other spelling
        // is dropped.
        Matcher id = Pattern.compile("<item name=\"\\w+\" type=\"id\"/>").matcher(
            new String(Files.readAllBytes(res.resolve("values/values.xml")), "UTF-8"));
        while (id.find()) ids.append(id.group()).append('\n');
        deleteTree(res);
        Files.createDirectories(res.resolve("values"));
        Files.write(res.resolve("values/ids.xml"), ids.append("</resources>\n").toString().getBytes("UTF-8"));
      }
      if (Files.isDirectory(res)) { resArgs.add("-S"); resArgs.add(res.toString()); }
      Path m = dir.resolve("AndroidManifest.xml");
      boolean hasRes = Files.isDirectory(res);
      // A library gets an R class only if it has resources or a non-empty R.txt and a manifest
      // whose package differs from the app's.
      if ((hasR || hasRes) && Files.isRegularFile(m)) {
        String p = pkg(m);
        if (p != null && !p.equals(appPkg)) pkgs.add(p);
      }
    }
    System.out.println("[AndroidPrep] " + aarList.size() + " AARs, " + classCount + " class-path entries -> " + classes
        + "; R classes for " + pkgs.size() + " library packages");

    Path gen = build.resolve("generated-sources/aapt");
    // Clearing first means packages that are no longer listed leave no old R.java behind.
    deleteTree(gen);
    Files.createDirectories(gen);
    // -m writes R.java under package folders inside -J, and --auto-add-overlay lets the library
    // folders add resources the app lacks.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", fw));
    cmd.addAll(resArgs);
    // Left out when no library qualifies, so the flag never has an empty value.
    if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
    cmd.addAll(List.of("-J", gen.toString(), "-F", build.resolve("resources.apk").toString()));
    System.out.println("[AndroidPrep] " + String.join(" ", cmd));
    Process p;
    // inheritIO sends aapt's output straight to the build log, so this process reads nothing from
    // it.
    try { p = new ProcessBuilder(cmd).inheritIO().start(); }
    catch (IOException e) { fail("cannot run aapt (" + e.getMessage() + "): apt-get install -y aapt android-framework-res"); return; }
    int rc = p.waitFor();
    if (rc != 0) fail("aapt exited with " + rc);
  }

  /**
   * Copies each file entry of one jar into dest and returns the count written; the jar manifest
   * and signature files are skipped.
   */
  static int explode(ZipInputStream in, Path dest) throws IOException {
    int n = 0;
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      String name = e.getName();
      if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF")
          || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
      Path out = dest.resolve(name).normalize();
      // Names that normalize outside dest are skipped and not counted.
      if (!out.startsWith(dest)) continue;
      Files.createDirectories(out.getParent());
      // The copy reads only the current entry, because ZipInputStream ends the stream at the
      // entry's end.
      Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      n++;
    }
    return n;
  }

  /**
   * Returns the first match in the raw text, or null; a match inside an XML comment would also
   * count.
   */
  static String pkg(Path manifest) throws IOException {
    Matcher m = PKG.matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
    return m.find() ? m.group(1) : null;
  }

  /**
   * Does nothing when the path is absent; the reverse sort puts children before their parents, so
   * a/b/c is deleted before a/b and every folder is empty when deleted.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static void fail(String msg) { System.err.println("[AndroidPrep] ERROR: " + msg); System.exit(1); }
}
