package msh.lib.base.dispatcher;

import java.util.ArrayList;
import java.util.List;

import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;

public class CommandsDispatcher {
	
  private static CommandsDispatcher instance = null;
  private List<IDispatchListener> listeners = new ArrayList<IDispatchListener>();
  private List<IDispatchListener> listenersBuffer = new ArrayList<IDispatchListener>();

  private boolean iterating = false;
  
  protected CommandsDispatcher() {		// геттер публичный у синглтона
	  
	  
	  
  }  // end of constructor
	
  
  // getter etc
  public static CommandsDispatcher getInstance() {

    if(instance == null){
        instance = new CommandsDispatcher();
    }
    return instance;
}  // end of method
  
  public void registerHandler(IDispatchListener listener) {
	  
	  if(iterating) listenersBuffer.add(listener);
	  else listeners.add(listener);
	  
  }

  public void unregisterHandler(IDispatchListener listener) {

	  listeners.remove(listener);
	  listenersBuffer.remove(listener);
  }

  public void sendCommand(IDispatchCmd cmd) throws Exception {
	  
	  
	  if (cmd == null) {
		  return;
	  }
	  
	  try {
		  
		  iterating = true;
		  
		  // A copy is walked: a nested sendCommand flushes the buffer into the list itself.
		  for (IDispatchListener listener : new ArrayList<>(listeners)) {
			  
			  listener.invoke(cmd);
		  }
	  }
	  finally {
		  
		  iterating = false;
		  
		  if(!listenersBuffer.isEmpty()) {
			  
			  listeners.addAll(listenersBuffer);
			  listenersBuffer.clear();
		  }
	  }
}  // end of methof
  
  

  
  
}  // end of class
