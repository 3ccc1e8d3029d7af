package msh.app.lib;

import java.io.Serializable;

import msh.app.lib.req.iface.IDescDisplayable;

/**
 * Base of the condition and action descriptors that the screens list by name and value.
 */
public abstract class AbstractDescDisplayable implements IDescDisplayable, Serializable {

	private static final long serialVersionUID = 1L;

	public AbstractDescDisplayable() {
	}
}
