package com.dorbelor.pm.model;

/**
 * An item of the department list reply (JsonResultMyDept); nothing reads its fields.
 */
public class MyDept {
}
