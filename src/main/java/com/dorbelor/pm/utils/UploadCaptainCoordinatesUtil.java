/*
 * Declares an empty class with no members.
 */
package com.dorbelor.pm.utils;

public class UploadCaptainCoordinatesUtil {
}
