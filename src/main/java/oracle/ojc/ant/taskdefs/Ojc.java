/*
 * Ant task that turns its attributes and nested elements into one command line for an external
 * compiler, runs it as a child process and relays the compiler's output into the build log.
 * Setters and create methods gather list values as Element objects or strings, and gather paths
 * into Path objects; most of these calls add to what is already held rather than replace it.
 * execute calls validateParameters, then getCommandLine, which first merges the package file into
 * the package list and then orders the arguments. The resulting string is logged, split back into
 * arguments and started, while two RedirectOutput threads drain standard output and standard error
 * until the process ends. A non-zero exit status fails the build.
 */
package oracle.ojc.ant.taskdefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

/**
 * Ant maps each setX method to an attribute x and each createX method to a nested element x, so
 * list attributes and nested elements with the same name feed the same list.
 */
public class Ojc extends Task {

  /**
   * Holds packages from the packages attribute, from nested package elements and from lines of the
   * package file; each becomes its own argument after -p.
   */
  private ArrayList packages = new ArrayList();
  private ArrayList sourcefiles = new ArrayList();
  /**
   * Joined with semicolons on the command line, while excludeDirs entries are joined with commas.
   */
  private ArrayList excludes = new ArrayList();
  private ArrayList excludeDirs = new ArrayList();
  private ArrayList extDirs = new ArrayList();
  private Path sourcePath = null;
  private File destDir = null;
  private boolean recurse = false;
  /**
   * -1 means no level was given; any value above -1 both switches on -recurse and adds the level
   * after it.
   */
  private int recurseLevel = -1;
  private boolean rebuild = false;
  private File make = null;
  private boolean verbose = false;
  private boolean verbosePath = false;
  private String target = null;
  private String source = null;
  private boolean noquiet = false;
  private boolean nowarn = false;
  private ArrayList enableWarnings = new ArrayList();
  private ArrayList disableWarnings = new ArrayList();
  private ArrayList warningTags = new ArrayList();
  private String updateImports = null;
  private boolean obfuscate = false;
  private String deprecation = null;
  private String encoding = null;
  private boolean debug = false;
  private String debugLevel = null;
  private boolean strictFP = false;
  /**
   * -2 marks "not set": values above -2 are passed as given, anything else sends -msglimit:-1.
   * With the default the argument is -msglimit:-1, and setting 0 gives -msglimit:0.
   */
  private int msgLimit = -2;
  private boolean nowrite = false;
  private File library = null;
  private String deploy = null;
  private String additionalParam = null;
  private Path classpath = null;
  private Path bootClasspath = null;
  /**
   * When null, the command runs "ojc".
   */
  private String executable;
  /**
   * Cleared to null once loaded, so a later getCommandLine call does not append the same lines to
   * packages again.
   */
  private String packageFile;

  /**
   * The first call keeps the given Path and later calls append to it, so several classpath
   * attributes add up.
   */
  public void setClasspath(Path classpath) {
    if(this.classpath == null) {
      this.classpath = classpath;
    } else {
      this.classpath.append(classpath);
    }
  }

  public Path getClasspath() {
    return classpath;
  }

  /**
   * Creates the holding Path bound to the project on first use, then returns a new nested element
   * inside it, so each nested classpath adds entries to the same path.
   */
  public Path createClasspath() {
    if(classpath == null) {
      classpath = new Path(getProject());
    }
    return classpath.createPath();
  }

  /**
   * The reference goes into a fresh nested element, so it joins existing classpath entries instead
   * of replacing them.
   */
  public void setClasspathRef(Reference r) {
    createClasspath().setRefid(r);
  }

  /**
   * Same merge rule as setClasspath, for the boot class path.
   */
  public void setBootclasspath(Path bootClasspath) {
    if(this.bootClasspath == null) {
      this.bootClasspath = bootClasspath;
    } else {
      this.bootClasspath.append(bootClasspath);
    }
  }

  public Path getBootclasspath() {
    return bootClasspath;
  }

  /**
   * Same lazy creation as createClasspath, for the boot class path.
   */
  public Path createBootclasspath() {
    if(bootClasspath == null) {
      bootClasspath = new Path(getProject());
    }
    return bootClasspath.createPath();
  }

  public void setBootclasspathRef(Reference r) {
    createBootclasspath().setRefid(r);
  }

