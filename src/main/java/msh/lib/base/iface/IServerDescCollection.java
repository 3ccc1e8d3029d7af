package msh.lib.base.iface;

/**
 * Collection of server descriptions.
 */
public interface IServerDescCollection extends ICollectionT<IServerDesc> {
}
