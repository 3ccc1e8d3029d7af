/*
 * Process-wide hub with three separate channels. sendRequest calls the request listeners,
 * sendResponse calls the response listeners and sendData calls the senders, each in registration
 * order with the same IRequest. Every method is synchronized on the one instance, and Java
 * monitors are reentrant. So a listener can register or unregister from inside its callback, while
 * other threads wait for the dispatch to end. Registrations made during a walk go to a buffer and
 * are appended when that walk finishes.
 */
package msh.lib.ui.panel.datareq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import msh.lib.base.dispatcher.iface.IDispatchListener;
import msh.lib.ui.panel.datareq.iface.IRequest;

public class DataDispatcher {

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static DataDispatcher instance = null;
    /**
     * Each channel pairs a live list with a buffer for registrations that arrive mid-dispatch; the
     * lists are synchronized wrappers, though every access here already holds the dispatcher's
     * monitor.
     */
    private final List<IDispatchListener> responseListeners = Collections.synchronizedList(new ArrayList<IDispatchListener>());
    private final List<IDispatchListener> responseListenersBuffer = Collections.synchronizedList(new ArrayList<IDispatchListener>());
    private final List<IDispatchListener> requestListeners = Collections.synchronizedList(new ArrayList<IDispatchListener>());
    private final List<IDispatchListener> requestListenerBuffer = Collections.synchronizedList(new ArrayList<IDispatchListener>());
    private final List<IDispatchListener> senders = Collections.synchronizedList(new ArrayList<IDispatchListener>());
    private final List<IDispatchListener> sendersBuffer = Collections.synchronizedList(new ArrayList<IDispatchListener>());
    /**
     * Each flag is true only while its list is being walked. Registration during that time goes to
     * the matching buffer; the loops walk a copy, as a nested dispatch flushes the buffer.
     */
    boolean responseListenersIterating = false;
    boolean requestReceiversIterating = false;
    boolean sendersIterating = false;

    /**
     * Synchronized on the class, so two threads calling it first at the same time still get one
     * instance.
     */
    public static synchronized DataDispatcher getInstance() {
        if (instance == null) {
            instance = new DataDispatcher();
        }
        return instance;
    }

    /**
     * Registers listeners that are waiting for responses
     */
    public synchronized void registerResponseListener(IDispatchListener responseListener) {
        // A listener added during sendResponse goes to the buffer and is first called on the next
        // sendResponse, not the current one; ArrayList keeps duplicates, so registering twice
        // means two calls per dispatch.
        if (!responseListenersIterating) {
            responseListeners.add(responseListener);
        } else {
            responseListenersBuffer.add(responseListener);
        }
    }

    /**
     * Removal is not buffered; a listener that is still waiting in the buffer is removed from it too.
     */
    public synchronized void unregisterResponseListener(IDispatchListener listener) {
        // A listener removed inside a dispatch is still in that dispatch's copy, so it can still
        // be called once in the current pass; List.remove drops only the first occurrence of a
        // duplicate.
        responseListeners.remove(listener);
        responseListenersBuffer.remove(listener);
    }

    public synchronized void registerRequestListener(IDispatchListener requestListener) {
        if (requestReceiversIterating) {
            requestListenerBuffer.add(requestListener);
        } else {
            requestListeners.add(requestListener);
        }
    }

    public synchronized void unregisterRequestListener(IDispatchListener requestListener) {
        requestListeners.remove(requestListener);
        requestListenerBuffer.remove(requestListener);
    }

    public synchronized void registerSender(IDispatchListener sender) {
        if (sendersIterating) {
            sendersBuffer.add(sender);
        } else {
            senders.add(sender);
        }
    }

    public synchronized void unregisterSender(IDispatchListener sender) {
        senders.remove(sender);
        sendersBuffer.remove(sender);
    }

    /**
     * Sends request and pass it to all listeners.
     */
    @SneakyThrows
    public synchronized void sendRequest(IRequest cmd) {

        // A null command is ignored and no listener runs.
        if (cmd == null) {
            return;
        }

        requestReceiversIterating = true;
        try {
            // An exception from one listener stops the remaining ones, and @SneakyThrows lets
            // checked exceptions from invoke pass out without a throws clause.
            for (IDispatchListener listener: new ArrayList<>(requestListeners)) {
                listener.invoke(cmd);
            }
        } finally {
            // Runs even if a listener threw, so the flag is reset and buffered registrations are
            // still moved in.
            requestReceiversIterating = false;
            if (!requestListenerBuffer.isEmpty()) {
                requestListeners.addAll(requestListenerBuffer);
                requestListenerBuffer.clear();
            }
        }
    }

    @SneakyThrows
    public synchronized void sendResponse(IRequest cmd) {

        if (cmd == null) {
            return;
        }

        // Same buffer and snapshot scheme as sendRequest, applied to response listeners.
        responseListenersIterating = true;
        try {
            for (IDispatchListener listener: new ArrayList<>(responseListeners)) {
                listener.invoke(cmd);
            }
        } finally {
            responseListenersIterating = false;
            if (!responseListenersBuffer.isEmpty()) {
                responseListeners.addAll(responseListenersBuffer);
                responseListenersBuffer.clear();
            }
        }
    }

    @SneakyThrows
    public synchronized void sendData(IRequest request) {

        if (request == null) {
            return;
        }

        // Same scheme again, applied to senders.
        sendersIterating = true;
        try {
            for (IDispatchListener sender: new ArrayList<>(senders)) {
                sender.invoke(request);
            }
        } finally {
            sendersIterating = false;
            if (!sendersBuffer.isEmpty()) {
                senders.addAll(sendersBuffer);
                sendersBuffer.clear();
            }
        }

    }


}
