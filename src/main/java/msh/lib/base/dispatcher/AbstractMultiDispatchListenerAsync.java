/*
 * Listener base that handles each dispatched command on a new thread of its own. On the concrete
 * subclass it calls the method named by getInvokeFuncName, choosing the overload by the command's
 * runtime type through MultiMethodEx. Failures inside that call are printed and are not passed
 * back to the sender.
 */
package msh.lib.base.dispatcher;

import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;

public abstract class AbstractMultiDispatchListenerAsync implements IDispatchListener {
  
  private final class RunnableImplementation implements Runnable {
    private IDispatchCmd cmd;
    private AbstractMultiDispatchListenerAsync clazz;

    public RunnableImplementation(AbstractMultiDispatchListenerAsync clazz, IDispatchCmd cmd) {
      super();

      this.clazz = clazz;
      this.cmd = cmd;
    }  // end of constructor
    
    @Override
    public void run() {
      // Looks up the method on the runtime class of the listener, so overloads declared in the
      // subclass are found.
      MultiMethodEx mm = MultiMethodEx.getMultiMethod(clazz.getClass(), getInvokeFuncName());

      try {
        mm.invoke(clazz, cmd);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }  // end of method
    
  }  // end of class

  @Override
  public void invoke(IDispatchCmd cmd) {
    
    if (cmd == null) {
      return;
    }
    
    // Returns at once, and separate commands run in no fixed order relative to each other.
    new Thread(new RunnableImplementation(this, cmd)).start();
    
  }  // end of method

  public String getInvokeFuncName() {
    return "proceed";
  }
  
}  // end of class