  /**
   * Splits on commas and appends one Element per token. StringTokenizer skips empty tokens, so
   * "a,,b" yields two entries, and spaces are kept, so "a, b" stores " b".
   */
  public void setPackages(String packages) {
    StringTokenizer tokenizer = new StringTokenizer(packages, ",");
    while(tokenizer.hasMoreTokens()) {
      this.packages.add(new Element(tokenizer.nextToken()));
    }
  }

  /**
   * Rejoins the names with commas and returns an empty string when the list is empty.
   */
  public String getPackages() {
    StringBuffer pkgList = new StringBuffer();
    for(int i = 0; i < packages.size(); i++) {
      pkgList.append(((Element)packages.get(i)).getName());
      if(i + 1 < packages.size() ) pkgList.append(",");
    }
    return pkgList.toString();
  }

  /**
   * The Element is added to the list before Ant sets its name through setName.
   */
  public Element createPackage() {
    Element pkg = new Element();
    packages.add(pkg);
    return pkg;
  }

  /**
   * Same comma splitting and appending as setPackages; the names are emitted after -s.
   */
  public void setSourcefiles(String sourcefiles) {
    StringTokenizer tokenizer = new StringTokenizer(sourcefiles, ",");
    while(tokenizer.hasMoreTokens()) {
      this.sourcefiles.add(new Element(tokenizer.nextToken()));
    }
  }

  public String getSourcefiles() {
    StringBuffer fileList = new StringBuffer();
    for(int i = 0; i < sourcefiles.size(); i++) {
      fileList.append(((Element)sourcefiles.get(i)).getName());
      if(i + 1 < sourcefiles.size() ) fileList.append(",");
    }
    return fileList.toString();
  }

  public Element createSourcefile() {
    Element file = new Element();
    sourcefiles.add(file);
    return file;
  }

  /**
   * Comma-separated here, yet getCommandLine rejoins these names with semicolons for -exclude.
   */
  public void setExcludes(String excludes) {
    StringTokenizer tokenizer = new StringTokenizer(excludes, ",");
    while(tokenizer.hasMoreTokens()) {
      this.excludes.add(new Element(tokenizer.nextToken()));
    }
  }

  public String getExcludes() {
    StringBuffer excludeList = new StringBuffer();
    for(int i = 0; i < excludes.size(); i++) {
      excludeList.append(((Element)excludes.get(i)).getName());
      if(i + 1 < excludes.size() ) excludeList.append(",");
    }
    return excludeList.toString();
  }

  public Element createExclude() {
    Element exclude = new Element();
    excludes.add(exclude);
    return exclude;
  }

  /**
   * Comma-separated entries, passed on as one comma-joined argument after -rx.
   */
  public void setExcludedirs(String excludeDirs) {
    StringTokenizer tokenizer = new StringTokenizer(excludeDirs, ",");
    while(tokenizer.hasMoreTokens()) {
      this.excludeDirs.add(new Element(tokenizer.nextToken()));
    }
  }

  public String getExcludedirs() {
    StringBuffer excludeList = new StringBuffer();
    for(int i = 0; i < excludeDirs.size(); i++) {
      excludeList.append(((Element)excludeDirs.get(i)).getName());
      if(i + 1 < excludeDirs.size() ) excludeList.append(",");
    }
    return excludeList.toString();
  }

  public Element createExcludedir() {
    Element exclude = new Element();
    excludeDirs.add(exclude);
    return exclude;
  }

  /**
   * The first call keeps the given Path and later calls append to it.
   */
  public void setSourcepath(Path path) {
    if(sourcePath == null) {
      sourcePath = path;
    } else {
      sourcePath.append(path);
    }
  }

  public Path getSourcepath() {
    return sourcePath;
  }

  public Path createSourcepath() {
    if(sourcePath == null) {
      sourcePath = new Path(getProject());
    }
    return sourcePath.createPath();
  }

  public void setSourcepathRef(Reference r) {
    createSourcepath().setRefid(r);
  }

  /**
   * Entries are sent as a single comma-joined argument after -extdirs.
   */
  public void setExtdirs(String extDirs) {
    StringTokenizer tokenizer = new StringTokenizer(extDirs, ",");
    while(tokenizer.hasMoreTokens()) {
      this.extDirs.add(new Element(tokenizer.nextToken()));
    }
  }

