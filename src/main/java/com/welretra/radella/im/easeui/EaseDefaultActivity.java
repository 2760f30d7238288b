/*
 * Concrete activity adding nothing; all behaviour comes from EaseBaseActivity.
 */
package com.welretra.radella.im.easeui;

public class EaseDefaultActivity extends EaseBaseActivity{
}
