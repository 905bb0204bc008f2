/*
 * Empty base type extended by the value holders IntValue and ArrayHolder.
 */
package com.draratro.evc.app.launcher;

public class BaseValue {
}
