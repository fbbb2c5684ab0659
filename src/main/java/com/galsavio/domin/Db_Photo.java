package com.galsavio.domin;

import java.io.File;

/*
 * TEMPORARY stand-in committed on branch `app` only so that this branch compiles on its own
 * (UMOHttpService needs it). Another helper writes the real com.galsavio.domin.Db_Photo; drop this
 * file in favour of that one when merging.
 */
public class Db_Photo {
	private File file;
	private String name;

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}
}
