package com.dorbelor.pm.model;

/**
 * Volunteer data of the signed-in user; the screens that declare it read no fields of it.
 */
public class VolunteerDataInfo {
}
