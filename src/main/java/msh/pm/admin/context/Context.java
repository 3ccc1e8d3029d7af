/*
 * Creates one shared context on first request and returns that same instance to every later
 * caller, guarding creation with a lock.
 */
package msh.pm.admin.context;

import msh.lib.base.ContextAdapter;
import msh.lib.base.iface.IContext;

public class Context extends ContextAdapter {
   private static Object lock = new Object();
   private static IContext instance = null;
   
   public static IContext getInstance() {
      synchronized(lock) {
         if(instance == null) {
            instance = new Context();
         }
      }
      return instance;
   }
}
