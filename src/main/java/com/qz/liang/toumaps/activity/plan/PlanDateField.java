/*
 * Names the date and time parts of a plan's start and end.
 */
package com.qz.liang.toumaps.activity.plan;

enum PlanDateField {
	START_DATE, START_TIME, END_DATE, END_TIME
}
