package msh.app.lib.external;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs an external script as a process: with the request's environment, its standard input from
 * the message file if asked, a timeout, and each output stream cut at the request's limit.
 */
public class ScriptProcessExecutor {

  public ScriptRunResult run(ScriptRunRequest request) {

    Path executable = Path.of(request.executable());
    if (!Files.isRegularFile(executable) || !Files.isExecutable(executable)) {
      return ScriptRunResult.refused("%s is not an executable file".formatted(request.executable()));
    }

    List<String> command = new ArrayList<>();
    command.add(request.executable());
    command.addAll(request.arguments());

    ProcessBuilder builder = new ProcessBuilder(command);
    builder.environment().putAll(request.environment());
    request.stdin().ifPresent(file -> builder.redirectInput(file.toFile()));

    long start = System.nanoTime();
    try {
      Process process = builder.start();
      if (request.stdin().isEmpty()) {
        process.getOutputStream().close();
      }
      CompletableFuture<String> output = read(process.getInputStream(), request.maxOutputBytes());
      CompletableFuture<String> errorOutput = read(process.getErrorStream(), request.maxOutputBytes());

      if (!process.waitFor(request.timeout().toMillis(), TimeUnit.MILLISECONDS)) {
        process.destroyForcibly();
        return ScriptRunResult.timedOut(since(start));
      }
      return ScriptRunResult.completed(process.exitValue(), output.get(), errorOutput.get(), since(start));
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      return ScriptRunResult.failed("interrupted", since(start));
    } catch (Exception ex) {
      return ScriptRunResult.failed(ex.getMessage(), since(start));
    }

  }

  private static Duration since(long start) {
    return Duration.ofNanos(System.nanoTime() - start);
  }

  /**
   * Reads the whole stream, so the process never blocks on a full pipe, keeping the first max
   * bytes.
   */
  private static CompletableFuture<String> read(InputStream stream, int max) {

    return CompletableFuture.supplyAsync(() -> {
      ByteArrayOutputStream kept = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      try (stream) {
        int count;
        while ((count = stream.read(buffer)) != -1) {
          kept.write(buffer, 0, Math.max(0, Math.min(count, max - kept.size())));
        }
      } catch (Exception ignore) {
        // a closed pipe ends the output
      }
      return kept.toString(StandardCharsets.UTF_8);
    });

  }

}
