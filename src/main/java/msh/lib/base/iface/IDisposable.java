package msh.lib.base.iface;

/**
 * Releases what an object holds, such as dispatcher registrations.
 */
public interface IDisposable {

	void dispose();
}
