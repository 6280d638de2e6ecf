/*
 * Request bean that declares no fields or methods, so it carries no parameters.
 */
package com.dorbelor.pm.http.reqbean;

public class RqMyActListInfo
{
}
