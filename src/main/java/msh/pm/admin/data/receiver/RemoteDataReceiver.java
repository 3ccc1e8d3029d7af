/*
 * Answers the admin UI's read requests. Each proceed overload looks up the server's RMI stub in
 * the registry at the descriptor's address and port, calls the matching remote getters, and posts
 * either the result or a response carrying the exception through DataDispatcher. Test descriptors
 * (ServerDescTest) are read from local files or left unfilled instead of contacting a server.
 * Every proceed overload is synchronized, so requests on one receiver run one at a time; together
 * with getServerSettingsResponse they share the license id remembered from the last remote
 * settings fetch.
 */
package msh.pm.admin.data.receiver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.DEFS;
import msh.app.lib.MessageDump;
import msh.app.lib.ServerDescTest;
import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.GetServerSettingsRequest;
import msh.app.lib.settings.GetServerSettingsResponse;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.IServerSettingsRemote;
import msh.app.lib.ui.panel.content.events.GeneralEventsRequest;
import msh.app.lib.ui.panel.content.events.MessageEventRequest;
import msh.app.lib.ui.panel.content.events.MessageEventsByFilterRequest;
import msh.app.lib.ui.panel.content.events.MessageEventsByFilterResponse;
import msh.app.lib.ui.panel.content.events.MessageEventsRequest;
import msh.app.lib.ui.panel.content.events.MessageEventsResponse;
import msh.app.lib.ui.panel.content.events.SettingsEventsRequest;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesRequest;
import msh.app.lib.ui.panel.content.userattributes.DirectoryAttributesResponse;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.VersionInfo;
import msh.lib.base.dispatcher.AbstractMultiDispatchListenerAsync;
import msh.lib.base.exceptions.MshException;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IServerDesc;
import msh.lib.base.iface.IUserCredentials;
import msh.lib.base.iface.IVersionInfo;
import msh.lib.ui.panel.datareq.DataDispatcher;
import msh.lib.ui.panel.datareq.EnumRequestType;
import msh.pm.admin.context.Context;
import msh.pm.admin.data.receiver.exception.ExceptionMapper;

@Slf4j
public class RemoteDataReceiver extends AbstractMultiDispatchListenerAsync {
  /**
   * Taken from the context in the constructor; orElseThrow throws NoSuchElementException if none
   * is registered, so the mapper must be put into the context before this receiver is built.
   */
  private final ObjectMapper objectMapper;
  /**
   * License id reported by the last successful remote settings fetch; null until then, and sent
   * back to the server on the next getServerSettings call.
   */
  private String globalLicenseId;

   public RemoteDataReceiver(IContext context) {
      objectMapper = Optional.ofNullable(context.get(ObjectMapper.class))
                             .map(ObjectMapper.class::cast)
                             .orElseThrow();
   }

   private IServerSettingsRemote getRemoteSettings(IServerDesc server) throws RemoteException, NotBoundException {
      // The stub is resolved again on every call and nothing is cached, so each request works
      // against the registry's current binding.
      Registry reg = LocateRegistry.getRegistry(server.getAddress(), server.getPort());
      // lookup throws NotBoundException if this name is not bound and RemoteException if the
      // registry cannot be reached; callers turn both into error responses.
      IServerSettingsRemote stub = (IServerSettingsRemote) reg.lookup("RMI-MSHPME6643C94C4FA7D4ACF1226B388K");
      return stub;
   }

