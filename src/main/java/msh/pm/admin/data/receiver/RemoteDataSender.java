/*
 * Sends admin UI changes to servers. It saves settings either to the local files of a test
 * descriptor or through the server's RMI stub, uploads license keys read from a file or built from
 * a license response, and asks a server to refresh user attributes in the background. Results go
 * back through DataDispatcher; depending on the entry point, failures are shown through the
 * context's IUIMessageHandler, logged, or both.
 */
package msh.pm.admin.data.receiver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import msh.app.lib.ServerDescTest;
import msh.app.lib.license.LicenseResponse;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.IServerSettingsRemote;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.SaveServerSettingsRequest;
import msh.app.lib.ui.panel.content.license.LicenseFromServerResponse;
import msh.app.license.lib.dto.LicenseDto;
import msh.app.license.lib.dto.LicenseMapper;
import msh.lib.base.dispatcher.AbstractMultiDispatchListener;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUIMessageHandler;
import msh.lib.base.iface.IUserCredentials;
import msh.lib.ui.panel.datareq.DataDispatcher;
import msh.lib.ui.panel.datareq.EnumRequestType;
import msh.pm.admin.context.Context;

@Slf4j
public class RemoteDataSender extends AbstractMultiDispatchListener {

  /**
   * Used only to turn license DTOs into JSON bytes for upload; the constructor throws if the
   * context has no mapper.
   */
  private final ObjectMapper objectMapper;

   public RemoteDataSender(IContext context) {
      objectMapper = Optional.ofNullable(context.get(ObjectMapper.class))
                             .map(ObjectMapper.class::cast)
                             .orElseThrow();
   }

   /**
    * Resolves the stub afresh on each call, the same way the receiver does, and caches nothing.
    */
   private IServerSettingsRemote getRemoteSettings(IServerDesc server) throws RemoteException, NotBoundException {
      Registry reg = LocateRegistry.getRegistry(server.getAddress(), server.getPort());
      IServerSettingsRemote stub = (IServerSettingsRemote) reg.lookup("RMI-MSHPME6643C94C4FA7D4ACF1226B388K");
      return stub;
   }

   /**
    * A direct call with no dispatched response; errors are shown to the user and then swallowed.
    */
   public void saveServerSettings(IServerDesc serverDesc,
                                  PostfixMilterSettings settings) {
      try {
         if (serverDesc instanceof ServerDescTest) {
            AdminSettingsManager mgr = new AdminSettingsManager(Context.getInstance(), (ServerDescTest) serverDesc);
            mgr.save(settings);
         } else {
            IServerSettingsRemote remoteSettings = getRemoteSettings(serverDesc);
            IUserCredentials credentials = serverDesc.getUserCredentials();
            remoteSettings.saveServerSettings(credentials, settings);
         }

      } catch (Exception ex) {
         ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
      }
   }

   public synchronized void proceed(SaveServerSettingsRequest req) throws Exception {
      try {
         IServerDesc serverDesc = req.getServerDesc();
         // A settings object of another type throws ClassCastException here, which the catch turns
         // into an ERROR response.
         PostfixMilterSettings settings = (PostfixMilterSettings) req.getSettings();

         if (serverDesc instanceof ServerDescTest) {
            AdminSettingsManager mgr = new AdminSettingsManager(Context.getInstance(), (ServerDescTest) serverDesc);
            mgr.save(settings);
         } else {
            IServerSettingsRemote remoteSettings = getRemoteSettings(serverDesc);
            IUserCredentials credentials = serverDesc.getUserCredentials();
            remoteSettings.saveServerSettings(credentials, req.getSettings());
         }

         // Cleared only after the save has succeeded, so a failed save leaves the dirty flag set.
         settings.setDirty(false);

         req.setType(EnumRequestType.UPDATE);
         DataDispatcher.getInstance().sendResponse(req);
      } catch (Exception ex) {
         ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
         // The error is both shown and dispatched, so listeners waiting on this request still get
         // an answer.
         req.setException(ex);
         req.setType(EnumRequestType.ERROR);
         DataDispatcher.getInstance().sendResponse(req);
      }
   }

