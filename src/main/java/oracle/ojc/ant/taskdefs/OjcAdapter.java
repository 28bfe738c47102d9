/*
 * Runs the OJC compiler in-process for Ant's javac task. execute builds a javac-style command line
 * through the base adapter, adds switches read from project properties and a default message
 * limit, then passes the arguments to the compiler's main method together with an AntLog. AntLog
 * sends the compiler's output to the task log and counts errors and warnings. The build succeeds
 * only when the error count is zero, and any exception from the compiler is wrapped in a
 * BuildException that carries the task location.
 */
package oracle.ojc.ant.taskdefs;

import oracle.ojc.interfaces.Log;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.compilers.DefaultCompilerAdapter;
import org.apache.tools.ant.types.Commandline;

public class OjcAdapter extends DefaultCompilerAdapter {
    
    public boolean execute() {
        attributes.log("Using OJC", Project.MSG_VERBOSE);
        Commandline cmd = setupModernJavacCommand();
        // The property switches are added before addMsgLimit, so its scan sees the full argument
        // list.
        setupLegacyOJCProperties(cmd);
        addMsgLimit(cmd);
        try {
            AntLog log = new AntLog();
            oracle.ojc.compiler.Compiler.main(cmd.getArguments(), log);
            log.printResults();
            // Warnings never fail the build; only the errors counted by printError do.
            return log.nerrors()==0;
        } catch (Exception e) {
            throw new BuildException("Error executing OJC", e, location);
        }
    }

    protected boolean assumeJava11() {
        return false;
    }

    protected boolean assumeJava12() {
        return false;
    }

    protected boolean assumeJava13() {
        return false;
    }

    protected boolean assumeJava14() {
        return false;
    }

    /**
     * Only this check returns true, so the base adapter treats the compiler as Java 1.5 when it
     * sets up the command line.
     */
    protected boolean assumeJava15() {
        return true;
    }

    /**
     * The two warning switches are added for true, yes or on, in any case. Quiet works the other
     * way: -noquiet is added only for false, no or off, so an unset or unrecognised value keeps
     * the compiler's default.
     */
    private void setupLegacyOJCProperties(Commandline cmd) {
        if (getBooleanProperty("ojc.unused.import.warnings")) {
            cmd.createArgument().setValue("-warn:486");
        }
        if (getBooleanProperty("ojc.partially.used.import.warnings")) {
            cmd.createArgument().setValue("-warn:487");
        }
        String quiet = project.getProperty("ojc.quiet");
        if ((quiet != null) && (quiet.equalsIgnoreCase("false") ||
                                quiet.equalsIgnoreCase("no") ||
                                quiet.equalsIgnoreCase("off"))) {
            cmd.createArgument().setValue("-noquiet");
        }
        String exclude = project.getProperty("ojc.exclude.class");
        if (exclude!=null) {
            cmd.createArgument().setValue("-exclude");
            // The property value is passed unchanged as the argument that follows -exclude.
            cmd.createArgument().setValue(exclude);
        }
    }

    private void addMsgLimit(Commandline cmd) {
        boolean addMsgLimit = true;
        String[] arguments = cmd.getArguments();
        if (arguments!=null) {
            for (int x=0; x<arguments.length; x++) {
                // This is a substring test, so an argument such as -msglimit:50 stops the default
                // from being added. If no argument matches, -msglimit:-1 is appended.
                if (arguments[x].indexOf("msglimit:")>=0) {
                    addMsgLimit=false;
                    break;
                }
            }
        }
        if (addMsgLimit) {
            cmd.createArgument().setValue("-msglimit:-1");
        }
    }

    /**
     * Returns false when the property is unset, and for any value other than true, yes or on,
     * ignoring case.
     */
    private boolean getBooleanProperty(String property) {
        String value = project.getProperty(property);
        if (value!=null) {
            return (value.equalsIgnoreCase("true") ||
                    value.equalsIgnoreCase("yes") ||
                    value.equalsIgnoreCase("on"));
        }
        return false;
    }
    
    /**
     * A new instance is created on each execute call, so both counters start at zero for every
     * compilation.
     */
    private class AntLog implements Log {
        int nerr = 0;
        int nwarn = 0;

        public void redirect(String fileName) {
        }

        public void print(String word) {
            attributes.log(word);
        }

        public void println(String line) {
            attributes.log(line);
        }
        
        public void printError(oracle.ojc.interfaces.Storage source, int pos, oracle.ojc.interfaces.ErrorInfo info) {
            attributes.log(getMessage(source, pos, info, true), Project.MSG_ERR);
            nerr++;
        }
        
        public void printWarning(oracle.ojc.interfaces.Storage source, int pos, oracle.ojc.interfaces.ErrorInfo info) {
            attributes.log(getMessage(source, pos, info, false), Project.MSG_WARN);
            nwarn++;
        }
        
        private String getMessage(oracle.ojc.interfaces.Storage source, int pos, oracle.ojc.interfaces.ErrorInfo info, 
                                  boolean isError) {
            // For example, error number 12 with text "x" gives "error #12: x".
            String message = (isError?"error #":"warning #")+info.getNumber()+": "+info.getMessage();
            String str;
            // With a source, the position is converted to a line number, giving "path:line:
            // message"; without a source, only the message is logged.
            if (source!=null) {
                str = source.getPath()+":"+oracle.ojc.compiler.Scanner.positionToLine(pos)+": "+message;
            }
            else {
                str = message;
            }
            return str;
        }
        
        public int nerrors() {
            return nerr;
        }
        
        public int nwarnings() {
            return nwarn;
        }
        
        public void printResults() {
            // Nothing is printed when there are no errors, and the warning count is never
            // summarised.
            if (nerr>1) {
                attributes.log(nerr+" errors");
            }
            else if (nerr>0) {
                attributes.log("1 error");
            }
        }
    }

}
