/*
 * Declares StepListener as an interface with no members.
 */
package com.sytavik.accountkit.ui.account;

public interface StepListener
{
}
