package de.valvidex.core.data.dto.api;

/**
 * Class used for information request callbacks.
 */
public class IDnowBaseResponse {
	/**
	 * Filled only by deserialization; there are no setters and no constructor.
	 */
	private int id;
	private String name;
	private String shortcode;
	private String shortname;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortcode() {
		return shortcode;
	}

	public String getShortname() {
		return shortname;
	}
}
