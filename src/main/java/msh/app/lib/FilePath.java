package msh.app.lib;

import msh.app.lib.iface.IFilePath;

/**
 * Holds only a file's path; the copy constructor and clone copy that single value.
 */
public class FilePath implements IFilePath {

	private static final long serialVersionUID = 1L;

	private final String path;

	public FilePath(String path) {
		this.path = path;
	}

	public FilePath(IFilePath oth) {
		this.path = oth.getPath();
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public IFilePath clone() throws CloneNotSupportedException {
		return new FilePath(this);
	}
}
