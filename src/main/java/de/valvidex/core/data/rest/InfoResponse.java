package de.valvidex.core.data.rest;

/**
 * Class used for information request callbacks.
 */
public class InfoResponse {
	private int id;
	private String name;
	private String shortcode;
	private String shortname;
}
