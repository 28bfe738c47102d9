/*
 * Runs the javac target of the example build file through AntBuild and checks what that compile
 * does. Each test passes a fresh temporary folder as the build property, so output from one test
 * never reaches another. Some tests also write a small demo source into a new src folder. The
 * checks cover class files landing in the destination, error and warning lines with their numbers,
 * the final error count, and the line where the compiler names the options it does not honour.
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

public class OjcAdapterTest {

    private static final String EXAMPLE = "example/build.xml";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Runs the example's javac target on the sources under src into a new folder. */
    private AntBuild compile(File src, String... properties) throws IOException {
        // Four more slots for the build and src name/value pairs, which go ahead of the caller's
        // pairs.
        String[] all = new String[properties.length + 4];
        all[0] = "build";
        // A new folder on each call, so two compiles in one test never share output.
        all[1] = temp.newFolder().getPath();
        all[2] = "src";
        all[3] = src.getAbsolutePath();
        System.arraycopy(properties, 0, all, 4, properties.length);
        return new AntBuild(EXAMPLE, "javac", all);
    }

    /** Writes demo/Name.java under a new source folder and gives that folder. */
    private File source(String name, String body) throws IOException {
        File src = temp.newFolder();
        AntBuild.source(src, name, body);
        return src;
    }

    @Test
    public void compilesIntoDestdir() {
        AntBuild build = new AntBuild(EXAMPLE, "javac", "build", temp.getRoot().getPath());
        assertNull(build.failure);
        // The target puts its classes in a javac folder under build, as these paths expect.
        assertTrue(new File(temp.getRoot(), "javac/demo/Hello.class").isFile());
        assertTrue(new File(temp.getRoot(), "javac/demo/util/Greeter.class").isFile());
    }

    @Test
    public void errorsFailTheBuild() throws IOException {
        File src = source("Broken", "  int i = \"text\";\n");
        AntBuild build = compile(src);
        assertNotNull(build.failure);
        String path = new File(src, "demo/Broken.java").getPath();
        String line = build.message(Project.MSG_ERR, path + ":3: error #");
        // The error number must be digits, as in "Broken.java:3: error #12: incompatible types:
        // ...".
        assertTrue(line, line.matches(".*:3: error #\\d+: incompatible types: .*"));
        // The count summary is the last message logged; with two bad lines the second build below
        // gives the plural "2 errors".
        assertEquals("1 error", lastMessage(build));

        // The name Broken can be used again because source makes a new folder for it.
        build = compile(source("Broken", "  int i = \"text\";\n  String s = 1;\n"));
        assertNotNull(build.failure);
        assertEquals("2 errors", lastMessage(build));
    }

    private String lastMessage(AntBuild build) {
        return build.events.get(build.events.size() - 1).getMessage();
    }

    @Test
    public void warningAloneDoesNotFail() throws IOException {
        // The deprecated Date constructor must give a line-3 warning, and a warning alone leaves
        // failure null.
        AntBuild build = compile(source("Old", "  Object date = new java.util.Date(1, 2, 3);\n"));
        assertNull(build.failure);
        assertNotNull(build.message(Project.MSG_WARN, "Old.java:3: warning #"));
    }

    @Test
    public void propertiesAndMsglimitReachTheCompiler() throws IOException {
        // Compiles the example's own sources; the expected line pairs these properties with
        // -warn:486 -warn:487, -noquiet and -exclude demo.Hello, followed by -msglimit:-1.
        AntBuild build = compile(new File("example/src"), "ojc.partially.used.import.warnings", "yes",
                                 "ojc.quiet", "off", "ojc.exclude.class", "demo.Hello");
        assertNotNull(build.message(Project.MSG_INFO, "not honoured: -warn:486 -warn:487 -noquiet "
                                    + "-exclude demo.Hello -msglimit:-1"));

        build = new AntBuild("src/test/resources/rules.xml", "compilerarg-msglimit",
                             "build", temp.newFolder().getPath());
        assertNull(build.failure);
        String line = build.message(Project.MSG_INFO, "not honoured:");
        // Only the ending is checked, so -msglimit:10, set by the rules target, must be the last
        // option named.
        assertTrue(line, line.endsWith(": -msglimit:10"));
    }
}
