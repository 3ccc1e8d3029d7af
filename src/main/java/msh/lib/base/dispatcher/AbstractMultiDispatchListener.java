package msh.lib.base.dispatcher;

import msh.lib.base.dispatcher.iface.IDispatchCmd;
import msh.lib.base.dispatcher.iface.IDispatchListener;

/**
 * Synchronous twin of AbstractMultiDispatchListenerAsync: the command goes to the proceed
 * overload matching its runtime type, on the calling thread.
 */
public abstract class AbstractMultiDispatchListener implements IDispatchListener {

  @Override
  public void invoke(IDispatchCmd cmd) throws Exception {

    if (cmd == null) {
      return;
    }

    MultiMethodEx.getMultiMethod(getClass(), getInvokeFuncName()).invoke(this, cmd);

  }  // end of method

  public String getInvokeFuncName() {
    return "proceed";
  }

}  // end of class