  public String getExtdirs() {
    StringBuffer extDirList = new StringBuffer();
    for(int i = 0; i < extDirs.size(); i++) {
      extDirList.append(((Element)extDirs.get(i)).getName());
      if(i + 1 < extDirs.size() ) extDirList.append(",");
    }
    return extDirList.toString();
  }

  public Element createExtdir() {
    Element extDir = new Element();
    extDirs.add(extDir);
    return extDir;
  }

  public void setRecurse(boolean recurse) {
    this.recurse = recurse;
  }

  public boolean getRecurse() {
    return recurse;
  }

  public void setRecurseLevel(int recurseLevel) {
    this.recurseLevel = recurseLevel;
  }

  /**
   * -1 is no level was specified, otherwise the level.
   */
  public int getRecurseLevel() {
    return recurseLevel;
  }

  public void setRebuild(boolean rebuild) {
    this.rebuild = rebuild;
  }

  public boolean getRebuild() {
    return rebuild;
  }

  public void setMake(File make) {
    this.make = make;
  }

  public File getMake() {
    return make;
  }

  public void setDestdir(File destDir) {
    this.destDir = destDir;
  }

  public File getDestdir() {
    return destDir;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public boolean getVerbose() {
    return verbose;
  }

  public void setVerbosepath(boolean verbosePath) {
    this.verbosePath = verbosePath;
  }

  public boolean getVerbosepath() {
    return verbosePath;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public String getTarget() {
    return target;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getSource() {
    return source;
  }

  public void setNoquiet(boolean noquiet) {
    this.noquiet = noquiet;
  }

  public boolean getNoquiet() {
    return noquiet;
  }

  public void setNowarn(boolean nowarn) {
    this.nowarn = nowarn;
  }

  public boolean getNowarn() {
    return nowarn;
  }

  /**
   * Each token becomes its own argument, so "a,b" produces -warn:a and -warn:b.
   */
  public void setEnablewarnings(String warnings) {
    StringTokenizer tokenizer = new StringTokenizer(warnings, ",");
    while(tokenizer.hasMoreTokens()) {
      enableWarnings.add(tokenizer.nextToken());
    }
  }

  public String getEnablewarnings() {
    StringBuffer warningList = new StringBuffer();
    for(int i = 0; i < enableWarnings.size(); i++) {
      warningList.append(enableWarnings.get(i));
      if(i + 1 < enableWarnings.size() ) warningList.append(",");
    }
    return warningList.toString();
  }

  /**
   * Each token becomes its own argument prefixed with -nowarn:, in the order given.
   */
  public void setDisablewarnings(String warnings) {
    StringTokenizer tokenizer = new StringTokenizer(warnings, ",");
    while(tokenizer.hasMoreTokens()) {
      disableWarnings.add(tokenizer.nextToken());
    }
  }

  public String getDisblewarnings() {
    StringBuffer warningList = new StringBuffer();
    for(int i = 0; i < disableWarnings.size(); i++) {
      warningList.append(disableWarnings.get(i));
      if(i + 1 < disableWarnings.size() ) warningList.append(",");
    }
    return warningList.toString();
  }

  /**
   * Accepted values are none, class and jar in any case, checked in validateParameters; the value
   * is sent unchanged as -updateimports:value.
   */
  public void setUpdateimports(String updateImports) {
    this.updateImports = updateImports;
  }

  public String getUpdateImports() {
    return updateImports;
  }

  public void setObfuscate(boolean obfuscate) {
    this.obfuscate = obfuscate;
  }

  public void setDeprecation(String deprecation) {
    this.deprecation = deprecation;
  }

  public String getDeprecation() {
    return deprecation;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setStrictfp(boolean strictFP) {
    this.strictFP = strictFP;
  }

  public boolean getStrictfp() {
    return strictFP;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public boolean getDebug() {
    return debug;
  }

  /**
   * When set, this wins over the debug flag: -g:level is sent and plain -g is not.
   */
  public void setDebuglevel(String debugLevel) {
    this.debugLevel = debugLevel;
  }

  public String getDebuglevel() {
    return debugLevel;
  }

  public void setMsglimit(int msgLimit) {
    this.msgLimit = msgLimit;
  }

  public int getMsglimit() {
    return msgLimit;
  }

  public void setNowrite(boolean nowrite) {
    this.nowrite = nowrite;
  }

  public boolean getNowrite() {
    return nowrite;
  }

  public void setLibrary(File library) {
    this.library = library;
  }

  public File getLibrary() {
    return library;
  }

  public void setDeploy(String deploy) {
    this.deploy = deploy;
  }

  public String getDeploy() {
    return deploy;
  }

  /**
   * Sent as one comma-joined argument after -warningtags.
   */
  public void setWarningtags(String warningTags) {
    StringTokenizer tokenizer = new StringTokenizer(warningTags, ",");
    while(tokenizer.hasMoreTokens()) {
      this.warningTags.add(tokenizer.nextToken());
    }
  }

  public String getWarningtags() {
    StringBuffer warningList = new StringBuffer();
    for(int i = 0; i < warningTags.size(); i++) {
      warningList.append(warningTags.get(i));
      if(i + 1 < warningTags.size() ) warningList.append(",");
    }
    return warningList.toString();
  }

  /**
   * Split into separate arguments with Commandline.setLine, which breaks on whitespace and honours
   * quotes.
   */
  public void setAdditionalparam(String additionalParam) {
    this.additionalParam = additionalParam;
  }

  public String getAdditionalparam() {
    return additionalParam;
  }

  public void setExecutable(String executable) {
    this.executable = executable;
  }

  public String getExecutable() {
    return executable;
  }

  public void setPackagefile(String packageFile) {
    this.packageFile = packageFile;
  }

  public String getPackagefile() {
    return packageFile;
  }

  /**
   * Validation runs first, so a bad deprecation or updateImports value fails before any process
   * starts. Both streams are read on their own threads while waitFor blocks, so a full pipe cannot
   * stall the child. The joins make sure all output is logged before the exit status is checked.
   */
  public void execute() throws BuildException {
    validateParameters();
    //setup the command line
    String cmd = getCommandLine();
    log("OJC Command Line: " + cmd, Project.MSG_VERBOSE);
    boolean failed = false;
    try {
      // translateCommandline splits the string produced by getCommandLine back into arguments,
      // keeping quoted parts together.
      Process p = Runtime.getRuntime().exec(Commandline.translateCommandline(cmd));
      RedirectOutput output = new RedirectOutput(p.getInputStream());
      RedirectOutput error = new RedirectOutput(p.getErrorStream());
      output.start();
      error.start();
      p.waitFor();
      output.join();
      error.join();
      if (p.exitValue() != 0) {
        failed = true;
      }
      p.destroy();
    }
    catch(Exception e) {
      // IOException from starting the process and InterruptedException from the waits both end up
      // here, wrapped with the task location.
      throw new BuildException("error executing OJC!", e, getLocation());
    }
    // Thrown after the try block so the catch does not wrap this failure as an execution error.
    if(failed) { 
      throw new BuildException("OJC failed, messages should have been provided");
    }
  }

  /**
   * At least one of packages, sourcefiles or packagefile must be given. Whether the package file
   * exists is only checked later, in loadPackageFile.
   */
  protected void validateParameters() throws BuildException {
    if(packages.size() == 0 &&
       sourcefiles.size() == 0 &&
       packageFile == null) {
      throw new BuildException("packages or sourcefiles must be specified!", getLocation());
    }

    // Matching ignores case, here and in getCommandLine: "on" and "self" add a flag, "off" adds none.
    if(deprecation != null && 
       !deprecation.equalsIgnoreCase("on") && 
       !deprecation.equalsIgnoreCase("off") && 
       !deprecation.equalsIgnoreCase("self")) {
      throw new BuildException("invalid value '" + deprecation + "' for deprecation parameter", getLocation());
    }

    if(updateImports != null && 
       !updateImports.equalsIgnoreCase("none") &&
       !updateImports.equalsIgnoreCase("class") &&
       !updateImports.equalsIgnoreCase("jar")) {
      throw new BuildException("invalid value '" + updateImports + "' for updateImports parameter", getLocation());
    }
  }
  
  /**
   * Argument order is fixed: executable, then options, then additionalParam, then the -p and -s
   * lists, -sourcepath and -d. Calling this also loads the package file, which changes packages
   * and clears packageFile.
   */
  protected String getCommandLine() {
    Commandline command = new Commandline();

    if(executable != null) {
      command.setExecutable(executable);
    } else {
      command.setExecutable("ojc");
    }

    if(classpath != null) {
      command.createArgument().setValue("-classpath");
      command.createArgument().setPath(classpath);
    }

    if(bootClasspath != null) {
      command.createArgument().setValue("-bootclasspath");
      command.createArgument().setPath(bootClasspath);
    }

    if(extDirs.size() > 0) {
      command.createArgument().setValue("-extdirs");
      command.createArgument().setValue(getExtdirs());
    }

    // Either flag turns on -recurse; the level is added only when one was set.
    if(recurse || recurseLevel > -1) {
      command.createArgument().setValue("-recurse");
      if(recurseLevel > -1) {
        command.createArgument().setValue(Integer.toString(recurseLevel));
      }
    }

    if(make != null) {
      command.createArgument().setValue("-make");
      command.createArgument().setFile(make);
    }

    if(rebuild) {
      command.createArgument().setValue("-rebuild");
    }

    if(verbose) {
      command.createArgument().setValue("-verbose");
    }

    if(verbosePath) {
      command.createArgument().setValue("-verbosepath");
    }

    if(noquiet) {
      command.createArgument().setValue("-noquiet");
    }

    if(nowarn) {
      command.createArgument().setValue("-nowarn");
    }

    for(int i = 0; i < enableWarnings.size(); i++) {
      command.createArgument().setValue("-warn:" + enableWarnings.get(i));
    }

    for(int i = 0; i < disableWarnings.size(); i++) {
      command.createArgument().setValue("-nowarn:" + disableWarnings.get(i));
    }

    if(warningTags.size() > 0) {
      command.createArgument().setValue("-warningtags");
      command.createArgument().setValue(getWarningtags());
    }

    if(target != null) {
      command.createArgument().setValue("-target");
      command.createArgument().setValue(target);
    }

    if(source != null) {
      command.createArgument().setValue("-source");
      command.createArgument().setValue(source);
    }

    if(encoding != null) {
      command.createArgument().setValue("-encoding");
      command.createArgument().setValue(encoding);
    }

    if(updateImports != null) {
      command.createArgument().setValue("-updateimports:" + updateImports);
    }

    if(obfuscate) {
      command.createArgument().setValue("-obfuscate");
    }

    // With debugLevel "lines" this sends -g:lines; with only debug set it sends -g.
    if(debugLevel != null) {
      command.createArgument().setValue("-g:" + debugLevel);
    } else if(debug) {
      command.createArgument().setValue("-g");
    }

    if(strictFP) {
      command.createArgument().setValue("-strictfp");
    }

    // -msglimit is always sent, never left out.
    if(msgLimit > -2) {
      command.createArgument().setValue("-msglimit:" + Integer.toString(msgLimit));
    }
    else {
      command.createArgument().setValue("-msglimit:-1");
    }

    if(nowrite) {
      command.createArgument().setValue("-nowrite");
    }

    if(library != null) {
      command.createArgument().setValue("-library");
      command.createArgument().setFile(library);
    }

    if(deploy != null) {
      command.createArgument().setValue("-deploy");
      command.createArgument().setValue(deploy);
    }

    // "off" passes validation but adds no argument.
    if(deprecation != null) {
      if(deprecation.equalsIgnoreCase("on")) {
        command.createArgument().setValue("-deprecation");
      } else if(deprecation.equalsIgnoreCase("self")) {
        command.createArgument().setValue("-deprecation:self");
      }
    }

    // Names are joined with semicolons, for example "A" and "B" give the single argument "A;B".
    if(excludes.size() > 0) {
      command.createArgument().setValue("-exclude");
      StringBuffer excludesList = new StringBuffer();
      for(int i = 0; i < excludes.size(); i++) {
        excludesList.append(((Element)excludes.get(i)).getName());
        if(i + 1 < excludes.size() ) excludesList.append(";");
      }
      command.createArgument().setValue(excludesList.toString());
    }

    // Unlike -exclude, these entries are joined with commas.
    if(excludeDirs.size() > 0) {
      command.createArgument().setValue("-rx");
      StringBuffer excludesList = new StringBuffer();
      for(int i = 0; i < excludeDirs.size(); i++) {
        excludesList.append(((Element)excludeDirs.get(i)).getName());
        if(i + 1 < excludeDirs.size() ) excludesList.append(",");
      }
      command.createArgument().setValue(excludesList.toString());
    }

    // Placed after the fixed options and before the package and source lists.
    if(additionalParam != null) {
      command.createArgument().setLine(additionalParam);
    }

    // Runs before the -p list is built, so entries from the file follow those set by attribute or
    // nested element.
    if (packageFile != null) {
      loadPackageFile();
    }

    // -p appears once, followed by one argument per package.
    if(packages.size() > 0) {
      command.createArgument().setValue("-p");
      for(int i = 0; i < packages.size(); i++) {
        command.createArgument().setValue(((Element)packages.get(i)).getName());
      }
    }

    if(sourcefiles.size() > 0) {
      command.createArgument().setValue("-s");
      for(int i = 0; i < sourcefiles.size(); i++) {          
        command.createArgument().setValue(((Element)sourcefiles.get(i)).getName());
      }
    }

    // Path.list resolves the entries; they are joined with semicolons whatever the platform
    // separator, and the option is left out when the list is empty.
    if(sourcePath != null) {
      String[] list = sourcePath.list();
      if (list.length > 0) {
        command.createArgument().setValue("-sourcepath");
        StringBuffer dirs = new StringBuffer();
        for(int i = 0; i < list.length; i++) {
          dirs.append(list[i]);
          if(i + 1 < list.length ) dirs.append(";");
        }
        command.createArgument().setValue(dirs.toString());
      }
    }

    if(destDir != null) {
      command.createArgument().setValue("-d");
      command.createArgument().setFile(destDir);
    }

    // The whole argument list is flattened into a single string, quoting arguments that hold spaces.
    // execute logs it and splits it back into the same arguments for Runtime.exec.
    return command.toString();
  }

  /**
   * The name is resolved against the project base directory; a missing file stops the build with
   * its absolute path in the message.
   */
  private void loadPackageFile() {
    if (packageFile != null) {
      Project project = getProject();
      File file = project.resolveFile(packageFile);
      if (!file.exists()) {
        throw new BuildException("Packagefile " + file.getAbsolutePath() + 
                                 " not found.");
      }

      readPackages(file, packages, project);

      packageFile = null;
    }
  }

  /**
   * Each line of the file becomes one package entry, in file order, added to the given list.
   */
  private void readPackages(File file, List packages, Project project) {

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      for (String line = reader.readLine(); 
           line != null;
           line = reader.readLine()) {
        // Lines whose trimmed text starts with # are skipped. Only zero-length lines count as
        // empty, so a line of spaces is kept, and kept lines are not trimmed.
        if (line.length() > 0 && !line.trim().startsWith("#")) {
          // Expands ${...} property references before the line is stored.
          line = project.replaceProperties(line);
          packages.add(new Element(line));
        }
      }
    } catch (IOException ioe) {
      throw new BuildException("Error loading packagefile " + 
                               file.getAbsolutePath(), ioe);
    } finally {
      // The reader is closed even when reading fails; an error on close is ignored so it cannot
      // hide the first exception.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ioe) {
          // ignore
        }
      }
    }
  }

  /**
   * Reads one process stream line by line and logs each line through the enclosing task; one
   * instance runs per stream so both are drained at once.
   */
  private class RedirectOutput extends Thread {
    private InputStream stream;

    public RedirectOutput(InputStream stream) {
      this.stream = stream;
    }

    public void run() {
      String text;
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
      try {
        // Reading ends at end of stream; an IOException also ends it quietly, so output after a
        // read error is lost without failing the build.
        while ((text = reader.readLine()) != null) {
          int level = Project.MSG_INFO;
          // The error test comes first, so a line holding both "error #" and "warning #" is logged
          // at MSG_ERR; lines with neither go at MSG_INFO.
          if (text.indexOf("error #") != -1) {
            level = Project.MSG_ERR;
          } else if (text.indexOf("warning #") != -1) {
            level = Project.MSG_WARN;
          }
          log(text, level); 
        }
      } catch (IOException e) {
        // ignore
      } finally {
        try {
          reader.close();  
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  /**
   * Holds one name for nested package, sourcefile, exclude, excludedir and extdir elements; Ant
   * fills it through setName.
   */
  public class Element {
    private String name;

    public Element() {
    }

    public Element(String name) {
      this.name = name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

  }

}
