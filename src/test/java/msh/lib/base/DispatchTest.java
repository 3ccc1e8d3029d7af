/*
 * Exercises the process-wide CommandsDispatcher and DataDispatcher singletons. A listener
 * extending AbstractMultiDispatchListener gets a command through the proceed overload for the
 * command's type and ignores types it has no overload for. Listeners registered and unregistered
 * inside a dispatch are checked, as is a request that a request listener answers through
 * sendResponse to response listeners. Each test unregisters in finally, since the singletons
 * outlive it.
 */
package msh.lib.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import msh.lib.base.dispatcher.AbstractMultiDispatchListener;
import msh.lib.base.dispatcher.CommandsDispatcher;
import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;
import msh.lib.ui.panel.datareq.DataDispatcher;
import msh.lib.ui.panel.datareq.EnumRequestType;
import msh.lib.ui.panel.datareq.RequestAdapter;

class DispatchTest {

	record CmdPing(String text) implements IDispatchCmd {
	}

	record CmdOther() implements IDispatchCmd {
	}

	static class PingListener extends AbstractMultiDispatchListener {
		final List<String> received = new ArrayList<>();

		/**
		 * Called only through the dispatcher, which picks the overload by the command's type;
		 * nothing here calls it directly.
		 */
		@SuppressWarnings("unused")
		void proceed(CmdPing cmd) throws Exception {
			received.add(cmd.text());
			// a handler that registers a new listener during dispatch, then dispatches again
			CommandsDispatcher.getInstance().registerHandler(new PingListener());
			CommandsDispatcher.getInstance().sendCommand(new CmdOther());
		}
	}

	@Test
	void commandReachesTheProceedOverloadOfItsType() throws Exception {
		PingListener listener = new PingListener();
		CommandsDispatcher.getInstance().registerHandler(listener);
		try {
			CommandsDispatcher.getInstance().sendCommand(new CmdPing("hello"));
			CommandsDispatcher.getInstance().sendCommand(new CmdOther());
			// Only "hello": neither the CmdOther sent by the test nor the one sent inside proceed
			// matches PingListener's overload.
			assertEquals(List.of("hello"), listener.received);
		} finally {
			CommandsDispatcher.getInstance().unregisterHandler(listener);
		}
	}

	@Test
	void aHandlerRemovedInTheDispatchThatAddedItGetsNoMoreCommands() throws Exception {
		CommandsDispatcher dispatcher = CommandsDispatcher.getInstance();
		List<IDispatchCmd> received = new ArrayList<>();
		IDispatchListener closed = received::add;
		// closed is registered and unregistered within the same dispatch of CmdOther. Neither that
		// CmdOther nor the later CmdPing may reach it.
		IDispatchListener opener = cmd -> {
			if (cmd instanceof CmdOther) {
				dispatcher.registerHandler(closed);
				dispatcher.unregisterHandler(closed);
			}
		};
		dispatcher.registerHandler(opener);
		try {
			dispatcher.sendCommand(new CmdOther());
			dispatcher.sendCommand(new CmdPing("after"));
			assertEquals(List.of(), received);
		} finally {
			dispatcher.unregisterHandler(opener);
			// Unregistering closed again covers a run where it was left registered.
			dispatcher.unregisterHandler(closed);
		}
	}

	static class ServerRequest extends RequestAdapter {
		String answer;
	}

	/** The program's receiver: takes a request, answers it as a response. */
	static class Receiver extends AbstractMultiDispatchListener {
		@SuppressWarnings("unused")
		void proceed(ServerRequest request) {
			request.answer = "done";
			// The receiver fills the answer, changes the type and sends back the same object. The
			// panel therefore sees both changes on the request it receives.
			request.setType(EnumRequestType.UPDATE);
			DataDispatcher.getInstance().sendResponse(request);
		}
	}

	static class Panel extends AbstractMultiDispatchListener {
		ServerRequest response;

		@SuppressWarnings("unused")
		void proceed(ServerRequest request) {
			response = request;
		}
	}

	@Test
	void requestGoesToTheReceiverAndTheResponseBack() {
		Receiver receiver = new Receiver();
		Panel panel = new Panel();
		DataDispatcher dispatcher = DataDispatcher.getInstance();
		dispatcher.registerRequestListener(receiver);
		dispatcher.registerResponseListener(panel);
		try {
			dispatcher.sendRequest(new ServerRequest());
			// Asserted right after sendRequest: the test expects the whole round trip to have
			// finished when that call returns.
			assertEquals("done", panel.response.answer);
			assertEquals(EnumRequestType.UPDATE, panel.response.getType());
		} finally {
			dispatcher.unregisterRequestListener(receiver);
			dispatcher.unregisterResponseListener(panel);
		}
	}
}
