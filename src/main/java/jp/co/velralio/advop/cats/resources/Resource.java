package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;

/**
 * Base of every resource the controller sends or answers. It is handed on to apps as an intent
 * extra, so it is Serializable.
 */
public class Resource implements Serializable {

	/**
	 * A class change without a matching id change can make an extra written by one build fail to
	 * read in another.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Whether the resource is a state that stays valid after it is sent (sticky broadcast);
	 * requests and events are not.
	 */
	public boolean isSticky() {
		// State resources override this to return true.
		return false;
	}
}
