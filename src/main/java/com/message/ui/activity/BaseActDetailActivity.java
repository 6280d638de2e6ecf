/*
 * Adds nothing to BaseActivity and inherits all of its behavior.
 */
package com.message.ui.activity;

public class BaseActDetailActivity extends BaseActivity {
}
