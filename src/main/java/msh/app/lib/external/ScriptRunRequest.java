package msh.app.lib.external;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * One run of an external script.
 *
 * @param label Names the run in the logs.
 * @param executable The script's path.
 * @param arguments The resolved arguments.
 * @param environment Variables added to the script's environment.
 * @param stdin A file fed to the script's standard input, if any.
 * @param timeout How long the script may run.
 * @param maxOutputBytes How much of each output stream is kept.
 */
public record ScriptRunRequest(String label, String executable, List<String> arguments,
    Map<String, String> environment, Optional<Path> stdin, Duration timeout, int maxOutputBytes) {

  /**
   * @return String The executable and its arguments, separated by spaces.
   */
  public String commandLine() {

    return Stream.concat(Stream.of(executable), arguments.stream())
        .collect(Collectors.joining(" "));

  }

}
