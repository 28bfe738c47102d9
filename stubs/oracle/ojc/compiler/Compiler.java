/*
 * Stand-in for the ojc compiler, which can't be had here. It reads the arguments that the Ojc task
 * and OjcAdapter give, hands the compiling on to the JDK's own compiler (javax.tools) and reports
 * its diagnostics through a Log. Options that it does not honour are named on one line.
 */
package oracle.ojc.compiler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;

public class Compiler {

    /** Passed on to javac with the value that follows them. */
    private static final List<String> PASSED_WITH_VALUE =
        Arrays.asList("-d", "-classpath", "-encoding", "-source", "-target");

    /** Passed on to javac as they are; so is any -g:X. */
    private static final List<String> PASSED =
        Arrays.asList("-g", "-nowarn", "-deprecation", "-verbose");

    /** Not honoured; the value that follows them is consumed. */
    private static final List<String> IGNORED_WITH_VALUE = Arrays.asList("-bootclasspath", "-extdirs",
        "-make", "-library", "-deploy", "-warningtags", "-exclude", "-rx");

    /**
     * The command line behind the ojc executable: each diagnostic goes to standard output as
     * "path:line: error #N: text", and the exit status is 1 when there was an error.
     */
    public static void main(String[] args) {
        ConsoleLog log = new ConsoleLog();
        main(args, log);
        System.exit(log.errors > 0 ? 1 : 0);
    }

    public static void main(String[] args, final Log log) {
        List<String> options = new ArrayList<String>();
        List<String> sourcepath = new ArrayList<String>();
        List<String> packages = new ArrayList<String>();
        List<File> files = new ArrayList<File>();
        StringBuilder ignored = new StringBuilder();
        boolean inPackages = false;
        int levels = 0;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-")) {
                inPackages = arg.equals("-p");
            }
            if (PASSED_WITH_VALUE.contains(arg)) {
                options.add(arg);
                options.add(args[++i]);
            } else if (PASSED.contains(arg) || arg.startsWith("-g:")) {
                options.add(arg);
            } else if (arg.equals("-sourcepath")) {
                for (String entry : args[++i].split("[;" + File.pathSeparator + "]")) {
                    if (entry.length() > 0) {
                        sourcepath.add(entry);
                    }
                }
            } else if (arg.equals("-recurse")) {
                // Without a number every level below the package is compiled.
                levels = -1;
                if (i + 1 < args.length && args[i + 1].matches("\\d+")) {
                    levels = Integer.parseInt(args[++i]);
                }
            } else if (arg.equals("-p") || arg.equals("-s")) {
                // What follows is a list of packages or of source files.
            } else if (arg.startsWith("-")) {
                ignored.append(' ').append(arg);
                if (IGNORED_WITH_VALUE.contains(arg)) {
                    ignored.append(' ').append(args[++i]);
                }
            } else if (inPackages) {
                packages.add(arg);
            } else {
                files.add(new File(arg));
            }
        }
        if (ignored.length() > 0) {
            log.println("ojc stand-in: options not honoured:" + ignored);
        }

        List<String> roots = sourcepath.isEmpty() ? Arrays.asList(".") : sourcepath;
        for (String pkg : packages) {
            for (String root : roots) {
                addPackage(new File(root, pkg.replace('.', File.separatorChar)), levels, files);
            }
        }
        if (!sourcepath.isEmpty()) {
            options.add("-sourcepath");
            options.add(String.join(File.pathSeparator, sourcepath));
        }

        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticListener<JavaFileObject> listener = new DiagnosticListener<JavaFileObject>() {
            public void report(Diagnostic<? extends JavaFileObject> diagnostic) {
                Compiler.report(diagnostic, log);
            }
        };
        // Diagnostics from reading the sources, such as a byte the encoding can't map, come here.
        StandardJavaFileManager fileManager = javac.getStandardFileManager(listener, null, null);
        javac.getTask(null, fileManager, listener, options, null,
                      fileManager.getJavaFileObjectsFromFiles(files)).call();
    }

    /**
     * Adds the .java files in dir and, while levels is not 0, those of its subfolders; a negative
     * level has no bound.
     */
    private static void addPackage(File dir, int levels, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isFile() && child.getName().endsWith(".java")) {
                files.add(child);
            } else if (child.isDirectory() && levels != 0) {
                addPackage(child, levels - 1, files);
            }
        }
    }

    private static void report(final Diagnostic<? extends JavaFileObject> diagnostic, Log log) {
        final String message = diagnostic.getMessage(null);
        ErrorInfo info = new ErrorInfo() {
            public int getNumber() {
                // javac's diagnostics have names, not numbers: the name gives a steady number.
                return (diagnostic.getCode().hashCode() & 0x7fffffff) % 1000;
            }

            public String getMessage() {
                return message;
            }
        };
        Storage source = null;
        if (diagnostic.getSource() != null) {
            source = new Storage() {
                public String getPath() {
                    return diagnostic.getSource().getName();
                }
            };
        }
        long line = Math.max(diagnostic.getLineNumber(), 0);
        long column = Math.min(Math.max(diagnostic.getColumnNumber(), 0), 0xfff);
        int pos = (int) (line << 12 | column);
        switch (diagnostic.getKind()) {
        case ERROR:
            log.printError(source, pos, info);
            break;
        case WARNING:
        case MANDATORY_WARNING:
            log.printWarning(source, pos, info);
            break;
        default:
            log.println(diagnostic.toString());
        }
    }

    private static class ConsoleLog implements Log {
        int errors = 0;

        public void println(String line) {
            System.out.println(line);
        }

        public void printError(Storage source, int pos, ErrorInfo info) {
            print(source, pos, "error #" + info.getNumber() + ": " + info.getMessage());
            errors++;
        }

        public void printWarning(Storage source, int pos, ErrorInfo info) {
            print(source, pos, "warning #" + info.getNumber() + ": " + info.getMessage());
        }

        private void print(Storage source, int pos, String message) {
            if (source != null) {
                message = source.getPath() + ":" + Scanner.positionToLine(pos) + ": " + message;
            }
            System.out.println(message);
        }
    }
}
