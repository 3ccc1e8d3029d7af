package msh.app.lib;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.iface.IMTA;
import msh.lib.base.iface.IContext;

@Slf4j
public class PostfixMTA implements IMTA {
  private final String aliasQuery;
  private int smtpPort = 25;

  public PostfixMTA(String aliasQuery) {
    this.aliasQuery = aliasQuery;
  }

  /**
   * Runs the alias query command for the given value and returns the
   * comma separated entries of its output, or null on failure.
   */
  @Override
  public String[] getAliases(IContext context, String value) {
    String aliases[] = null;
    try {
      // the value is inserted per argument so it cannot add further arguments
      String[] tokens = aliasQuery.trim().split("\\s+");
      String[] commandLine = new String[tokens.length];
      for (int i = 0; i < tokens.length; i++) {
        commandLine[i] = String.format(tokens[i], value);
      }
      String command = String.join(" ", commandLine);
      log.info("Using query command '{}'...", command);
      Process process = new ProcessBuilder(commandLine).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      // Reads the output to its end before waiting for exit, so the output pipe cannot fill up.
      StringBuilder builder = new StringBuilder();
      try (BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
        String line = null;
        while ((line = stdInput.readLine()) != null) {
          line = line.trim();
          if (line.isEmpty()) {
            continue;
          }
          builder.append(line);
          builder.append("\n");
        }
      } finally {
        process.getOutputStream().close();
        process.getErrorStream().close();
      }
      process.waitFor();
      // Lines are joined with newlines before the split, so only commas separate entries. Empty
      // output yields one empty entry.
      aliases = builder.toString().trim().split(",");
      log.info("{} entry(ies)", aliases.length);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
    // Null when running or reading the command fails.
    return aliases;
  }

  @Override
  public int getSMTPPort() {
    return smtpPort;
  }

  @Override
  public void setSMTPPort(int port) {
    smtpPort = port;
  }
}