   /**
    * Never throws: failures are stored in the response through ExceptionMapper and the descriptor
    * is marked disconnected. Test descriptors load settings through AdminSettingsManager and leave
    * the license and attribute lists null, while real servers must pass the version check first.
    */
   public GetServerSettingsResponse getServerSettingsResponse(IServerDesc serverDesc) {
      GetServerSettingsResponse serverSettingsResponse = new GetServerSettingsResponse(serverDesc);

      try {
         safeLogDebug(serverDesc);

         IPostfixMilterSettings settings = null;
         ILicense license = null;
         String licenseId = null;
         UsersAttributesList usersAttributesList = null;
         GroupAttributesList groupAttributesList = null;
         DomainAttributesList domainAttributesList = null;

         // Test descriptors never touch RMI, so they work without any server running.
         if (serverDesc instanceof ServerDescTest) {
            AdminSettingsManager mgr = new AdminSettingsManager(Context.getInstance(), (ServerDescTest) serverDesc);
            settings = mgr.load();
         } else {
            IServerSettingsRemote remoteSettings = getRemoteSettings(serverDesc);
            IVersionInfo versionInfo = remoteSettings.getVersion();
            // The version check is skipped when the local version is 0.0.0
            if (DEFS.APP_VERSION.compareTo(new VersionInfo(0,0,0)) != 0 && 
                versionInfo.compareTo(DEFS.APP_VERSION) != 0) {
               String message = "Server module in different version (%s)";
               serverSettingsResponse.setException(new Exception(String.format(message, versionInfo.toString(3))));
               return serverSettingsResponse;
            }

            // Sends the id remembered from the previous fetch (null the first time), then replaces
            // it with the one reported now, so the field follows the most recently fetched remote
            // server.
            settings = (IPostfixMilterSettings) remoteSettings.getServerSettings(serverDesc.getUserCredentials(),
                                                                                 globalLicenseId);
            license = remoteSettings.getLicense();
            licenseId = remoteSettings.getLicenseId();
            globalLicenseId = licenseId;

            usersAttributesList = remoteSettings.getUsersAttributesList();
            groupAttributesList = remoteSettings.getGroupsAttributesList();
            domainAttributesList = remoteSettings.getDomainsAttributesList();
         }

         safeLogDebug(settings);

         serverSettingsResponse.setSettings(settings);
         serverSettingsResponse.setLicense(license);
         serverSettingsResponse.setLicenseId(licenseId);

         serverSettingsResponse.setUsersAttributesList(usersAttributesList);
         serverSettingsResponse.setGroupAttributesList(groupAttributesList);
         serverSettingsResponse.setDomainAttributesList(domainAttributesList);
         // UPDATE and the connected flag are set only after every remote call has succeeded; the
         // catch below sets connected back to false.
         serverSettingsResponse.setType(EnumRequestType.UPDATE);
         serverSettingsResponse.getServerDesc().setConnected(true);

         safeLogDebug(serverSettingsResponse);
      }
      catch (Exception ex) {
         log.error(ex.getMessage(), ex);
         serverSettingsResponse.setException(ExceptionMapper.DEFAULT.map(ex));
         // A null descriptor ends up here through the NullPointerException in getRemoteSettings,
         // hence the null guard.
         Optional.ofNullable(serverDesc).ifPresent(desc -> desc.setConnected(false));
      }

      return serverSettingsResponse;
   }
   /**
    * Dispatches whatever getServerSettingsResponse returns, so listeners get exactly one response,
    * whether it holds settings or an error.
    */
   public synchronized void proceed(GetServerSettingsRequest req) {
      safeLogDebug("+ RemoteDataReceiver::proceed(RequestGetServerSettings req)");

      GetServerSettingsResponse serverSettingsResponse = getServerSettingsResponse(req.getServerDesc());

      DataDispatcher.getInstance().sendResponse(serverSettingsResponse);

      safeLogDebug("- RemoteDataReceiver::proceed(RequestGetServerSettings req)");
   }

