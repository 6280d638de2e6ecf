package com.message.ui.mediachooser;

/**
 * Settings of the picture chooser.
 */
public class MediaChooserConstants {

	/**
	 * Most pictures the chooser lets the user select; MediaChooser.setSelectionLimit changes it.
	 */
	public static int MAX_MEDIA_LIMIT = 6;
}
