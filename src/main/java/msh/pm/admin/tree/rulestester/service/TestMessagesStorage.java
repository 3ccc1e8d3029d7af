/*
 * Loads and saves the JSON list of TestMessage objects for one server. The file path combines the
 * context's app settings folder with the server id. A copy of the shared ObjectMapper carries a
 * mixin that lets Jackson construct MimeHeader from its name and value properties. Read and write
 * errors are logged and swallowed, and load returns an empty list both for a missing file and for
 * one it cannot read.
 */
package msh.pm.admin.tree.rulestester.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.MimeHeader;
import msh.app.lib.rulestester.TestMessage;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIEnvContext;

/**
 * Persists per-server lists of test messages as a JSON file in the app settings folder.
 *
 * <p>Stored under
 * {@code <app-settings-dir>/servers/<server-id>/test-messages.json}.
 */
@Slf4j
public class TestMessagesStorage {

  // region Fields

  private static final String FILE_NAME = "test-messages.json";

  private final ObjectMapper mapper;
  private final Path file;

  // endregion

  // region CTOR

  public TestMessagesStorage(ObjectMapper mapper, Path file) {
    // Working on a copy keeps the mixin out of the mapper shared through the context.
    this.mapper = mapper.copy()
        .addMixIn(MimeHeader.class, MimeHeaderMixin.class);
    this.file = file;
  }

  // endregion

  // region API

  public static TestMessagesStorage create(IContext context, IServerDesc serverDesc) {
    var env = (IUIEnvContext) context.get(IUIEnvContext.class);
    var mapper = (ObjectMapper) context.get(ObjectMapper.class);
    // For settings folder "/cfg" and server id "42" this gives /cfg/servers/42/test-messages.json.
    var file = Path.of(env.getAppSettingsDirPath(), "servers", serverDesc.getId())
        .resolve(FILE_NAME);
    return new TestMessagesStorage(mapper, file);
  }

  public List<TestMessage> load() {
    // A missing file is the normal case before the first save, so it returns empty without
    // logging.
    if (!Files.exists(file)) {
      return List.of();
    }
    try {
      // The anonymous TypeReference keeps the element type, so entries are read as TestMessage
      // rather than as generic maps.
      return mapper.readValue(file.toFile(), new TypeReference<List<TestMessage>>() {
      });
    } catch (Exception e) {
      log.warn("Cannot load test messages from {}: {}", file, e.getMessage());
      return List.of();
    }
  }

  public void save(List<TestMessage> testMessages) {
    try {
      // Creates the per-server folder if needed, then overwrites the whole file with the given
      // list.
      Files.createDirectories(file.getParent());
      mapper.writeValue(file.toFile(), testMessages);
    } catch (Exception e) {
      // Failures are only logged, so the caller is not told that the save did not happen.
      log.warn("Cannot save test messages to {}: {}", file, e.getMessage());
    }
  }

  // endregion

  private abstract static class MimeHeaderMixin {
    /**
     * Jackson applies these annotations to MimeHeader's constructor with the same (String, String)
     * signature and builds headers through it; this body itself never runs.
     */
    @JsonCreator
    MimeHeaderMixin(@JsonProperty("name") String name, @JsonProperty("value") String value) {
    }
  }
}