   public synchronized void proceed(MessageEventsRequest messageEventsRequest) {

      try {
         // A TreeMap with natural ordering needs Comparable descriptors; descriptors that compare
         // equal share one entry, and the later server's events replace the earlier one's.
         TreeMap<IServerDesc, List<String>> allMessageEvents = new TreeMap<>();

         List<IServerDesc> serverList = messageEventsRequest.getServerDescList();
         // One failing server aborts the whole loop: the catch sends an empty map with the error,
         // and events already collected from other servers are dropped.
         for (IServerDesc serverDesc : serverList) {
            IServerSettingsRemote remoteSettings = getRemoteSettings(serverDesc);
            IUserCredentials userCredentials = serverDesc.getUserCredentials();
            // Passes null as the filter, unlike the by-filter overload below, which forwards the
            // request's filter.
            List<String> messageEvents = remoteSettings.getMessageEvents(userCredentials, null);
            allMessageEvents.put(serverDesc, messageEvents);
         }

         MessageEventsResponse messageEventsResponse = new MessageEventsResponse(allMessageEvents);
         DataDispatcher.getInstance().sendResponse(messageEventsResponse);
      } catch (Exception e) {
         try {
            // The error response still carries an empty map rather than null, so consumers can
            // read it the same way as a success.
            MessageEventsResponse messageEventsResponse = new MessageEventsResponse(new TreeMap<>());
            messageEventsResponse.setException(new MshException(e));
            DataDispatcher.getInstance().sendResponse(messageEventsResponse);
         } catch (Exception e1) {
            // Only a failure while sending the error response is logged; the original exception
            // travels inside the response.
            log.error("proceed EventsCountReq error", e1);
         }
      }
   }

   public synchronized void proceed(MessageEventsByFilterRequest messageEventsByFilterRequest) {
      try {
         TreeMap<IServerDesc, List<String>> allMessageEvents = new TreeMap<>();

         List<IServerDesc> serverList = messageEventsByFilterRequest.getServerDescList();
         // Same flow as the unfiltered overload, including the empty map sent when any server
         // fails.
         for (IServerDesc serverDesc : serverList) {
            IServerSettingsRemote remoteSettings = getRemoteSettings(serverDesc);
            IUserCredentials userCredentials = serverDesc.getUserCredentials();
            List<String> messageEvents = remoteSettings.getMessageEvents(userCredentials, messageEventsByFilterRequest.getFilter());
            allMessageEvents.put(serverDesc, messageEvents);
         }

         MessageEventsByFilterResponse messageEventsByFilterResponse = new MessageEventsByFilterResponse(allMessageEvents);
         DataDispatcher.getInstance().sendResponse(messageEventsByFilterResponse);
      } catch (Exception ex) {
         try {
            MessageEventsByFilterResponse messageEventsByFilterResponse = new MessageEventsByFilterResponse(new TreeMap<>());
            messageEventsByFilterResponse.setException(new MshException(ex));
            DataDispatcher.getInstance().sendResponse(messageEventsByFilterResponse);
         } catch (Exception e1) {
            log.error("proceed MessageEventsByFilterReq error", e1);
         }
      }
   }
   /**
    * Works on a single server and fetches users, groups and domains in three remote calls; if any
    * call fails, no partial lists are sent.
    */
   public synchronized void proceed(DirectoryAttributesRequest directoryAttributesRequest) {
      try {
         IServerDesc serverDesc = directoryAttributesRequest.getServerDesc();
         IServerSettingsRemote remoteSettings = getRemoteSettings(serverDesc);
         UsersAttributesList usersAttributesList = remoteSettings.getUsersAttributesList();
         GroupAttributesList groupsAttributesList = remoteSettings.getGroupsAttributesList();
         DomainAttributesList domainAttributesList = remoteSettings.getDomainsAttributesList();
         DataDispatcher.getInstance().sendResponse(new DirectoryAttributesResponse(usersAttributesList, groupsAttributesList, domainAttributesList));
      } catch (Exception ex) {
         log.error("proceed UsersWithPropertiesRequest error", ex);

         try {
            // The error response is built from the raw exception, not from an ExceptionMapper
            // result.
            DataDispatcher.getInstance().sendResponse(new DirectoryAttributesResponse(ex));
         } catch (Exception inner) {log.error("proceed UsersWithPropertiesRequest error", inner);}
      }
   }

