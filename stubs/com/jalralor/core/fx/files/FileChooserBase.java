// Stand-in for the maker's com.jalralor.core library (not available): an open-file dialog.
package com.jalralor.core.fx.files;

import java.io.File;

import javafx.stage.FileChooser;

public final class FileChooserBase {

	private FileChooserBase() {
	}

	/** Shows a chooser filtered by the extension, starting in the folder when it is not null. */
	public static File load(File folder, String title, String description, String extension) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(title);
		chooser.setInitialDirectory(folder);
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(description, "*." + extension));
		return chooser.showOpenDialog(null);
	}
}
