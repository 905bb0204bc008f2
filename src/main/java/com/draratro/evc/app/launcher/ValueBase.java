/*
 * Empty common base type; RangeSetting and ValueArray extend it.
 */
package com.draratro.evc.app.launcher;

public class ValueBase {
}
