package oracle.ojc.ant.taskdefs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs one target of a build file in a real Ant project, as Ant does, and keeps what it logs and
 * the exception it failed with, if any.
 */
class AntBuild implements BuildListener {
  final List<BuildEvent> events = Collections.synchronizedList(new ArrayList<BuildEvent>());
  BuildException failure;

  /** properties: name, value, name, value... set as user properties. */
  AntBuild(String buildFile, String target, String... properties) {
    File file = new File(buildFile).getAbsoluteFile();
    Project project = new Project();
    // As with "ant -f", the build file's folder, not the basedir that the test runner sets.
    project.setUserProperty("basedir", file.getParent());
    for(int i = 0; i < properties.length; i += 2) {
      project.setUserProperty(properties[i], properties[i + 1]);
    }
    project.init();
    project.addBuildListener(this);
    try {
      ProjectHelper.configureProject(project, file);
      project.executeTarget(target);
    } catch(BuildException e) {
      failure = e;
    }
  }

  /** The first message logged at this priority that contains text, or null. */
  String message(int priority, String text) {
    for(BuildEvent event : events) {
      if(event.getPriority() == priority && event.getMessage().contains(text)) {
        return event.getMessage();
      }
    }
    return null;
  }

  /** Writes demo/Name.java under src, a class with the given body, and gives the file. */
  static File source(File src, String name, String body) throws IOException {
    File file = new File(src, "demo/" + name + ".java");
    file.getParentFile().mkdirs();
    String text = "package demo;\nclass " + name + " {\n" + body + "}\n";
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  public void messageLogged(BuildEvent event) {
    events.add(event);
  }

  public void buildStarted(BuildEvent event) {
  }

  public void buildFinished(BuildEvent event) {
  }

  public void targetStarted(BuildEvent event) {
  }

  public void targetFinished(BuildEvent event) {
  }

  public void taskStarted(BuildEvent event) {
  }

  public void taskFinished(BuildEvent event) {
  }
}
