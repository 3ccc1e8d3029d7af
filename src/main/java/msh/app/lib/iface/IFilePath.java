package msh.app.lib.iface;

/**
 * A file given by its path on the server.
 */
public interface IFilePath extends IFile {

  String getPath();

}