   /**
    * The request object itself is the response. For a test descriptor no events are set, but an
    * UPDATE response is still dispatched.
    */
   public synchronized void proceed(SettingsEventsRequest req) {
      try {
         IServerDesc desc = req.getServerDesc();
         if (!(desc instanceof ServerDescTest)) {
            IServerSettingsRemote remoteSettings = getRemoteSettings(desc);
            IUserCredentials credentials = desc.getUserCredentials();
            req.setEvents(remoteSettings.getSettingsEvents(credentials, req.getFilename()));
         }

         req.setType(EnumRequestType.UPDATE);
         DataDispatcher.getInstance().sendResponse(req);
      }
      catch (Exception e) {
         try {
            // The same request goes back with the exception attached, so its listener sees the
            // failure instead of waiting.
            req.setException(new MshException(e));
            DataDispatcher.getInstance().sendResponse(req);
         }
         catch (Exception e1) {
            log.error("proceed SettingsEventsReq error", e1);
         }
      }
   }

   /**
    * Same pattern as settings events: test descriptors get an UPDATE response with no general
    * events filled in.
    */
   public synchronized void proceed(GeneralEventsRequest req) {
      try {
         IServerDesc desc = req.getServerDesc();
         if (!(desc instanceof ServerDescTest)) {
            IServerSettingsRemote remoteSettings = getRemoteSettings(desc);
            IUserCredentials credentials = desc.getUserCredentials();
            req.setGeneralEvents(remoteSettings.getGeneralEvents(credentials, req.getFilename()));
         }

         req.setType(EnumRequestType.UPDATE);
         DataDispatcher.getInstance().sendResponse(req);
      }
      catch (Exception e) {
         try {
            req.setException(new MshException(e));
            DataDispatcher.getInstance().sendResponse(req);
         }
         catch (Exception e1) {
            log.error("proceed GeneralEventsReq error", e1);
         }
      }
   }

   /**
    * Fetches the event value and the message body dumps from before and after the update, all by
    * the same id, in three remote calls.
    */
   public synchronized void proceed(MessageEventRequest req) {
      try {
         IServerDesc desc = req.getServerDesc();
         if (!(desc instanceof ServerDescTest)) {
            IServerSettingsRemote remoteSettings = getRemoteSettings(desc);
            IUserCredentials credentials = desc.getUserCredentials();
            String value = remoteSettings.getMessageEvent(credentials, req.getId());
            String bodyBefore = remoteSettings.getMessageBodyEvent(credentials, MessageDump.Type.BEFORE_UPDATE, req.getId());
            String bodyAfter = remoteSettings.getMessageBodyEvent(credentials, MessageDump.Type.AFTER_UPDATE, req.getId());

            // The setters run only after all three calls have succeeded, so a failure in any of
            // them leaves the request without partial values.
            req.setValue(value);
            req.setBodyBefore(bodyBefore);
            req.setBodyAfter(bodyAfter);
         }

         req.setType(EnumRequestType.UPDATE);
         DataDispatcher.getInstance().sendResponse(req);
      } catch (Exception e) {
         try {
            req.setException(new MshException(e));
            DataDispatcher.getInstance().sendResponse(req);
         } catch (Exception e1) {
            log.error("proceed MessageEventsReq error", e1);
         }
      }
   }

   /**
    * Unlike the proceed overloads, this is not synchronized and returns its result directly
    * instead of dispatching it; failures become a failure result carrying the mapped exception's
    * message.
    */
   public DirectoryConnectionResult testDirectoryConnection(IServerDesc serverDesc, DirectoryConfig config) {
      try {
         IServerSettingsRemote remoteSettings = getRemoteSettings(serverDesc);
         IUserCredentials credentials = serverDesc.getUserCredentials();
         return remoteSettings.testDirectoryConnection(credentials, config);
      } catch (Exception ex) {
         log.error("testDirectoryConnection error", ex);
         return DirectoryConnectionResult.failure(ExceptionMapper.DEFAULT.map(ex).getMessage());
      }
   }

   /**
    * Serialization errors are logged and swallowed, so debug logging can never break a request.
    */
   private void safeLogDebug(Object obj) {
      try {
         log.debug(objectMapper.writeValueAsString(obj));
      } catch (JsonProcessingException exception) {
         log.error("Error while objectMapper writeValueAsString.", exception);
      }
   }
}
