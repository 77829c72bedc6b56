import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by maven-antrun-plugin): Maven puts no AAR on a class path, so this copies the
 * classes of every AAR in a folder (classes.jar and libs/*.jar) into a classes folder. Given the
 * app's src/main, it also runs Debian's aapt over the app's resources and those of the AARs, to
 * make R (for the app and for every AAR that has resources) and the resource apk Robolectric reads.
 *
 * Usage: UnpackAars aarDir classesDir [srcMainDir genDir apkFile]
 */
public class UnpackAars {
  public static void main(String[] args) throws Exception {
    Path aarDir = Paths.get(args[0]), classes = Paths.get(args[1]);
    Path resRoot = aarDir.resolveSibling(aarDir.getFileName() + "-res");
    Set<String> resDirs = new LinkedHashSet<>();
    Set<String> packages = new TreeSet<>();
    File[] aars = aarDir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
    Arrays.sort(aars);
    for (File aar : aars) {
      String name = aar.getName().replaceAll("\\.aar$", "");
      // androidx attributes clash with the support library's, so their res/ stays out.
      boolean takeRes = args.length > 2 && !name.startsWith("androidx.");
      Path unpacked = resRoot.resolve(name);
      try (ZipFile zip = new ZipFile(aar)) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            unzip(new ZipInputStream(zip.getInputStream(e)), classes);
          } else if (n.equals("R.txt") && e.getSize() != 0) {
            packages.add(packageOf(zip));
          } else if (takeRes && n.startsWith("res/") && !e.isDirectory()) {
            copy(zip.getInputStream(e), unpacked.resolve(n));
            resDirs.add(unpacked.resolve("res").toString());
          }
        }
      }
    }
    if (args.length > 2) {
      Files.createDirectories(Paths.get(args[3]));
      List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
          "--auto-add-overlay", "-M", args[2] + "/AndroidManifest.xml", "-S", args[2] + "/res"));
      for (String dir : resDirs) {
        cmd.add("-S");
        cmd.add(dir);
      }
      cmd.addAll(Arrays.asList("-I", "/usr/share/android-framework-res/framework-res.apk",
          "-J", args[3], "-F", args[4], "--extra-packages", String.join(":", packages)));
      int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
      if (rc != 0) {
        throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
      }
    }
  }

  static String packageOf(ZipFile zip) throws IOException {
    try (InputStream in = zip.getInputStream(zip.getEntry("AndroidManifest.xml"))) {
      Matcher m = Pattern.compile("package=\"([^\"]+)\"")
          .matcher(new String(in.readAllBytes(), "UTF-8"));
      if (!m.find()) {
        throw new IllegalStateException("no package in the manifest of " + zip.getName());
      }
      return m.group(1);
    }
  }

  static void unzip(ZipInputStream in, Path to) throws IOException {
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      if (!e.isDirectory()) {
        copy(in, to.resolve(e.getName()));
      }
    }
  }

  static void copy(InputStream in, Path out) throws IOException {
    Files.createDirectories(out.getParent());
    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
  }
}