   /**
    * SneakyThrows lets an IOException from reading the file escape unchecked; the file's bytes are
    * sent unchanged.
    */
   @SneakyThrows
   public ILicense readFileAndUpload(String filePath,
                                     IServerSettingsRemote remoteSettings,
                                     IUserCredentials userCredentials) {
      log.info("File path - {}", filePath);
      byte[] content = Files.readAllBytes(Paths.get(filePath));
      return remoteSettings.writeLicenseKey(userCredentials, content);
   }

   /**
    * The license response is mapped to a DTO and sent as UTF-8 JSON bytes in place of a key file.
    */
   @SneakyThrows
   private ILicense readFromInternetAndUpload(LicenseResponse licenseResponse,
                                              IServerSettingsRemote remoteSettings,
                                              IUserCredentials userCredentials) {
      LicenseDto licenseDto = LicenseMapper.toDto(licenseResponse);
      String json = objectMapper.writeValueAsString(licenseDto);
      byte[] content = json.getBytes(StandardCharsets.UTF_8);
      return remoteSettings.writeLicenseKey(userCredentials, content);
   }

   public synchronized void uploadLicenseKey(IServerDesc serverDesc,
                                             String filePath,
                                             LicenseResponse licenseResponse) {
      try {
         upload(serverDesc, filePath, licenseResponse);
      } catch (Exception ex) {
         ((IUIMessageHandler) Context.getInstance().get(IUIMessageHandler.class)).showException(ex);
      }
   }

   /**
    * Passes a null path, so upload always takes the license response route; errors are only
    * logged, never shown.
    */
   public synchronized void uploadLicenseKeyQuietly(IServerDesc serverDesc,
                                                    LicenseResponse licenseResponse) {
      try {
         upload(serverDesc, null, licenseResponse);
      } catch (Exception ex) {
         log.warn("Could not save the licence key received for {}", serverDesc, ex);
      }
   }

   private void upload(IServerDesc serverDesc, String filePath, LicenseResponse licenseResponse) throws Exception {
      log.info("Uploading license key...");
      IServerSettingsRemote remoteSettings = getRemoteSettings(serverDesc);
      IUserCredentials userCredentials = serverDesc.getUserCredentials();
      // A non-null path wins; the license response is used only when the path is null.
      ILicense license = Objects.nonNull(filePath) ? readFileAndUpload(filePath, remoteSettings, userCredentials) 
                                                   : readFromInternetAndUpload(licenseResponse, remoteSettings, userCredentials);
      log.info("License key uploaded.");
      LicenseFromServerResponse licenseRequest = new LicenseFromServerResponse(serverDesc);
      licenseRequest.setLicense(license);
      // The license id is read in a separate remote call made after the key is written.
      licenseRequest.setLicenseId(remoteSettings.getLicenseId());
      licenseRequest.setType(EnumRequestType.UPDATE);
      DataDispatcher.getInstance().sendResponse(licenseRequest);
   }

   /**
    * Returns at once: the work runs on CompletableFuture's default executor, and failures are only
    * logged, so the caller never learns of them.
    */
   public void triggerUsersAttributeUpdate(IServerDesc serverDesc) {
      log.info("Triggering users attributes update (async)...");
      CompletableFuture.runAsync(() -> {
         try {
            IServerSettingsRemote remoteSettings = getRemoteSettings(serverDesc);
            IUserCredentials userCredentials = serverDesc.getUserCredentials();
            remoteSettings.triggerUsersAttributesUpdate(userCredentials);
            log.info("Users attributes update triggered.");
         } catch (Exception ex) {
            log.error("Users attributes update failed.", ex);
         }
      });
   }
}
