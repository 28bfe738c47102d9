/*
 * Runs targets of the example build file and of a rules file through AntBuild to test the ojc
 * task. The tests cover compiling packages into a destination and a type error that fails the
 * build with the source line logged. They also cover an executable that cannot start, parameters
 * rejected with fixed messages, packages read from a package file, and the full command line the
 * task logs. The temporary root goes in as the build property, and each target writes under its
 * own subfolder there.
 */
package oracle.ojc.ant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OjcTest {

  private static final String EXAMPLE = "example/build.xml";
  private static final String RULES = "src/test/resources/rules.xml";

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private String buildDir() {
    return temp.getRoot().getPath();
  }

  @Test
  public void compilesPackagesIntoDestdir() {
    AntBuild build = new AntBuild(EXAMPLE, "ojc", "build", buildDir());
    assertNull(build.failure);
    assertTrue(new File(temp.getRoot(), "ojc/demo/Hello.class").isFile());
    assertTrue(new File(temp.getRoot(), "ojc/demo/util/Greeter.class").isFile());
  }

  @Test
  public void typeErrorFailsTheBuild() throws IOException {
    // The space in this folder name makes the test cover a source path that contains one.
    File src = temp.newFolder("src dir");
    File source = AntBuild.source(src, "Broken", "  int i = \"text\";\n");
    AntBuild build = new AntBuild(EXAMPLE, "ojc", "build", buildDir(), "src", src.getPath());
    assertTrue(build.failure.getMessage().startsWith("OJC failed"));
    assertNotNull(build.message(Project.MSG_ERR, source.getPath() + ":3: error #"));
  }

  @Test
  public void executableThatCannotStart() {
    AntBuild build = new AntBuild(EXAMPLE, "ojc", "build", buildDir(),
                                  "ojc.executable", buildDir() + "/none");
    assertEquals("error executing OJC!", build.failure.getMessage());
  }

  @Test
  public void validateParameters() {
    assertEquals("packages or sourcefiles must be specified!",
                 new AntBuild(RULES, "no-sources").failure.getMessage());
    assertEquals("invalid value 'Maybe' for deprecation parameter",
                 new AntBuild(RULES, "bad-deprecation").failure.getMessage());
    assertEquals("invalid value 'all' for updateImports parameter",
                 new AntBuild(RULES, "bad-updateimports").failure.getMessage());
  }

  @Test
  public void packagefile() {
    AntBuild build = new AntBuild(EXAMPLE, "packagefile", "build", buildDir());
    assertNull(build.failure);
    // The verbose log shows the packages from the package file passed after -p, followed by the
    // sourcepath.
    assertNotNull(build.message(Project.MSG_VERBOSE, " -p demo demo.util -sourcepath "));
    assertTrue(new File(temp.getRoot(), "packagefile/demo/util/Greeter.class").isFile());

    // The message gives the file's absolute path, resolved here against the working folder.
    String missing = new File("src/test/resources/missing.txt").getAbsolutePath();
    assertEquals("Packagefile " + missing + " not found.",
                 new AntBuild(RULES, "missing-packagefile").failure.getMessage());
  }

  @Test
  public void commandLine() {
    AntBuild build = new AntBuild(RULES, "command-line");
    assertNull(build.failure);
    // The logged line starts with echo, the executable the target names, and gives every option in
    // order, so a change in option order fails here.
    assertNotNull(build.message(Project.MSG_VERBOSE, "OJC Command Line: echo -extdirs x,y -recurse 2 "
                                + "-warn:486 -warn:487 -nowarn:1 -encoding UTF-8 -obfuscate -g:lines -msglimit:-1 "
                                + "-deprecation -exclude a;b -p demo"));
  }
}
