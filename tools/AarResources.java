import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build-time step for a Maven build of an Android app without Gradle (run by exec-maven-plugin
 * in generate-sources as {@code java tools/AarResources.java <basedir> [pkg:pkg...]}; needs only the JDK and
 * Debian's aapt + android-framework-res).
 *
 * <ol>
 *   <li>unpacks every target/aar/*.aar (put there by maven-dependency-plugin:copy-dependencies)
 *       into target/aar/NAME/, and the classes of its classes.jar and libs/*.jar into
 *       target/classes, so javac, kotlinc and surefire see them;</li>
 *   <li>rewrites the few things in library res/ that Android 10's aapt (v1) rejects;</li>
 *   <li>runs aapt once over src/main/res plus every library res/ and writes R.java for the app
 *       package, every library package and the extra packages given as the second argument
 *       (':'-separated), plus target/resources.ap_;</li>
 *   <li>writes com/android/tools/test_config.properties into target/test-classes for Robolectric.</li>
 * </ol>
 */
public class AarResources {
  public static void main(String[] args) throws Exception {
    Path base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
    Path target = base.resolve("target");
    Path aarDir = target.resolve("aar");
    Path classes = target.resolve("classes");
    Path gen = target.resolve("generated-sources/aapt");
    Path apk = target.resolve("resources.ap_");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    Path appAssets = base.resolve("src/main/assets");
    String aapt = env("AAPT", "aapt");
    String framework = env("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk");

    if (!Files.exists(Paths.get(framework)))
      fail("missing " + framework + ": apt-get install aapt android-framework-res");
    List<Path> aars;
    try (Stream<Path> s = Files.list(aarDir)) {
      aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    // Fingerprint: skip everything when nothing changed since the last run.
    StringBuilder fp = new StringBuilder(String.join(" ", args) + "\n");
    for (Path p : aars) fp.append(p.getFileName()).append(Files.size(p)).append('\n');
    for (Path root : List.of(manifest, appRes, appAssets, base.resolve("tools/AarResources.java")))
      if (Files.exists(root)) try (Stream<Path> s = Files.walk(root)) {
        for (Path p : s.sorted().collect(Collectors.toList()))
          fp.append(base.relativize(p)).append(Files.getLastModifiedTime(p)).append('\n');
      }
    Path stamp = classes.resolve(".aar-resources.stamp");   // gone when target/classes is wiped
    Path testConfig = target.resolve("test-classes/com/android/tools/test_config.properties");
    if (Files.exists(stamp) && Files.readString(stamp).equals(fp.toString()) && Files.exists(apk)
        && Files.exists(testConfig) && Files.isDirectory(gen)) {
      System.out.println("[aar-resources] up to date");
      return;
    }

    // 1. unpack AARs, classes into target/classes
    List<Lib> libs = new ArrayList<>();
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = aarDir.resolve(name);
      deleteTree(dir);
      unzip(aar, dir, e -> true);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
          s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      for (Path jar : jars)
        unzip(jar, classes, e -> !e.equals("META-INF/MANIFEST.MF") && !e.endsWith("module-info.class")
            && !e.startsWith("META-INF/versions/"));
      Lib lib = new Lib();
      lib.name = name;
      lib.dir = dir;
      lib.pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      Path rtxt = dir.resolve("R.txt");
      lib.hasR = Files.exists(rtxt) && Files.size(rtxt) > 0;
      lib.res = dir.resolve("res");
      if (!Files.isDirectory(lib.res) || isEmptyDir(lib.res)) lib.res = null;
      lib.assets = dir.resolve("assets");
      if (!Files.isDirectory(lib.assets) || isEmptyDir(lib.assets)) lib.assets = null;
      libs.add(lib);
    }
    // aapt: the first -S wins for files and simple values (styles and styleables are merged);
    // so: app res first, then the libraries by name.
    libs.sort(Comparator.comparing(l -> l.name));

    // 2. make library res/ acceptable to aapt v1
    Set<String> enumAttrs = new HashSet<>();   // attrs already defined with <enum>/<flag> children
    if (Files.isDirectory(appRes)) fixValues(appRes, enumAttrs, false);   // reads only: never edits src/
    for (Lib l : libs) if (l.res != null) { fixValues(l.res, enumAttrs, true); inlineMacros(l.res); fixNewerRes(l.res); }

    // 3. aapt
    deleteTree(gen);
    Files.createDirectories(gen);
    LinkedHashSet<String> pkgs = new LinkedHashSet<>();
    for (Lib l : libs) if (l.hasR && l.pkg != null) pkgs.add(l.pkg);
    String appPkg = manifestPackage(manifest);
    // the app's own packages that use a bare R (extra arguments, ':'-separated)
    if (args.length > 1) pkgs.addAll(Arrays.asList(args[1].split(":")));
    pkgs.remove(appPkg);
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework,
        "-J", gen.toString(), "-F", apk.toString()));
    if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Lib l : libs) if (l.res != null) { cmd.add("-S"); cmd.add(l.res.toString()); }
    if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
    for (Lib l : libs) if (l.assets != null) { cmd.add("-A"); cmd.add(l.assets.toString()); }
    Files.deleteIfExists(apk);
    Process p;
    try {
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      fail("cannot run " + aapt + " (" + e.getMessage() + "): apt-get install aapt android-framework-res");
      return;
    }
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println(out);
      fail("aapt failed (" + rc + "): " + String.join(" ", cmd));
    }

    // 4. Robolectric's build-system API (read by org.robolectric.internal.DefaultManifestFactory)
    Files.createDirectories(testConfig.getParent());
    Files.writeString(testConfig,
        "android_merged_manifest=" + manifest + "\n"
            + "android_resource_apk=" + apk + "\n"
            + "android_custom_package=" + appPkg + "\n");
    Files.writeString(stamp, fp.toString());
    System.out.println("[aar-resources] " + aars.size() + " AARs, R for " + (pkgs.size() + 1)
        + " packages, " + apk.getFileName() + " " + Files.size(apk) / 1024 + " KiB");
  }

  static class Lib {
    String name, pkg;
    Path dir, res, assets;
    boolean hasR;
  }

  // --- res/ rewriting --------------------------------------------------------------------------

  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  static final Pattern LSTAR = Pattern.compile("<attr\\s+name=\"android:lStar\"\\s*/>");
  static final Pattern ATTR_WITH_BODY = Pattern.compile("<attr\\b([^>]*[^/])>(.*?)</attr>", Pattern.DOTALL);
  static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");
  static final Pattern ANDROID_ATTR_FORMAT =
      Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>");
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>");
  static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\">([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  /**
   * - {@code <id name="x"/>} (aapt2 shorthand) -> {@code <item type="id" name="x"/>}
   * - {@code <attr name="android:lStar"/>} (API 31 attr, unknown to the API 29 framework-res) ->
   *   a local attr {@code android_lStar}: R.styleable keeps its ColorStateListItem_android_lStar field
   * - an attr with enum/flag values that an earlier res dir already defined -> plain reference
   *   (aapt v1 rejects the second definition as "already defined with incompatible format")
   * - {@code <attr format="f" name="android:x"/>} in a styleable -> {@code <attr name="android:x"/>}
   *   (aapt v1: "has already been defined")
   * - {@code <dimen name="x">30%</dimen>} -> a fraction-typed dimen item (aapt v1: "Fraction types
   *   not allowed")
   */
  static void fixValues(Path res, Set<String> enumAttrs, boolean rewrite) throws IOException {
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
          && f.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
    }
    Set<String> mine = new HashSet<>();
    for (Path f : files) {
      String s = Files.readString(f, StandardCharsets.UTF_8);
      String t = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
      t = LSTAR.matcher(t).replaceAll("<attr name=\"android_lStar\" format=\"float\"/>");
      t = ANDROID_ATTR_FORMAT.matcher(t).replaceAll("<attr name=\"$1\"/>");
      t = FRACTION_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      Matcher m = ATTR_WITH_BODY.matcher(t);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        Matcher n = NAME.matcher(m.group(1));
        String name = n.find() ? n.group(1) : null;
        String rep = m.group();
        if (name != null && (m.group(2).contains("<enum") || m.group(2).contains("<flag"))) {
          if (enumAttrs.contains(name)) rep = "<attr name=\"" + name + "\"/>";
          else mine.add(name);
        }
        m.appendReplacement(sb, Matcher.quoteReplacement(rep));
      }
      m.appendTail(sb);
      t = sb.toString();
      if (rewrite && !t.equals(s)) Files.writeString(f, t, StandardCharsets.UTF_8);
    }
    enumAttrs.addAll(mine);
  }

  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");

  /**
   * Resource folders for API levels above the framework-res that aapt links against (29) name
   * attributes and colours it lacks: they are dropped (the default folders stay). In layouts,
   * {@code @id/x} may name an id declared later in the file, which aapt v1 rejects: {@code @+id/x}.
   */
  static void fixNewerRes(Path res) throws IOException {
    List<Path> dirs;
    try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
    for (Path d : dirs) {
      Matcher m = API_QUALIFIER.matcher(d.getFileName().toString());
      if (m.find() && Integer.parseInt(m.group(1)) > 29) { deleteTree(d); continue; }
      if (!d.getFileName().toString().startsWith("layout")) continue;
      try (Stream<Path> s = Files.list(d)) {
        for (Path f : s.collect(Collectors.toList())) {
          String t = Files.readString(f, StandardCharsets.UTF_8);
          String u = t.replace("\"@id/", "\"@+id/");
          if (!u.equals(t)) Files.writeString(f, u, StandardCharsets.UTF_8);
        }
      }
    }
  }

  /**
   * aapt2's {@code <macro name="m">value</macro>} (material >= 1.7) is unknown to aapt v1: the
   * definitions are dropped and every {@code @macro/m} in the library's res/ becomes its value.
   */
  static void inlineMacros(Path res) throws IOException {
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(f -> f.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
    }
    Map<String, String> macros = new HashMap<>();
    for (Path f : files) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      String s = Files.readString(f, StandardCharsets.UTF_8);
      Matcher m = MACRO.matcher(s);
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
      if (!macros.isEmpty()) Files.writeString(f, MACRO.matcher(s).replaceAll(""), StandardCharsets.UTF_8);
    }
    if (macros.isEmpty()) return;
    for (Path f : files) {
      String s = Files.readString(f, StandardCharsets.UTF_8), t = s;
      for (int i = 0; i < 5 && MACRO_REF.matcher(t).find(); i++)
        t = MACRO_REF.matcher(t).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
      if (!t.equals(s)) Files.writeString(f, t, StandardCharsets.UTF_8);
    }
  }

  // --- helpers ---------------------------------------------------------------------------------

  static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = PACKAGE.matcher(Files.readString(manifest, StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : null;
  }

  interface EntryFilter { boolean accept(String name); }

  static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !filter.accept(e.getName())) continue;
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) continue;
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static boolean isEmptyDir(Path d) throws IOException {
    try (Stream<Path> s = Files.list(d)) { return s.findAny().isEmpty(); }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }

  static void fail(String msg) {
    System.err.println("[aar-resources] ERROR: " + msg);
    System.exit(1);
  }

  static String env(String k, String def) {
    String v = System.getenv(k);
    return v == null || v.isEmpty() ? def : v;
  }
}
